/*
 * Deploys IntegFn once and checks three cases: its ZCIntegResponse becomes the HTTP answer, a null
 * return gives a default answer, and a body that is not JSON fails.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IntegrationFlavourTest {

	static RuntimeServer server;

	@BeforeAll
	static void deploy() throws Exception {
		server = RuntimeServer.deployed("integration", "IntegFn");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void answersWithTheFunctionsResponse() throws Exception {
		RuntimeServer.Response response = RuntimeServer.call("POST", "/", "{\"x\":\"abc\"}");
		assertEquals(203, response.status);
		assertEquals("text/plain", response.contentType);
		assertEquals("got abc", response.body);
	}

	@Test
	void nullReturnGivesTheDefaultResponseAndBadBodyA500() throws Exception {
		RuntimeServer.Response none = RuntimeServer.call("POST", "/", "{\"none\":true}");
		assertEquals(200, none.status);
		assertEquals("application/json", none.contentType);
		// The body is the four-character text null, not an empty body.
		assertEquals("null", none.body);
		RuntimeServer.Response bad = RuntimeServer.call("POST", "/", "not json");
		assertEquals(500, bad.status);
		// Unlike basic IO, where bad input is a 400 ServerException, here the parse failure is a
		// 500 whose trace names org.json.JSONException.
		assertTrue(bad.body.contains("org.json.JSONException"));
	}
}
