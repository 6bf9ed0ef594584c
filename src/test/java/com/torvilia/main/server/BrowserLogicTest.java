/*
 * Deploys the Selenium and Playwright test functions and checks three things: two calls run in one
 * shared browser, a throw is a 500 whose body holds the function's exception as a cause, and no
 * per-call state is left behind (one driver session, or one open context).
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class BrowserLogicTest {

	static void assertThrowIsA500WithTheTrace(String message) throws Exception {
		RuntimeServer.Response thrown = RuntimeServer.call("GET", "/?fail=1", null);
		assertEquals(500, thrown.status);
		// Matched with contains, because the function's exception appears only as a cause inside
		// the longer trace.
		assertTrue(thrown.body.contains("Caused by: java.lang.IllegalStateException: " + message));
	}

	@Test
	void seleniumFunctionReadsAPageInTheSharedBrowser() throws Exception {
		try (RuntimeServer server = RuntimeServer.deployed("selenium", "SeleniumFn")) {
			assertEquals("Sel:hello", RuntimeServer.call("GET", "/?text=hello", null).body);
			assertEquals("Sel:again", RuntimeServer.call("GET", "/?text=again", null).body);
			assertThrowIsA500WithTheTrace("selenium failure");
			// each call's session is ended on the shared driver service: only the browser's own is left
			try (InputStream sessions = new URL("http://localhost:9003/sessions").openStream()) {
				assertEquals(1, new JSONObject(new String(sessions.readAllBytes())).getJSONArray("value").length());
			}
		}
	}

	// PlaywrightFn answers title:text:whether the browser is the previous call's:open contexts
	@ParameterizedTest
	@ValueSource(strings = {"playwright", "browser_logic"})
	void playwrightFunctionGetsAFreshContextInTheSharedBrowser(String type) throws Exception {
		try (RuntimeServer server = RuntimeServer.deployed(type, "PlaywrightFn")) {
			// false first because PlaywrightFn's static previous starts null; the second call's
			// true shows the browser was reused, and a count of 1 each time shows the earlier
			// context was closed.
			assertEquals("PW:hello:false:1", RuntimeServer.call("GET", "/?text=hello", null).body);
			assertEquals("PW:again:true:1", RuntimeServer.call("GET", "/?text=again", null).body);
			assertThrowIsA500WithTheTrace("playwright failure");
		}
	}
}
