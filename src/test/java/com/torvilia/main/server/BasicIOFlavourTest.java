/*
 * All tests share one server set up in deploy. It writes a stale class file, starts a call before
 * any code exists, then runs /init with a zip that also holds an entry pointing outside the code
 * folder. The tests then check where files landed, that the early call waited for the real code,
 * the output JSON with the function's status, /ruok for several methods, and the 400 and 500 error
 * answers.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BasicIOFlavourTest {

	/**
	 * A random name, so a file left by an earlier run cannot be taken for this run's escaped
	 * entry.
	 */
	static final String ESCAPE = "escape-" + UUID.randomUUID() + ".txt";
	static RuntimeServer server;
	static RuntimeServer.Response init;
	/**
	 * Read only by aCallBeforeInitWaitsForTheCode, whose get blocks until the early call ends.
	 */
	static Future<RuntimeServer.Response> early;

	@BeforeAll
	static void deploy() throws Exception {
		server = new RuntimeServer();
		// a file an earlier run left under the function's name, and a call made before the code is there
		Files.writeString(server.codeDir.resolve("BasicFn.class"), "stale");
		early = Executors.newSingleThreadExecutor().submit(() -> RuntimeServer.call("POST", "/?n=0", "{\"name\":\"Early\"}"));
		// The pause lets the early request reach the server before /init, so it arrives while no
		// code is deployed.
		Thread.sleep(1000);
		// the function's zip with one more entry that would land beside the code folder
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes);
				ZipInputStream function = new ZipInputStream(new java.io.ByteArrayInputStream(
						RuntimeServer.zip(RuntimeServer.config("basicio", "BasicFn"), "BasicFn")))) {
			// Copies each entry of the normal function zip under its own name; readAllBytes on a
			// ZipInputStream stops at the end of the current entry.
			for (ZipEntry entry; (entry = function.getNextEntry()) != null;) {
				zip.putNextEntry(new ZipEntry(entry.getName()));
				zip.write(function.readAllBytes());
			}
			// The ../ prefix would resolve to the parent of the code folder, which
			// initUnpacksIntoTheCodeFolderOnly checks stays empty of this name.
			zip.putNextEntry(new ZipEntry("../" + ESCAPE));
			zip.write("outside".getBytes());
		}
		init = server.init(bytes.toByteArray());
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void initUnpacksIntoTheCodeFolderOnly() {
		assertEquals(200, init.status);
		assertTrue(Files.exists(server.codeDir.resolve("BasicFn.class")));
		assertFalse(Files.exists(server.codeDir.resolveSibling(ESCAPE)));
	}

	@Test
	void aCallBeforeInitWaitsForTheCode() throws Exception {
		RuntimeServer.Response response = early.get();
		assertEquals(201, response.status);
		// Name from the body and n=0 from the query show that the early call ran the deployed
		// BasicFn, not the stale file.
		assertEquals("Early*0", new JSONObject(response.body).getString("output"));
	}

	@Test
	void runsOnBodyAndQueryWithTheStatusItSet() throws Exception {
		RuntimeServer.Response response = RuntimeServer.call("POST", "/?n=2", "{\"name\":\"Ada\"}");
		assertEquals(201, response.status);
		assertEquals("Ada*2", new JSONObject(response.body).getString("output"));
		// A GET with no body takes name from the query string as well.
		assertEquals("Bo*1", new JSONObject(RuntimeServer.call("GET", "/?name=Bo&n=1", null).body).getString("output"));
	}

	@Test
	void ruokAnswersEveryMethod() throws Exception {
		for (String method : new String[] {"GET", "PUT", "DELETE", "OPTIONS"}) {
			// The method name is the assertion message, so a failure says which method broke.
			assertEquals("v1", RuntimeServer.call(method, "/ruok", null).body, method);
		}
	}

	@Test
	void badInputIs400AndAThrowIs500WithTheTrace() throws Exception {
		RuntimeServer.Response bad = RuntimeServer.call("POST", "/", "not json");
		assertEquals(400, bad.status);
		assertEquals(ServerException.EXCEPTION_MESSAGE.INVALID_FUNCTION_INPUT.getMessage(), new JSONObject(bad.body).getString("error"));
		RuntimeServer.Response thrown = RuntimeServer.call("POST", "/?fail=1", "{}");
		assertEquals(500, thrown.status);
		// Here the trace sits inside the error field of a JSON body, while AdvancedIOFlavour
		// writes the trace as the bare body.
		assertTrue(new JSONObject(thrown.body).getString("error").contains("IllegalStateException: basic failure"));
	}
}
