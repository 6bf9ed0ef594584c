/*
 * Deploys AdvancedFn under both advancedio and applogic and checks that each hands the raw request
 * to the function and returns the status, content type and body it wrote.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AdvancedIOFlavourTest {

	@ParameterizedTest
	@ValueSource(strings = {"advancedio", "applogic"})
	void functionWritesItsOwnAnswer(String type) throws Exception {
		try (RuntimeServer server = RuntimeServer.deployed(type, "AdvancedFn")) {
			RuntimeServer.Response response = RuntimeServer.call("PUT", "/any?q=1", "hi", "Content-Type", "text/plain");
			assertEquals(202, response.status);
			// startsWith allows a charset suffix after text/plain.
			assertTrue(response.contentType.startsWith("text/plain"));
			assertEquals("PUT q=1 body=hi", response.body);
		}
	}
}
