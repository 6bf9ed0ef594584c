/*
 * Carries one EXCEPTION_MESSAGE constant, which fixes both the text and the HTTP status of a
 * failed request, and callers read it back through getExceptionEnum. Every constant except
 * INTERNAL_SERVER_ERROR maps to 400.
 */
package com.torvilia.main.server;

/**
 * A failure that is answered to the caller as {"error": message} with its enum's status code.
 */
public class ServerException extends Exception {

	public enum EXCEPTION_MESSAGE {
		CONFIG_JSON_MISSING("catalyst-config.json is missing", 400),
		CONFIG_JSON_INVALID("catalyst-config.json is invalid", 400),
		INVALID_MAIN_CLASS("main class is not configured in catalyst-config.json", 400),
		CLASS_NOT_FOUND("main class is not found", 400),
		METHOD_NOT_FOUND("execution method is not found in the main class", 400),
		/**
		 * The only message with a %s placeholder; ErrorPathsTest expects it filled with the
		 * required interface name, such as com.catalyst.basic.ZCFunction.
		 */
		MAIN_CLASS_NOT_EXTENDED("main class does not extend or implement %s", 400),
		INVALID_FUNCTION_INPUT("function input is not a valid JSON object", 400),
		INTERNAL_SERVER_ERROR("internal server error", 500);

		private final String message;
		/**
		 * Every constant passes a literal, so this is never null.
		 */
		private final Integer statusCode;

		EXCEPTION_MESSAGE(String message, Integer statusCode) {
			this.message = message;
			this.statusCode = statusCode;
		}

		public String getMessage() {
			return message;
		}

		public Integer getStatusCode() {
			return statusCode;
		}
	}

	private final EXCEPTION_MESSAGE exceptionEnum;

	public ServerException(EXCEPTION_MESSAGE exceptionEnum) {
		super(exceptionEnum.getMessage());
		this.exceptionEnum = exceptionEnum;
	}

	/**
	 * The argument fills the enum's message, such as the super class for MAIN_CLASS_NOT_EXTENDED.
	 */
	public ServerException(EXCEPTION_MESSAGE exceptionEnum, String argument) {
		// String.format ignores a surplus argument, so passing one for a message without %s leaves
		// the text unchanged.
		super(String.format(exceptionEnum.getMessage(), argument));
		this.exceptionEnum = exceptionEnum;
	}

	public EXCEPTION_MESSAGE getExceptionEnum() {
		return exceptionEnum;
	}
}
