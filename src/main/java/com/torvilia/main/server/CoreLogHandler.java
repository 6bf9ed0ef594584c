/*
 * Forwards java.util.logging records to LogSender as one JSON object each. The object carries the
 * millisecond timestamp as text, the level name, the source class and method, and the formatted
 * message with any thrown stack trace appended. flush passes straight to LogSender, and close does
 * nothing.
 */
package com.torvilia.main.server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.json.JSONObject;

public class CoreLogHandler extends Handler {
	private static final SimpleFormatter SIMPLE_FORMATTER = new SimpleFormatter();


	@Override
	public void publish(LogRecord record) {
		try {
			String exceptionMessage="";
			if (record.getThrown() != null) {
				exceptionMessage = getStackTraceAsString(record.getThrown());
			}
			String userLog = SIMPLE_FORMATTER.formatMessage(record) +exceptionMessage;
			JSONObject logJson = new JSONObject();
			logJson.put("_zl_timestamp", String.valueOf(record.getMillis()));
			logJson.put("level", record.getLevel().getName());
			logJson.put("file_name", record.getSourceClassName());
			logJson.put("method", record.getSourceMethodName());
			logJson.put("message", userLog);
			LogSender.send(ServerConstants.SPARKP_PATH.LOG, logJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void flush() {
		LogSender.flush();
	}

	@Override
	public void close() throws SecurityException {
	}

	public static String getStackTraceAsString(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stringWriter));
		return stringWriter.toString();
	}
}
