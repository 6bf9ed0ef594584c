/*
 * Places compiled ContextFn and its config directly in a folder and starts the server on it with
 * the loaded flag set, so the function runs without /init; with isDev every context value comes
 * out null.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PreloadedCodeTest {

	@Test
	void preloadedCodeRunsWithoutInitAndDevModeSetsNoContext() throws Exception {
		Path code = RuntimeServer.compile("ContextFn");
		Files.writeString(code.resolve("catalyst-config.json"), RuntimeServer.config("basicio", "ContextFn"));
		// The trailing separator matches the form RuntimeServer uses for its own code folder.
		try (RuntimeServer server = new RuntimeServer(Map.of("X_ZOHO_CATALYST_CODE_LOCATION", code + File.separator,
				"X_ZOHO_CATALYST_FUNCTION_LOADED", "true"), "", "-DisDev=true")) {
			assertEquals("null|null|null|null", new JSONObject(RuntimeServer.call("GET", "/", null).body).getString("output"));
		}
	}
}
