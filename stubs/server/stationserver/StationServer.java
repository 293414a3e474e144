/*
 * Stand-in for the station server (getStream.php) that meldeRioSetup.checkSite asks, JDK only.
 * POST /worldradios/getStream.php with app_name=<name> answers a JSON array holding the record of
 * that station from the table (stations.tsv beside this folder: name, location, language,
 * description, audio file), or [] for a name it doesn't know. GET /stream/<name> serves the
 * station's audio file again and again, one copy a second, until the client hangs up.
 * Alone: java stubs/server/stationserver/StationServer.java PORT [TABLE]
 */
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StationServer {

	private final HttpServer server;
	private final Map<String, String[]> stations = new HashMap<>();
	private final File folder;

	public StationServer(int port, File table) throws IOException {
		folder = table.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(table.toPath())) {
			String[] row = line.split("\t");
			if (row.length == 5) stations.put(row[0], row);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/worldradios/getStream.php", this::record);
		server.createContext("/stream/", this::stream);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void record(HttpExchange ex) throws IOException {
		String name = "";
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (pair.startsWith("app_name=")) name = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
		}
		String[] row = stations.get(name);
		String body = row == null ? "[]" : "[{\"stream\":" + quote("http://" + ex.getRequestHeaders().getFirst("Host")
				+ "/stream/" + row[0]) + ",\"location\":" + quote(row[1]) + ",\"language\":" + quote(row[2])
				+ ",\"description\":" + quote(row[3]) + "}]";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void stream(HttpExchange ex) throws IOException {
		String[] row = stations.get(ex.getRequestURI().getPath().substring("/stream/".length()));
		if (row == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] audio = Files.readAllBytes(new File(folder, row[4]).toPath());
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			while (true) {
				out.write(audio);
				out.flush();
				Thread.sleep(1000); // near a radio's pace: the table's file plays for two seconds
			}
		} catch (IOException | InterruptedException hungUp) {
			ex.close();
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		StationServer s = new StationServer(Integer.parseInt(args[0]),
				new File(args.length > 1 ? args[1] : "stubs/server/stations.tsv"));
		System.out.println("Station server on http://127.0.0.1:" + s.port() + "/worldradios/getStream.php");
	}
}
