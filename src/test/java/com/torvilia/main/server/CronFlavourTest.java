/*
 * Deploys CronFn once for the class and maps each outcome the function can give to the status the
 * runtime answers.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CronFlavourTest {

	static RuntimeServer server;

	@BeforeAll
	static void deploy() throws Exception {
		server = RuntimeServer.deployed("cron", "CronFn");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * The project id 7, name nightly and remaining_count 3 are exactly what CronFn checks, so only
	 * result varies between calls.
	 */
	static int run(String result) throws Exception {
		return RuntimeServer.call("POST", "/", "{\"project_details\":{\"id\":7},\"cron_details\":{\"name\":\"nightly\"},"
				+ "\"data\":{\"result\":\"" + result + "\"},\"remaining_count\":3}").status;
	}

	@Test
	void wholeCronBodyReachesTheFunction() throws Exception {
		assertEquals(200, run("SUCCESS"));
	}

	@Test
	void statusMapping() throws Exception {
		assertEquals(530, run("FAILURE"));
		assertEquals(531, run("NULL"));
		assertEquals(532, run("THROW"));
		// A body without cron_details and without result answers a plain 500, not the 532 a
		// function throw gives.
		assertEquals(500, RuntimeServer.call("POST", "/", "{\"project_details\":{},\"data\":{}}").status);
	}
}
