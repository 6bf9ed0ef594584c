/*
 * Each instance owns one child server process and a temporary code folder; the constructor returns
 * only once /ruok answers 200, and close must run to end the process and its descendants. Static
 * helpers build what the tests send: compile turns function sources into classes, zip packs them
 * with an optional config, config writes the JSON naming flavour and main class, and deployed
 * chains these through /init.
 */
package com.torvilia.main.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

/**
 * Test helper: starts DefaultCoreServer in a child JVM as the README does (local mode, an empty
 * code folder), deploys functions from src/test/functions through /init and calls them over HTTP.
 */
final class RuntimeServer implements AutoCloseable {

	/**
	 * Every call goes to this fixed port, so call needs no instance, and two servers cannot run at
	 * once.
	 */
	static final String BASE = "http://localhost:" + ServerConstants.PORT;

	final Path codeDir;
	final Process process;

	/** An env value of null removes that variable; shellSuffix may redirect descriptors. */
	RuntimeServer(Map<String, String> env, String shellSuffix, String... jvmArgs) throws Exception {
		// A new empty folder per server, so code deployed by one test never shows up for another.
		codeDir = Files.createTempDirectory("code");
		// The child reuses this JVM's executable and class path, so it sees the runtime classes
		// and the test libraries.
		List<String> java = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		java.addAll(Arrays.asList(jvmArgs));
		java.add(DefaultCoreServer.class.getName());
		// bash runs exec "$@" followed by shellSuffix, with server as $0 and the java command
		// appended below as $@; exec replaces the shell with the JVM, and redirections in the
		// suffix such as 3>file apply to it.
		ProcessBuilder builder = new ProcessBuilder("bash", "-c", "exec \"$@\" " + shellSuffix, "server");
		builder.command().addAll(java);
		// Local mode and this folder are defaults that the env entries below can override or
		// remove.
		builder.environment().put("X_ZOHO_CATALYST_IS_LOCAL", "true");
		builder.environment().put("X_ZOHO_CATALYST_CODE_LOCATION", codeDir + File.separator);
		env.forEach((key, value) -> {
			if (value == null) {
				builder.environment().remove(key);
			} else {
				builder.environment().put(key, value);
			}
		});
		// Standard output and errors both go to target/server.log, which SandboxTest reads to
		// check where function logs went.
		process = builder.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		// Up to 300 tries, each refused connection sleeping 100 ms, about 30 seconds in all; a
		// non-200 answer retries at once without sleeping.
		for (int i = 0; i < 300; i++) {
			try {
				if (call("GET", "/ruok", null).status == 200) {
					return;
				}
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		// Ends the child before throwing, so a failed start leaves no process holding the port.
		close();
		throw new IllegalStateException("server did not start");
	}

	RuntimeServer(String... jvmArgs) throws Exception {
		// With no arguments the server gets -DisDev=true; any argument given replaces that default
		// rather than adding to it.
		this(Map.of(), "", jvmArgs.length == 0 ? new String[] {"-DisDev=true"} : jvmArgs);
	}

	/** Compiles the named sources of src/test/functions into a fresh folder. */
	static Path compile(String... functions) throws Exception {
		// A fresh folder per call, so classes from earlier compilations never mix in.
		Path out = Files.createTempDirectory("classes");
		List<String> args = new ArrayList<>(List.of("-cp", System.getProperty("java.class.path"), "-d", out.toString()));
		for (String function : functions) {
			args.add("src/test/functions/" + function + ".java");
		}
		// run returns 0 on success; null streams send compiler messages to the standard streams.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IllegalStateException("functions did not compile");
		}
		return out;
	}

	/** A zip of the compiled functions with catalyst-config.json (left out when config is null). */
	static byte[] zip(String config, String... functions) throws Exception {
		Path classes = compile(functions);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(classes)) {
			// Entry names are relative to the output folder, so a default-package class such as
			// BasicFn.class sits at the zip root.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(classes.relativize(file).toString()));
				zip.write(Files.readAllBytes(file));
			}
			// ErrorPathsTest passes null to get CONFIG_JSON_MISSING.
			if (config != null) {
				zip.putNextEntry(new ZipEntry("catalyst-config.json"));
				zip.write(config.getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Values are pasted in unescaped, so they must contain no quotes; config("basicio", "BasicFn")
	 * gives {"deployment":{"type":"basicio"},"execution":{"main":"BasicFn"}}.
	 */
	static String config(String type, String main) {
		return "{\"deployment\":{\"type\":\"" + type + "\"},\"execution\":{\"main\":\"" + main + "\"}}";
	}

	/** Starts a server and deploys one function of the given flavour through /init. */
	static RuntimeServer deployed(String type, String main, String... jvmArgs) throws Exception {
		RuntimeServer server = new RuntimeServer(jvmArgs);
		Response init = server.init(zip(config(type, main), main));
		// Closes the server before throwing, so a failed deployment leaves no child process.
		if (init.status != 200) {
			server.close();
			throw new IllegalStateException("init answered " + init.status);
		}
		return server;
	}

	Response init(byte[] zip) throws Exception {
		return send("POST", "/init", zip);
	}

	/** headers come as name, value, name, value… */
	static Response send(String method, String path, byte[] body, String... headers) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
		con.setRequestMethod(method);
		// headers must have even length; with an odd length the last name has no value and
		// indexing throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
		}
		// getResponseCode sends the request and does not throw for 4xx or 5xx, so error answers
		// still return a Response.
		int status = con.getResponseCode();
		// For 400 and above getInputStream throws, so the body comes from the error stream
		// instead, which is null when the server sent none.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return new Response(status, text, con.getContentType());
	}

	static Response call(String method, String path, String body, String... headers) throws Exception {
		// A string body goes out as UTF-8; null sends no body.
		return send(method, path, body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers);
	}

	@Override
	public void close() throws Exception {
		// a browser the server started goes with it
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroy();
		// Blocks until the JVM exits, so the port is free for the next server.
		process.waitFor();
	}

	/**
	 * contentType is null when the answer carried no Content-Type header.
	 */
	static final class Response {
		final int status;
		final String body;
		final String contentType;

		Response(int status, String body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}
	}
}
