/*
 * Each case deploys a zip through /init, which still answers 200, then calls the function and
 * expects 400 with the ServerException message in error, so these failures surface on the call and
 * not at /init.
 */
package com.torvilia.main.server;

import static com.torvilia.main.server.ServerException.EXCEPTION_MESSAGE.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class ErrorPathsTest {

	/**
	 * Each case is a config, the function to compile and the expected message: no config, an
	 * unknown type, browser_logic with a basic class, an absent main class, a class of the wrong
	 * kind, and a class without runner.
	 */
	static Stream<Arguments> cases() {
		return Stream.of(
				Arguments.of(null, "BasicFn", CONFIG_JSON_MISSING.getMessage()),
				Arguments.of(RuntimeServer.config("nope", "BasicFn"), "BasicFn", CONFIG_JSON_INVALID.getMessage()),
				Arguments.of(RuntimeServer.config("browser_logic", "BasicFn"), "BasicFn", CONFIG_JSON_INVALID.getMessage()),
				Arguments.of(RuntimeServer.config("basicio", "Nowhere"), "BasicFn", CLASS_NOT_FOUND.getMessage()),
				Arguments.of(RuntimeServer.config("basicio", "CronFn"), "CronFn",
						String.format(MAIN_CLASS_NOT_EXTENDED.getMessage(), "com.catalyst.basic.ZCFunction")),
				Arguments.of(RuntimeServer.config("basicio", "NoRunnerFn"), "NoRunnerFn", METHOD_NOT_FOUND.getMessage()));
	}

	@ParameterizedTest
	@MethodSource("cases")
	void answersTheServerExceptionAsJson(String config, String function, String message) throws Exception {
		try (RuntimeServer server = new RuntimeServer()) {
			assertEquals(200, server.init(RuntimeServer.zip(config, function)).status);
			RuntimeServer.Response response = RuntimeServer.call("POST", "/", "{}");
			assertEquals(400, response.status);
			assertEquals(message, new JSONObject(response.body).getString("error"));
		}
	}
}
