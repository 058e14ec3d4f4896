// Stand-in for the online track API, which these machines can't reach. GET /tracks.json filters
// catalogue.tsv (id, title, user name, lyric) by q against title and user name and pages it by
// offset and limit; the stream and artwork URLs of its answers point back at this server.
package trackapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackApi {
	static final Path DIR = Paths.get("stubs/api/trackapi");
	final HttpServer server;

	public TrackApi() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tracks.json", this::tracks);
		// Every stream id, including the download_url path, gets the same track.mp3, and every
		// artwork id gets the same artwork.png. The real service serves each track's own audio and
		// image.
		server.createContext("/stream/", e -> send(e, "audio/mpeg", Files.readAllBytes(DIR.resolve("track.mp3"))));
		server.createContext("/artwork/", e -> send(e, "image/png", Files.readAllBytes(DIR.resolve("artwork.png"))));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void tracks(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String q = params.getOrDefault("q", "").toLowerCase();
		int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
		int limit = Integer.parseInt(params.getOrDefault("limit", "50"));
		JSONArray answer = new JSONArray();
		int matched = 0;
		try {
			for (String line : Files.readAllLines(DIR.resolve("catalogue.tsv"))) {
				String[] f = line.split("\t");
				if (!f[1].toLowerCase().contains(q) && !f[2].toLowerCase().contains(q)
						|| matched++ < offset || answer.length() >= limit) {
					continue;
				}
				JSONObject track = new JSONObject().put("id", Integer.parseInt(f[0])).put("title", f[1])
						.put("user", new JSONObject().put("username", f[2]))
						.put("artwork_url", url() + "/artwork/" + f[0] + ".png")
						.put("stream_url", url() + "/stream/" + f[0])
						.put("download_url", url() + "/stream/" + f[0] + "/download");
				if (f.length > 3) {
					track.put("lyric", f[3]);
				}
				answer.put(track);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
