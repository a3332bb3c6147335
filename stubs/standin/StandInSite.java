/*
 * Stand-in for www.scoresway.com and www.espn.in, which can't be had here: a small HTTP server on a
 * free loopback port that the JVM's HTTP proxy setting points the app's requests at, so the
 * addresses in the app stay as they are. It computes each page from the request and the data in
 * site.txt beside it, in the shapes the app parses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInSite {
	private static final String[] DIVISIONS = {"Atlantic", "Central", "Metropolitan", "Pacific"};
	private static final int PAGE_SIZE = 4;
	private static HttpServer server;

	private final Map<Integer, String[]> teams = new HashMap<>();
	private final List<String[]> matches = new ArrayList<>();
	private final List<String[]> players = new ArrayList<>();
	private final List<String[]> news = new ArrayList<>();

	/** Starts the site once and points http.proxyHost and http.proxyPort at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			StandInSite site = new StandInSite();
			for (String line : Files.readAllLines(Paths.get("stubs/standin/site.txt"), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.isEmpty()) continue;
				String[] f = line.split("\\|", -1);
				switch (f[0]) {
					case "team": site.teams.put(Integer.parseInt(f[1]), f); break;
					case "match": site.matches.add(f); break;
					case "player": site.players.add(f); break;
					default: site.news.add(f);
				}
			}
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", site::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String page = null;
		byte[] body = null;
		String type = "text/html; charset=utf-8";
		if (host != null && host.contains("espn.in")) {
			if (path.equals("/nhl/")) page = newsPage();
			else if (path.matches("/nhl/img/\\w+\\.png")) {
				body = Files.readAllBytes(Paths.get("src/main/res/drawable", path.substring(9)));
				type = "image/png";
			}
		} else if (path.equals("/b/block.competition_players")) {
			page = playersPage();
		} else if (path.equals("/a/block_competition_matches")) {
			Matcher m = Pattern.compile("\"p\":(-?\\d+)").matcher(q.getOrDefault("params", ""));
			page = resultsPage(m.find() ? Integer.parseInt(m.group(1)) : 0);
			type = "application/json";
		} else if ("round".equals(q.get("page"))) {
			page = standingsPage();
		} else if ("match".equals(q.get("page"))) {
			page = boxScorePage(q.get("id"));
		}
		if (page != null) body = page.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
		ex.close();
	}

	private String newsPage() {
		StringBuilder html = new StringBuilder("<html><body>");
		for (String[] n : news) {
			// an article with no path has no anchor
			String a = n[4].isEmpty() ? "span" : "a";
			html.append("<article class='contentItem'><").append(a).append(" href='").append(n[4]).append("'>")
					.append("<h1 class='contentItem__title'>").append(n[1]).append("</h1></").append(a).append(">")
					.append("<p class='contentItem__subhead'>").append(n[2]).append("</p>");
			if (!n[3].isEmpty()) {
				html.append("<img class='media-wrapper_image' data-default-src='http://www.espn.in/nhl/img/")
						.append(n[3]).append(".png'>");
			}
			html.append("</article>");
		}
		return html.append("</body></html>").toString();
	}

	private String playersPage() {
		List<String[]> sorted = new ArrayList<>(players);
		sorted.sort(Comparator.comparingInt((String[] p) -> -Integer.parseInt(p[3])));
		StringBuilder html = new StringBuilder("<table><tr><th>Player</th><th>Team</th><th>Goals</th></tr>");
		for (String[] p : sorted) {
			html.append("<tr><td class='player'>").append(p[1]).append("</td><td class='team'>")
					.append(teams.get(Integer.parseInt(p[2]))[2]).append("</td><td class='value'>")
					.append(p[3]).append("</td></tr>");
		}
		return html.append("</table>").toString();
	}

	/** Page 0 holds the newest matches, -1 the ones before, and so on, oldest first in each. */
	private String resultsPage(int page) {
		int end = matches.size() + page * PAGE_SIZE, start = Math.max(0, end - PAGE_SIZE);
		StringBuilder rows = new StringBuilder("<table>");
		for (int i = start; i < end; i++) {
			String[] m = matches.get(i);
			String score = m[5].isEmpty() ? m[7] : goals(m[5]) + " - " + goals(m[6]);
			rows.append(m[7].equals("Final") || m[5].isEmpty() ? "<tr>" : "<tr class='highlight'>")
					.append("<td>").append(m[7]).append("</td><td>").append(m[2]).append("</td>")
					.append(teamCell(m[3])).append("<td class='score'><a href='/?sport=hockey&page=match&id=")
					.append(m[1]).append("'>").append(score).append("</a></td>").append(teamCell(m[4])).append("</tr>");
		}
		rows.append("</table>");
		return "{\"commands\":[{\"parameters\":{\"content\":\"" + rows.toString().replace("\"", "\\\"")
				+ "\"}},{\"parameters\":{\"attributes\":{\"has_previous_page\":" + (end > PAGE_SIZE) + "}}}]}";
	}

	private String teamCell(String id) {
		return "<td class='team'><a href='/?sport=hockey&page=team&id=" + id + "'>" + teams.get(Integer.parseInt(id))[2] + "</a></td>";
	}

	private static int goals(String periods) {
		int sum = 0;
		for (String g : periods.split(",")) sum += g.isEmpty() ? 0 : Integer.parseInt(g);
		return sum;
	}

	/** Won, lost, played and goal difference of each team from the finished matches. */
	private String standingsPage() {
		Map<Integer, int[]> table = new HashMap<>();
		for (Integer id : teams.keySet()) table.put(id, new int[4]);
		for (String[] m : matches) {
			if (!m[7].equals("Final")) continue;
			int h = goals(m[5]), a = goals(m[6]);
			int[] home = table.get(Integer.parseInt(m[3])), away = table.get(Integer.parseInt(m[4]));
			home[h > a ? 0 : 1]++;
			away[a > h ? 0 : 1]++;
			home[2]++;
			away[2]++;
			home[3] += h - a;
			away[3] += a - h;
		}
		StringBuilder html = new StringBuilder("<div class='block_competition_tables'>");
		for (String division : DIVISIONS) {
			List<Integer> ids = new ArrayList<>();
			for (String[] t : teams.values()) if (t[3].equals(division)) ids.add(Integer.parseInt(t[1]));
			ids.sort(Comparator.comparingDouble((Integer id) -> -pct(table.get(id)))
					.thenComparingInt(id -> -table.get(id)[3]).thenComparingInt(id -> id));
			html.append("<table class='leaguetable'><tr><th>#</th><th>Team</th><th>MP</th><th>W</th><th>L</th><th>GD</th><th>PCT</th></tr>");
			int rank = 1;
			for (int id : ids) {
				int[] r = table.get(id);
				html.append("<tr><td class='rank'>").append(rank++).append("</td>").append(teamCell(String.valueOf(id)))
						.append("<td class='mp'>").append(r[2]).append("</td><td class='won'>").append(r[0])
						.append("</td><td class='lost'>").append(r[1]).append("</td><td class='gd'>").append(r[3])
						.append("</td><td class='pct'>").append(String.format(Locale.US, "%.3f", pct(r))).append("</td></tr>");
			}
			html.append("</table>");
		}
		return html.append("</div>").toString();
	}

	private static double pct(int[] r) {
		return r[2] == 0 ? 0 : (double) r[0] / r[2];
	}

	/** The state spans the first three rows: a heading of the periods and total, then a row per team. */
	private String boxScorePage(String id) {
		for (String[] m : matches) {
			if (!m[1].equals(id)) continue;
			String[] h = m[5].split(","), a = m[6].split(",");
			StringBuilder html = new StringBuilder("<table class='box_score-board-table'><tr><td>")
					.append(m[7]).append("</td><td></td>");
			for (int i = 0; i < Math.max(h.length, a.length) && !m[5].isEmpty(); i++) {
				html.append("<td>").append(i < 3 ? String.valueOf(i + 1) : "OT").append("</td>");
			}
			html.append("<td>T</td></tr>");
			for (int side = 3; side <= 4; side++) {
				html.append("<tr><td>").append(teams.get(Integer.parseInt(m[side]))[2]).append("</td>");
				String periods = side == 3 ? m[5] : m[6];
				if (!periods.isEmpty()) for (String g : periods.split(",")) html.append("<td>").append(g).append("</td>");
				html.append("<td>").append(goals(periods)).append("</td></tr>");
			}
			return html.append("</table>").toString();
		}
		return null;
	}
}
