/*
 * STAND-IN, NOT THE GAME'S SERVER. The game's own server (the PHP scripts the app posts to through
 * com.GalviTix.Connection) is not part of this project. This small program answers the same scripts
 * with the parameters the app sends, in the XML that com.GalviTix.Connection reads and with the
 * result codes of com.GalviTix.model.Const, so that rankings, the multiplayer lobby and online
 * games can run.
 * Everything is kept in memory and lost when it stops: after a restart the app's stored user id
 * is unknown here until the user's name is changed (which registers it again).
 *
 * Run: java stubs/server/standin/GameServer.java [port]   (listens on 127.0.0.1, default 8080)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	/**
	 * Copied from com.GalviTix.model.SinglePlayer.EMPTY_USER: the name the app sends as the old name
	 * when it registers a new user.
	 */
	static final String EMPTY_USER = "#EMPTY_USER#";

	private static class User {
		int id;
		String name;
		String connected = "0";
		int played90, winB90, winL90, played75, winB75;
		Game game;
	}

	private static class Player {
		User user;
		String card;
		boolean left;
	}

	private static class Chat {
		int id;
		String name, msg, datetime;
	}

	private static class Game {
		int id, type, maxUsers, state;
		String name, passwd, template, timer, balls;
		List<Player> players = new ArrayList<Player>();
		/** Names of players who left during play and that the owner has not seen yet. */
		List<String> leftNames = new ArrayList<String>();
		List<Chat> chat = new ArrayList<Chat>();
	}

	private static class ScoreSP {
		int idUser, level, stage, difficulty, score, time;
		String userName;
	}

	private final HttpServer server;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
	private final List<ScoreSP> scores = new ArrayList<ScoreSP>();
	private int lastUser, lastGame, lastChat;

	private GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GameServer gameServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in game server on http://127.0.0.1:" + gameServer.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String script = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = new HashMap<String, String>();

		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');

			if (i > 0) {
				params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		String reply;

		try {
			reply = answer(script, params);
		}
		catch (NumberFormatException e) { //A number that is not one
			reply = reply("-1", "");
		}

		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);

		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String script, Map<String, String> p) {
		switch (script) {
		case "updateUserName.php": return updateUserName(p);
		case "updateUserConnected.php": return updateUserConnected(p);
		case "createGame.php": return createGame(p);
		case "getGames.php": return getGames(p);
		case "userJoinGame.php": return userJoinGame(p);
		case "refreshDataGame.php": return refreshDataGame(p);
		case "updateStateGame.php": return updateStateGame(p);
		case "exitGame.php": return exitGame(p);
		case "userExitGame.php": return userExitGame(p);
		case "updateUsersLeave.php": return updateUsersLeave(p);
		case "updateLineBingo.php": return updateLineBingo(p);
		case "userSendMsg.php": return userSendMsg(p);
		case "getScore.php": return getScore(p);
		case "updateScoreSP.php": return updateScoreSP(p);
		case "getScoreSP.php": return getScoreSP(p);
		default: return null;
		}
	}

	private String updateUserName(Map<String, String> p) {
		String name = value(p, "name");
		String newName = value(p, "newName");

		if (! valid(newName, false)) {
			return reply("-13", "");
		}

		User user = name.equals(EMPTY_USER) ? null : userNamed(name);
		User other = userNamed(newName);

		if (other != null && other != user) {
			return reply("-6", "");
		}

		// An unknown old name (this stand-in restarted) registers the user again.
		if (user == null) {
			user = new User();
			user.id = ++lastUser;
			users.put(user.id, user);
		}

		user.name = newName;

		return reply("0", node("id", user.id));
	}

	private String updateUserConnected(Map<String, String> p) {
		User user = users.get(number(p, "idUser"));

		if (user == null) {
			return reply("-1", "");
		}

		user.connected = value(p, "connected");

		return reply("0", "");
	}

	private String createGame(Map<String, String> p) {
		if (! p.containsKey("name") || ! p.containsKey("users") || ! p.containsKey("type") || ! p.containsKey("timer")) {
			return reply("-1", "");
		}

		String name = value(p, "name");

		if (! valid(name, true)) {
			return reply("-13", "");
		}

		for (Game game : games.values()) {
			if (game.state == 0 && game.name.equalsIgnoreCase(name)) {
				return reply("-10", "");
			}
		}

		Game game = new Game();
		game.maxUsers = number(p, "users");
		game.type = number(p, "type");
		game.id = ++lastGame;
		game.name = name;
		game.passwd = value(p, "passwd").trim();
		game.template = value(p, "template");
		game.timer = value(p, "timer");

		List<String> balls = new ArrayList<String>();

		for (int i = 1; i <= game.type; i++) {
			balls.add(String.valueOf(i));
		}

		Collections.shuffle(balls);
		game.balls = String.join(",", balls);
		games.put(game.id, game);

		return reply("0", node("id", game.id));
	}

	private String getGames(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		for (Game game : games.values()) {
			// passwd and type come as filter dialog positions: 1 with / 2 without, 1 = 75 / 2 = 90.
			if (game.state != 0
					|| (p.containsKey("name") && ! game.name.toLowerCase().contains(value(p, "name").toLowerCase()))
					|| (p.containsKey("passwd") && value(p, "passwd").equals("1") == game.passwd.isEmpty())
					|| (p.containsKey("type") && game.type != (value(p, "type").equals("1") ? 75 : 90))
					|| (p.containsKey("timer") && ! game.timer.equals(value(p, "timer")))) {
				continue;
			}

			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("name", game.name);
			row.put("passwd", game.passwd.isEmpty() ? "0" : "1");
			row.put("maxUsers", String.valueOf(game.maxUsers));
			row.put("type", String.valueOf(game.type));
			row.put("timer", game.timer);
			row.put("id", String.valueOf(game.id));
			rows.add(row);
		}

		return reply("0", records("game", rows, p));
	}

	private String userJoinGame(Map<String, String> p) {
		User user = users.get(number(p, "idUser"));

		if (user == null || ! p.containsKey("idGame") || ! p.containsKey("card")) {
			return reply("-1", "");
		}

		Game game = games.get(number(p, "idGame"));

		if (game == null || game.state != 0) {
			return reply("-7", "");
		}

		Player player = player(game, user);

		if (player == null && game.players.size() >= game.maxUsers) {
			return reply("-11", "");
		}

		if (! game.passwd.equals(value(p, "passwd").trim())) {
			return reply("-12", "");
		}

		if (player == null) {
			player = new Player();
			player.user = user;
			game.players.add(player);
		}

		player.card = value(p, "card");
		user.game = game;

		return reply("0", "");
	}

	private String refreshDataGame(Map<String, String> p) {
		Game game = games.get(number(p, "idGame"));

		if (game == null) {
			return reply("0", node("state", "-1"));
		}

		StringBuilder data = new StringBuilder(node("state", game.state));

		if (game.state == 0) {
			List<String> names = new ArrayList<String>();

			for (Player player : game.players) {
				names.add(player.user.name);
			}

			data.append("<game>").append(node("users", game.players.size() + "/" + game.maxUsers))
				.append(node("userNames", String.join(", ", names))).append("</game>");
		}
		else if (game.state == 4) {
			data.append("<game>").append(node("type", game.type)).append(node("timer", game.timer))
				.append(node("balls", game.balls)).append(node("template", game.template))
				.append(node("name", game.name)).append("</game>");

			for (Player player : game.players) {
				data.append("<cards>").append(node("name", player.user.name))
					.append(node("card", player.card)).append("</cards>");
			}
		}
		else if (game.state == 1 || game.state == 2) {
			if (! game.leftNames.isEmpty()) {
				int joined = 0;

				for (Player player : game.players) {
					joined += player.left ? 0 : 1;
				}

				data.append("<usersLeave>").append(node("joined", joined))
					.append(node("names", String.join(",", game.leftNames))).append("</usersLeave>");
			}

			int idChat = number(p, "idChat");

			for (Chat chat : game.chat) {
				if (chat.id > idChat) {
					data.append("<chat>").append(node("id", chat.id)).append(node("name", chat.name))
						.append(node("msg", chat.msg)).append(node("datetime", chat.datetime)).append("</chat>");
				}
			}
		}

		return reply("0", data.toString());
	}

	private String updateStateGame(Map<String, String> p) {
		Game game = games.get(number(p, "idGame"));

		if (game == null) {
			return reply("-7", "");
		}

		int state = number(p, "state");

		// The start counts one game played for each player.
		if (game.state == 0 && state == 4) {
			for (Player player : game.players) {
				if (game.type == 75) {
					player.user.played75++;
				}
				else {
					player.user.played90++;
				}
			}
		}

		game.state = state;

		return reply("0", "");
	}

	private String exitGame(Map<String, String> p) {
		Game game = games.get(number(p, "idGame"));

		if (game == null) {
			return reply("-7", "");
		}

		if (game.state != 3) {
			game.state = 5;
		}

		return reply("0", "");
	}

	private String userExitGame(Map<String, String> p) {
		Game game = games.get(number(p, "idGame"));

		if (game == null) {
			return reply("-7", "");
		}

		Player player = player(game, users.get(number(p, "idUser")));

		if (player != null && game.state == 0) {
			game.players.remove(player);
		}
		else if (player != null && ! player.left) {
			player.left = true;
			game.leftNames.add(player.user.name);
		}

		return reply("0", "");
	}

	private String updateUsersLeave(Map<String, String> p) {
		Game game = games.get(number(p, "idGame"));

		if (game == null) {
			return reply("-7", "");
		}

		game.leftNames.clear();

		return reply("0", "");
	}

	private String updateLineBingo(Map<String, String> p) {
		User user = users.get(number(p, "idUser"));
		String lineBingo = value(p, "LB");

		if (user == null || user.game == null || ! (lineBingo.equals("L") || lineBingo.equals("B"))) {
			return reply("-1", "");
		}

		// 75-ball games have no line.
		if (lineBingo.equals("L") && user.game.type == 90) {
			user.winL90++;
		}
		else if (lineBingo.equals("B")) {
			if (user.game.type == 75) {
				user.winB75++;
			}
			else {
				user.winB90++;
			}

			user.game.state = 3;
		}

		return reply("0", "");
	}

	private String userSendMsg(Map<String, String> p) {
		User user = users.get(number(p, "idUser"));

		if (user == null || value(p, "msg").trim().isEmpty()) {
			return reply("-1", "");
		}

		Game game = games.get(number(p, "idGame"));

		if (game == null) {
			return reply("-7", "");
		}

		Chat chat = new Chat();
		chat.id = ++lastChat;
		chat.name = user.name;
		chat.msg = value(p, "msg");
		chat.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		game.chat.add(chat);

		return reply("0", "");
	}

	/** The ranking's filter dialog sends the name part as "userName" on both tabs. */
	private String getScore(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		for (User user : users.values()) {
			if (p.containsKey("userName") && ! user.name.toLowerCase().contains(value(p, "userName").toLowerCase())) {
				continue;
			}

			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("name", user.name);
			row.put("played90", String.valueOf(user.played90));
			row.put("winB90", String.valueOf(user.winB90));
			row.put("winL90", String.valueOf(user.winL90));
			row.put("played75", String.valueOf(user.played75));
			row.put("winB75", String.valueOf(user.winB75));
			row.put("connected", user.connected);
			rows.add(row);
		}

		return reply("0", records("highScore", rows, p));
	}

	/** Like the app's own table, the best keeps the larger score and the larger time each. */
	private String updateScoreSP(Map<String, String> p) {
		int idUser = number(p, "idUser");
		int level = number(p, "level");
		int stage = number(p, "stage");
		int difficulty = number(p, "difficulty");
		int score = number(p, "score");
		int time = number(p, "time");
		ScoreSP best = null;

		for (ScoreSP stored : scores) {
			if (stored.idUser == idUser && stored.level == level && stored.stage == stage && stored.difficulty == difficulty) {
				best = stored;
			}
		}

		if (best == null) {
			best = new ScoreSP();
			best.idUser = idUser;
			best.level = level;
			best.stage = stage;
			best.difficulty = difficulty;
			best.score = Integer.MIN_VALUE;
			best.time = Integer.MIN_VALUE;
			scores.add(best);
		}

		best.userName = value(p, "userName");
		best.score = Math.max(best.score, score);
		best.time = Math.max(best.time, time);

		return reply("0", "");
	}

	/** level, stage and difficulty come as filter dialog positions, which are their values. */
	private String getScoreSP(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		for (ScoreSP score : scores) {
			User user = users.get(score.idUser);
			String name = user != null ? user.name : score.userName;

			if ((p.containsKey("userName") && ! name.toLowerCase().contains(value(p, "userName").toLowerCase()))
					|| (p.containsKey("level") && score.level != number(p, "level"))
					|| (p.containsKey("stage") && score.stage != number(p, "stage"))
					|| (p.containsKey("difficulty") && score.difficulty != number(p, "difficulty"))) {
				continue;
			}

			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("userName", name);
			row.put("level", String.valueOf(score.level));
			row.put("stage", String.valueOf(score.stage));
			row.put("difficulty", String.valueOf(score.difficulty));
			row.put("score", String.valueOf(score.score));
			row.put("time", String.valueOf(score.time));
			rows.add(row);
		}

		return reply("0", records("highScore", rows, p));
	}

	private User userNamed(String name) {
		for (User user : users.values()) {
			if (user.name.equalsIgnoreCase(name)) {
				return user;
			}
		}

		return null;
	}

	private static Player player(Game game, User user) {
		for (Player player : game.players) {
			if (player.user == user) {
				return player;
			}
		}

		return null;
	}

	/** Letters and digits (and spaces when allowed), at least one character. */
	private static boolean valid(String text, boolean spaces) {
		for (char c : text.toCharArray()) {
			if (! Character.isLetterOrDigit(c) && ! (spaces && c == ' ')) {
				return false;
			}
		}

		return ! text.isEmpty();
	}

	private static String value(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static int number(Map<String, String> p, String key) {
		return p.containsKey(key) ? Integer.parseInt(value(p, key).trim()) : 0;
	}

	/** Rows sorted by the column named in "order" (numbers as numbers), "asc" DESC reverses. */
	private static String records(String nodeName, List<Map<String, String>> rows, Map<String, String> p) {
		final String order = value(p, "order");

		if (! rows.isEmpty() && rows.get(0).containsKey(order)) {
			Comparator<Map<String, String>> comparator = new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					String x = a.get(order);
					String y = b.get(order);

					if (x.matches("-?\\d+") && y.matches("-?\\d+")) {
						return Long.compare(Long.parseLong(x), Long.parseLong(y));
					}

					return x.compareToIgnoreCase(y);
				}
			};

			rows.sort(value(p, "asc").equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
		}

		StringBuilder data = new StringBuilder();

		for (Map<String, String> row : rows) {
			data.append('<').append(nodeName).append('>');

			for (Map.Entry<String, String> field : row.entrySet()) {
				data.append(node(field.getKey(), field.getValue()));
			}

			data.append("</").append(nodeName).append('>');
		}

		return data.toString();
	}

	private static String node(String name, Object text) {
		String escaped = String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;")
			.replace(">", "&gt;").replace("\"", "&quot;");

		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	private static String reply(String code, String data) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><result>" + node("code", code)
			+ "<description></description></result>" + data + "</response>\n";
	}
}
