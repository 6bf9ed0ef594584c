/*
 * One server for the class, started without local mode and with descriptors 3 and 4 opened on
 * files by the shell, so whatever the runtime writes to them can be read back. One test checks the
 * status bytes; the other sends header sets to ContextFn, compares the context it prints, then
 * splits the log file into frames to see what reached each path.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server started as the sandbox starts it: local mode off, log and status descriptors handed
 * in by the shell, the platform's X-ZC-* headers on every call.
 */
class SandboxTest {

	/**
	 * Both files are truncated by the shell's > on each server start, so they hold only this run's
	 * output.
	 */
	static final Path LOG = Paths.get("target/log.bin").toAbsolutePath();
	static final Path STATUS = Paths.get("target/status.bin").toAbsolutePath();
	static RuntimeServer server;

	@BeforeAll
	static void start() throws Exception {
		Map<String, String> env = new HashMap<>();
		// A null value makes RuntimeServer remove the variable, so the server runs outside local
		// mode.
		env.put("X_ZOHO_CATALYST_IS_LOCAL", null);
		// These numbers must match the 3> and 4> redirections in the suffix below.
		env.put("X_ZOHO_SPARKLET_LOG_FD", "3");
		env.put("X_ZOHO_SPARKLET_STATUS_FD", "4");
		// The suffix opens descriptor 3 on LOG and 4 on STATUS, using absolute paths, before exec
		// starts the JVM.
		server = new RuntimeServer(env, "3>" + LOG + " 4>" + STATUS);
		assertEquals(200, server.init(RuntimeServer.zip(RuntimeServer.config("basicio", "ContextFn"), "ContextFn")).status);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * headers alternate name and value; returns the output field that ContextFn wrote.
	 */
	static String run(String... headers) throws Exception {
		return new JSONObject(RuntimeServer.call("GET", "/", null, headers).body).getString("output");
	}

	/** The log frames: type 2, the path, a 4-byte length, then the JSON text. */
	static List<String> frames(int path) throws Exception {
		// The whole file is read at once, so frames written after this point are not seen.
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(LOG));
		List<String> frames = new ArrayList<>();
		while (bytes.hasRemaining()) {
			// Every frame must start with type 2; any other byte fails the test rather than being
			// skipped.
			assertEquals(2, bytes.get());
			int framePath = bytes.get();
			// getInt reads four bytes big-endian, ByteBuffer's default: 2, p, 0, 0, 0, 5 followed
			// by five bytes is one frame of five bytes of JSON.
			byte[] text = new byte[bytes.getInt()];
			bytes.get(text);
			// Frames on other paths are still consumed, which keeps the position on a frame
			// boundary.
			if (framePath == path) {
				frames.add(new String(text, StandardCharsets.UTF_8));
			}
		}
		return frames;
	}

	@Test
	void reportsFreshOnTheStatusDescriptor() throws Exception {
		// The file must hold exactly these seven bytes, so anything else written to descriptor 4
		// during the run fails this.
		assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 1, 1}, Files.readAllBytes(STATUS));
	}

	@Test
	void requestContextFromHeadersAndLogsAsFrames() throws Exception {
		// Admin headers reused by later calls; admin[1] is the credential type.
		String[] admin = {"X-ZC-Admin-Cred-Type", "token", "X-ZC-Admin-Cred-Token", "adm", "X-ZC-PROJECT-SECRET-KEY", "sec"};
		String[] output = run(admin[0], admin[1], admin[2], admin[3], admin[4], admin[5], "X-ZC-User-Cred-Type", "ticket",
				"X-ZC-User-Cred-Token", "usr", "X-ZC-User-Type", "App User", "X-ZC-Stratus-Signature", "sig",
				"X-ZC-ProjectId", "7", "X-ZC-Project-Key", "pk", "X-ZC-Project-Domain", "d.example",
				"X-ZC-Environment", "Development", "X-ZC-Request-Uuid", "u-1").split("\\|");
		// Compared as a whole string, so the key order of CATALYST_CONFIG matters here.
		assertEquals("{\"environment\":\"Development\",\"project_id\":\"7\",\"project_key\":\"pk\",\"project_domain\":\"d.example\"}", output[0]);
		// similar compares JSON content regardless of key order.
		assertTrue(new JSONObject(output[1]).similar(new JSONObject("{\"admin_cred\":{\"access_token\":\"adm\",\"X-ZC-PROJECT-SECRET-KEY\":\"sec\"},"
				+ "\"client_cred\":{\"ticket\":\"usr\",\"user_type\":\"App User\",\"stratus_signature\":\"sig\"}}")));
		assertEquals("{\"request_uuid\":\"u-1\"}", output[2]);
		// a cookie goes over a user token; what one request set is gone for the next
		String cookie = run(admin[0], admin[1], admin[2], admin[3], "X-ZC-Cookie", "c=1", "X-ZC-User-Cred-Type", "token", "X-ZC-User-Cred-Token", "usr");
		// The endsWith check reads the fourth value, client_cookie, which carries the cookie as
		// well.
		assertTrue(cookie.contains("\"client_cred\":{\"cookie\":\"c=1\"}") && cookie.endsWith("|c=1"), cookie);
		for (int i = 0; i < 4; i++) {
			// Each of the four calls sends only admin ticket headers and must show an empty
			// client_cred, {} for REQUEST_CONFIG and a null cookie.
			assertTrue(run(admin[0], "ticket", admin[2], admin[3]).endsWith("\"admin_cred\":{\"ticket\":\"adm\"},\"client_cred\":{}}|{}|null"));
		}
		// without the admin headers the function runs with an empty admin credential
		assertTrue(run("X-ZC-User-Cred-Type", "token", "X-ZC-User-Cred-Token", "usr")
				.endsWith("\"admin_cred\":{},\"client_cred\":{\"access_token\":\"usr\"}}|{}|null"));

		// Exactly one frame on ADD_LOG_APPEND, from the only call that sent X-ZC-Request-Uuid.
		assertEquals(List.of("{\"request_uuid\":\"u-1\"}"), frames(ServerConstants.SPARKP_PATH.ADD_LOG_APPEND.getPath()));
		List<JSONObject> functionLogs = new ArrayList<>();
		for (String frame : frames(ServerConstants.SPARKP_PATH.LOG.getPath())) {
			JSONObject record = new JSONObject(frame);
			// Every record on the log path, including the runtime's own, must carry _zl_timestamp
			// and level.
			assertTrue(record.has("_zl_timestamp") && record.has("level"), frame);
			if (record.getString("message").equals("function says hi")) {
				functionLogs.add(record);
			}
		}
		// Seven ContextFn calls ran in this test (one, one, four, then one) and each logs once,
		// which gives seven records.
		assertEquals(7, functionLogs.size());
		// file_name and method point to the log call's place, ContextFn.runner.
		assertEquals("ContextFn", functionLogs.get(0).getString("file_name"));
		assertEquals("runner", functionLogs.get(0).getString("method"));
		// The function's record reached only descriptor 3: none of it went to the child's stdout
		// or stderr, which RuntimeServer sends to target/server.log.
		assertFalse(Files.readString(Paths.get("target/server.log")).contains("function says hi"));
	}
}
