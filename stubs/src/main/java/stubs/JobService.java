// Stand-in for the platform's job service, which cannot be had here: it serves one job's data and
// prints each callback it is sent.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class JobService {

	/**
	 * Arguments: the port to listen on (localhost) and the job-data JSON file.
	 */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]), System.out::println);
	}

	/**
	 * GET with a jobId answers the job-data file (404 when it is missing, 400 without a jobId); POST
	 * hands its body, the job's callback, to callbacks.
	 */
	public static HttpServer start(int port, Path jobData, Consumer<String> callbacks) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			String answer;
			String query = exchange.getRequestURI().getQuery();
			if (exchange.getRequestMethod().equals("POST")) {
				callbacks.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				answer = "{\"status\":\"success\"}";
			} else if (query == null || !query.matches("(.*&)?jobId=[^&]+.*")) {
				status = 400;
				answer = "{\"error\":\"jobId is missing\"}";
			} else if (!Files.isRegularFile(jobData)) {
				status = 404;
				answer = "{\"error\":\"no job data\"}";
			} else {
				answer = Files.readString(jobData);
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
