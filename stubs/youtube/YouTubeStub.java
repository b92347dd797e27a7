/*
 * Stand-in for YouTube Data API v3 search (GET /youtube/v3/search), which no run or test here may
 * reach. It serves plain http on loopback and computes each answer from the catalogue songs.tsv
 * beside it: channelId filters, every word of q must stand in the title ('+' is a space), order
 * viewCount or date sorts, maxResults limits. Each item carries id.videoId (none for a channel),
 * snippet.title and snippet.thumbnails.medium.url; every thumbnail it names is the placeholder
 * thumb.png. The key is not checked. While the setting "youtube.offline" is true, the search
 * closes each connection unanswered, as an unreachable API does.
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeStub {
	static final Path DIR = Paths.get("stubs", "youtube");

	/**
	 * Starts the stand-in once in this JVM, on a free loopback port, and points the app's setting
	 * "youtube.search" at it. Returns that address.
	 */
	public static synchronized String start() throws IOException {
		String address = System.getProperty("youtube.search");
		if (address != null) {
			return address;
		}
		List<String[]> songs = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve("songs.tsv"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#")) {
				songs.add(line.split("\t"));
			}
		}
		byte[] thumb = Files.readAllBytes(DIR.resolve("thumb.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/youtube/v3/search", exchange -> {
			if (Boolean.getBoolean("youtube.offline")) {
				exchange.close();
				return;
			}
			try {
				// part is never read and the snippet is always sent, unlike YouTube, where part is
				// required and chooses what each item holds.
				String body = search(songs, params(exchange), base).toString();
				reply(exchange, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.createContext("/thumb/", exchange -> reply(exchange, "image/png", thumb));
		server.start();
		address = base + "/youtube/v3/search";
		System.setProperty("youtube.search", address);
		return address;
	}

	static JSONObject search(List<String[]> songs, Map<String, String> params, String base) throws JSONException {
		List<String[]> found = new ArrayList<>();
		String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		for (String[] song : songs) {
			boolean match = song[0].equals(params.getOrDefault("channelId", song[0]));
			for (String word : words) {
				match &= song[2].toLowerCase(Locale.ROOT).contains(word);
			}
			if (match) {
				found.add(song);
			}
		}
		// Without order, or with any other value, the catalogue order stands, unlike YouTube,
		// which ranks by relevance by default.
		if ("viewCount".equals(params.get("order"))) {
			found.sort(Comparator.comparingLong((String[] song) -> Long.parseLong(song[3])).reversed());
		} else if ("date".equals(params.get("order"))) {
			found.sort(Comparator.comparing((String[] song) -> song[4]).reversed());
		}
		int max = Integer.parseInt(params.getOrDefault("maxResults", "5"));
		JSONArray items = new JSONArray();
		for (String[] song : found.subList(0, Math.min(max, found.size()))) {
			JSONObject id = new JSONObject();
			if (song[1].equals("-")) {
				id.put("kind", "youtube#channel").put("channelId", song[0]);
			} else {
				id.put("kind", "youtube#video").put("videoId", song[1]);
			}
			JSONObject medium = new JSONObject().put("url", base + "/thumb/" + song[1] + ".png");
			JSONObject snippet = new JSONObject().put("channelId", song[0]).put("title", song[2])
					.put("publishedAt", song[4] + "T00:00:00Z")
					.put("thumbnails", new JSONObject().put("medium", medium));
			items.put(new JSONObject().put("kind", "youtube#searchResult").put("id", id).put("snippet", snippet));
		}
		// The answer holds only kind and items, unlike YouTube's, which also carries etag,
		// pageInfo and a nextPageToken when more results exist.
		return new JSONObject().put("kind", "youtube#searchListResponse").put("items", items);
	}

	static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
