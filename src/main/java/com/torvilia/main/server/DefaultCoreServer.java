package com.torvilia.main.server;

import java.util.EnumSet;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The runtime server's start: serves /ruok, /init and the function on every other path.
 */
public class DefaultCoreServer {

	public static void main(String[] args) throws Exception {
		// Outside local mode this configures the logger and reports FRESH on the status descriptor.
		JobFunctionUtil.configureLogger();

		Server server = new Server(ServerConstants.PORT);
		ServletContextHandler context = new ServletContextHandler();
		context.addFilter(ThreadLocalFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(ServletHandler.class, "/*");
		server.setHandler(context);
		server.start();
		server.join();
	}

	/**
	 * Sends the user logger's records through CoreLogHandler instead of the console, and turns
	 * Jetty's own logging off.
	 */
	void configureLogger() {
		for (Handler handler : ServerUtil.USER_LOGGER.getHandlers()) {
			if (handler instanceof ConsoleHandler) {
				ServerUtil.USER_LOGGER.removeHandler(handler);
			}
		}
		ServerUtil.USER_LOGGER.addHandler(new CoreLogHandler());
		System.setProperty(ServerConstants.JETTY_LOG_LEVEL_PROP, ServerConstants.LEVEL_OFF_STRING);
		System.setProperty(ServerConstants.JETTY_LOG_ANNOUNCE_PROP, ServerConstants.BOOLEAN_FALSE_STRING);
	}
}
