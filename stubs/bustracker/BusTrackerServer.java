/*
 * Stand-in for the bus-tracker server that GetLocations posts to, which can't be had here.
 * It answers POST /api/buses/busloc with the locations that riders reported for the bus and
 * destination asked for, read from a data file (reports.txt beside this file), a report a line:
 * busNumber|destination|latitude|longitude
 */
package bustracker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BusTrackerServer {
	private final List<String[]> reports = new ArrayList<String[]>();
	private final HttpServer server;

	/** Serves the reports of reportFile on 127.0.0.1:port (0: a free port). */
	public BusTrackerServer(int port, Path reportFile) throws IOException {
		for (String line : Files.readAllLines(reportFile)) {
			if (!line.isBlank())
				reports.add(line.split("\\|"));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/buses/busloc", this::busLocations);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void busLocations(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseReader(
				new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		String busNumber = request.get("busNumber").getAsString();
		String destination = request.get("destination").getAsString();
		JsonArray locationList = new JsonArray();
		for (String[] report : reports) {
			if (report[0].equals(busNumber) && report[1].equals(destination)) {
				JsonObject location = new JsonObject();
				location.addProperty("latitude", Double.parseDouble(report[2]));
				location.addProperty("longitude", Double.parseDouble(report[3]));
				locationList.add(location);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("busNumber", busNumber);
		answer.addProperty("busId", request.get("busId").getAsLong());
		answer.add("locationList", locationList);
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the stand-in on the port given (8080 when none) until it is stopped. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new BusTrackerServer(port, Paths.get("stubs/bustracker/reports.txt"));
		System.out.println("bus-tracker stand-in on http://127.0.0.1:" + port + "/api/buses/busloc");
	}
}
