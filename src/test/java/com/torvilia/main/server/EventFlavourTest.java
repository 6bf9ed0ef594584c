/*
 * Deploys EventFn once and checks that a full event body reaches it and how each outcome maps to a
 * status.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventFlavourTest {

	static RuntimeServer server;

	@BeforeAll
	static void deploy() throws Exception {
		server = RuntimeServer.deployed("event", "EventFn");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * The body carries every field EventFn compares, so only action and data vary; data is spliced
	 * in as raw JSON so it can be an object or an array.
	 */
	static int run(String action, String data) throws Exception {
		return RuntimeServer.call("POST", "/", "{\"data\":" + data + ",\"source\":\"datastore\",\"action\":\"" + action
				+ "\",\"event_bus_details\":{\"name\":\"bus\"},\"source_entity_id\":11,\"event_time\":1700000000000,"
				+ "\"project_details\":{\"id\":7},\"extra\":\"kept\"}").status;
	}

	@Test
	void wholeEventReachesTheFunctionFromTheEventBus() throws Exception {
		assertEquals(200, run("SUCCESS", "{\"row\":1}"));
		// An array takes EventFn's other branch, which reads its first element, 1.
		assertEquals(200, run("SUCCESS", "[1,2]"));
	}

	@Test
	void statusMapping() throws Exception {
		assertEquals(530, run("FAILURE", "{\"row\":1}"));
		assertEquals(531, run("NULL", "{\"row\":1}"));
		assertEquals(532, run("THROW", "{\"row\":1}"));
	}
}
