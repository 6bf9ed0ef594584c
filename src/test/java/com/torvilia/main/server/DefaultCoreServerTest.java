/*
 * Starts a server with nothing deployed and checks that /ruok answers 200 with v1, even to POST.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DefaultCoreServerTest {

	@Test
	void startsAndAnswersRuok() throws Exception {
		try (RuntimeServer server = new RuntimeServer()) {
			RuntimeServer.Response response = RuntimeServer.call("POST", "/ruok", null);
			assertEquals(200, response.status);
			assertEquals("v1", response.body);
		}
	}
}
