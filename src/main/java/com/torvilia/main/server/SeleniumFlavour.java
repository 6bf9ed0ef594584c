/*
 * Runs user functions whose main class extends SeleniumHandler by looking up their runner method
 * reflectively and giving each invocation its own ChromeDriver session on the one shared headless
 * browser. invokeMethod gets the shared driver service from SeleniumBrowserHandler, which starts
 * or restarts the browser as needed. It then opens a session attached to that browser's debugging
 * address and switches it to a new tab. The session is kept in the driver field so that
 * handleClose can later close the tab and delete only that session. Errors are logged and answered
 * with a 500 response whose body is the stack trace.
 */
package com.torvilia.main.server;

import com.catalyst.advanced.AdvancedIOHttpServletRequest;
import com.catalyst.advanced.AdvancedIOHttpServletResponse;
import com.catalyst.browserlogic.SeleniumHandler;
import com.torvilia.main.server.interfaces.FunctionFlavour;
import com.torvilia.main.util.CommonProperties;

import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openqa.selenium.WindowType;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.http.HttpMethod;
import org.openqa.selenium.remote.http.HttpRequest;
import org.openqa.selenium.remote.service.DriverCommandExecutor;

class SeleniumFlavour implements FunctionFlavour {

	ChromeDriver driver = null;
	@Override
	public Method getExecutionMethod(Class classObj) throws Exception {
		ServerUtil.checkIfChildClass(classObj, SeleniumHandler.class);
		// The runner must be public and take exactly (HttpServletRequest, HttpServletResponse,
		// ChromeDriver); otherwise getMethod throws NoSuchMethodException.
		return classObj.getMethod("runner", HttpServletRequest.class, HttpServletResponse.class, ChromeDriver.class);
	}

	@Override
	public void validateParameters(HttpServletRequest req) throws Exception {

	}

	@Override
	public void invokeMethod(Method method, Object mainClassInstance, HttpServletRequest req, HttpServletResponse res) throws Exception {
		AdvancedIOHttpServletRequest request = new AdvancedIOHttpServletRequest(req);
		AdvancedIOHttpServletResponse response = new AdvancedIOHttpServletResponse(res);

		ChromeDriverService chromeDriverService = SeleniumBrowserHandler.getChromeDriverService();
		ChromeOptions options = new ChromeOptions();
		options.setExperimentalOption("debuggerAddress","127.0.0.1:9002");
		ChromeDriver driver = new ChromeDriver(chromeDriverService, options);
		// Each invocation works in its own tab, and handleClose closes that window and ends the
		// session.
		driver.switchTo().newWindow(WindowType.TAB);
		this.driver = driver;
		
		method.invoke(mainClassInstance, request, response, driver);
	}

	@Override
	public void handleException(Exception e, HttpServletRequest req, HttpServletResponse res) throws Exception {
		ServerUtil.USER_LOGGER.log(Level.SEVERE, "Function execution error", e);
		String exceptionTrace = CommonProperties.getStackTraceAsString(e);
		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		res.getWriter().write(exceptionTrace);
	}

	@Override
	public void handleClose() throws Exception {
		if( driver != null ) {
			try {
				driver.close();
			} finally {
				// This call's session is ended on the shared driver service; quit() would stop that
				// service, and the shared browser with it.
				DriverCommandExecutor executor = (DriverCommandExecutor) driver.getCommandExecutor();
				executor.client.execute(new HttpRequest(HttpMethod.DELETE, "/session/" + driver.getSessionId()));
				executor.close();
			}
		}
	}

}
