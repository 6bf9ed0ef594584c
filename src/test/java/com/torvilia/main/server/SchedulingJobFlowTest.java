/*
 * Starts JobService once on a free port, then runs SchedulingJobFlow in a separate JVM for each
 * job and checks which callbacks the service received. The service's handler thread adds each
 * posted callback body to CALLBACKS. Each test first clears that list and removes the "ran" file
 * from the compiled code directory. runJob rewrites the shared job-data file before each launch,
 * so every run reads the data set just before it.
 */
package com.torvilia.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.JobService;

/**
 * Runs SchedulingJobFlow.main in a child JVM, its settings in the environment as the platform sets
 * them, against the stand-in job service.
 */
class SchedulingJobFlowTest {

	static Path code;
	static Path jobData;
	static HttpServer service;
	/**
	 * The server's handler thread writes this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	static final List<String> CALLBACKS = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void setUp() throws Exception {
		code = RuntimeServer.compile("JobFn");
		// The config names JobFn, the class compiled on the line above, as the execution main.
		Files.writeString(code.resolve("catalyst-config.json"), "{\"execution\":{\"main\":\"JobFn\"}}");
		jobData = Files.createTempFile("job", ".json");
		// Port 0 lets the system choose a free port; tests read it back through getAddress.
		service = JobService.start(0, jobData, CALLBACKS::add);
	}

	@AfterAll
	static void tearDown() {
		service.stop(0);
	}

	@BeforeEach
	void clear() throws Exception {
		CALLBACKS.clear();
		// Tests assert that this file is absent, so a file left by an earlier run would make them
		// fail.
		Files.deleteIfExists(code.resolve("ran"));
	}

	/**
	 * Builds job data with project id 7 and memory 512. Only result varies: the tests expect
	 * SUCCESS to report 200, FAILURE 530, NULL 531 and THROW 532.
	 */
	static String data(String result) {
		return "{\"data\":{\"job_details\":{\"job_meta_details\":{\"jobpool_details\":{\"project_details\":{\"id\":7}},"
				+ "\"params\":{\"result\":\"" + result + "\"}},\"capacity\":{\"memory\":512}}}}";
	}

	/** Runs one job against the service on port and answers what the run printed. */
	static String runJob(String jobJson, int port) throws Exception {
		if (jobJson == null) {
			// With the file gone, the service answers 404 to the data request.
			Files.deleteIfExists(jobData);
		} else {
			Files.writeString(jobData, jobJson);
		}
		String url = "http://localhost:" + port;
		ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), SchedulingJobFlow.class.getName());
		// Map.of takes at most ten pairs, so the last two variables are added by a second putAll.
		// The code location gets a trailing separator.
		builder.environment().putAll(Map.of("CATALYST_FUNCTION_TYPE", "job", "CATALYST_API_DOMAIN", url,
				"X_ZOHO_DATA_URL", url + "/data", "X_ZOHO_CALLBACK_URL", url + "/callback", "X_ZOHO_JOBMETA_JOBID", "42",
				"X_ZOHO_ADMIN_CRED_TYPE", "token", "X_ZOHO_ADMIN_CRED_TOKEN", "admin", "X_ZOHO_PROJECT_SECRET_KEY", "secret",
				"X_ZOHO_CATALYST_IS_LOCAL", "true", "X_ZOHO_CATALYST_CODE_LOCATION", code + File.separator));
		builder.environment().putAll(Map.of("X_ZOHO_USER_CRED_TYPE", "token", "X_ZOHO_USER_TYPE", "App User"));
		Process process = builder.redirectErrorStream(true).start();
		// The output is read to its end before waiting, so a child that writes more than the pipe
		// holds cannot stall; stderr is merged into it.
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return output;
	}

	static String callback(int status) {
		// Job id 42 matches the job id put in the child's environment by runJob.
		return "{\"job_id\":42,\"job_status\":" + status + "}";
	}

	@Test
	void runsTheJobAndReportsItsStatus() throws Exception {
		runJob(data("SUCCESS"), service.getAddress().getPort());
		assertEquals(List.of(callback(200)), CALLBACKS);
	}

	@Test
	void statusOfEachOutcome() throws Exception {
		int port = service.getAddress().getPort();
		runJob(data("FAILURE"), port);
		runJob(data("NULL"), port);
		runJob(data("THROW"), port);
		assertEquals(List.of(callback(530), callback(531), callback(532)), CALLBACKS);
	}

	@Test
	void missingDataReports532WithoutRunningAndNoJobDetailsNoCallback() throws Exception {
		runJob(null, service.getAddress().getPort());
		assertEquals(List.of(callback(532)), CALLBACKS);
		assertFalse(Files.exists(code.resolve("ran")));
		// Data without job_details brings no callback, so the list still holds only the 532 from
		// the first run.
		runJob("{\"data\":{}}", service.getAddress().getPort());
		assertEquals(List.of(callback(532)), CALLBACKS);
	}

	@Test
	void serviceNotListeningIsRetriedThenTheRunEnds() throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket gives a port with nothing listening on it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String output = runJob(data("SUCCESS"), closedPort);
		assertTrue(output.contains("retrying"));
		assertTrue(output.contains("http exception"));
		assertFalse(Files.exists(code.resolve("ran")));
	}
}
