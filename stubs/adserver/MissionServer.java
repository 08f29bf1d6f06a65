package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the mission server, an ad service that is not part of this project. POST /ads/
 * answers the JSON array of missions read from the file given at its start, leaving out those
 * whose mission_package is in the posted mission_history ("-"-joined). The missions are flat JSON
 * objects.
 *
 * Start: java stubs/adserver/MissionServer.java MISSIONS.json [PORT, 80 by default]
 */
public class MissionServer {
	private static final Pattern MISSION = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern PACKAGE = Pattern.compile("\"mission_package\"\\s*:\\s*\"([^\"]*)\"");

	public static HttpServer start(int port, String missionsFile) throws IOException {
		String missions = new String(Files.readAllBytes(Paths.get(missionsFile)), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/ads/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			List<String> history = Arrays.asList(formValue(form, "mission_history").split("-"));
			StringJoiner answer = new StringJoiner(",", "[", "]");
			Matcher mission = MISSION.matcher(missions);
			while (mission.find()) {
				Matcher missionPackage = PACKAGE.matcher(mission.group());
				if (!missionPackage.find() || !history.contains(missionPackage.group(1))) {
					answer.add(mission.group());
				}
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static String formValue(String form, String name) {
		for (String pair : form.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2 && nameValue[0].equals(name)) {
				return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 1 ? Integer.parseInt(args[1]) : 80, args[0]);
	}
}
