/*
 * Runs Connection against an HttpServer on a free loopback port whose one handler records each
 * request in request and answers with the current status and reply. setUp points the host
 * preference at that port, so every Connection a test builds reaches it, and tests change reply
 * and status between calls to shape the answer. One test checks the request line and how
 * getDataNode reads nodes. The other checks that a status 500, an unparsable body and a closed
 * port each become a message and leave Error cleared, so a later call works.
 */
package com.GalviTix;

import static org.junit.Assert.*;

import android.app.Application;

import com.GalviTix.model.Const;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solralin.android.common.Error;
import solralin.android.common.Preferences;

/** Connection against a small HTTP server on 127.0.0.1: the request, the reply and its errors. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	private HttpServer server;
	private Application app;
	/**
	 * The handler reads status and reply on every exchange, so a test sets them before it calls.
	 */
	private int status = 200;
	private String reply = "";
	/**
	 * Holds "METHOD path decoded-body" of the last exchange, for example "POST /getGames.php
	 * name=Ana María&x".
	 */
	private String request = "";

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// The whole body is URL-decoded, so the encoded & inside the value "Ana María&x" comes
			// back as a plain & and the assertion compares readable text.
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			// The length is counted in UTF-8 bytes, not characters: "ñu" is 2 characters but 3
			// bytes.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Connection reads the host preference in its constructor, so setting it once here reaches
		// every call of the test.
		setHost(server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void setHost(int port) {
		Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, "http://127.0.0.1:" + port + "/");
	}

	private Connection call(String script, String param) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", param);
		return new Connection(app, script, params);
	}

	@Test
	public void postsToTheHostAndReadsTheNodes() {
		reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
				+ "<result><code>0</code><description></description></result><id>12</id><state>4</state>"
				+ "<game><name>A &amp; B</name><passwd>1</passwd></game><game><name>ñu</name></game></response>";
		Connection conn = call("getGames.php", "Ana María&x");
		assertEquals("POST /getGames.php name=Ana María&x", request);
		assertEquals("", conn.getMsgError());
		// An empty description element gives "", the same as a missing one.
		assertArrayEquals(new String[] {"0", ""}, conn.getDataNode("result", new String[] {"code", "description"}).get(0));
		// id has no child named id, so its own text is taken because the node name equals the
		// field.
		assertArrayEquals(new String[] {"12"}, conn.getDataNode("id", new String[] {"id"}).get(0));
		assertArrayEquals(new String[] {"4"}, conn.getDataNode("state", new String[] {"state"}).get(0));
		List<String[]> games = conn.getDataNode("game", new String[] {"name", "passwd"});
		assertEquals(2, games.size());
		assertArrayEquals(new String[] {"A & B", "1"}, games.get(0));
		// The second game has no passwd element, so that field is "".
		assertArrayEquals(new String[] {"ñu", ""}, games.get(1));
		// A name with no element gives an empty list, not null.
		assertTrue(conn.getDataNode("chat", new String[] {"id"}).isEmpty());

		// A result code the server sends for an error is a readable reply, not a connection error.
		reply = "<response><result><code>-14</code><description>Closed today</description></result></response>";
		conn = call("createGame.php", "x");
		assertEquals("", conn.getMsgError());
		assertArrayEquals(new String[] {"-14", "Closed today"}, conn.getDataNode("result", new String[] {"code", "description"}).get(0));
	}

	@Test
	public void failuresBecomeMessagesAndDoNotStaySet() throws Exception {
		// The same message is expected for a status 500 and for a refused connection.
		String noServer = app.getString(R.string.error_conn_server);

		status = 500;
		reply = "<response/>";
		Connection conn = call("getGames.php", "x");
		assertEquals(noServer, conn.getMsgError());
		// After a failed call no document is kept, so even the root name gives an empty list.
		assertTrue(conn.getDataNode("response", new String[] {"response"}).isEmpty());
		// Connection must reset the shared Error after copying its message, or this would be true.
		assertFalse(Error.isError());

		status = 200;
		// Status 200 but the tags do not close in order, so parsing fails and the format message
		// is shown.
		reply = "<html><body>Not found</html>";
		conn = call("getGames.php", "x");
		assertEquals(app.getString(R.string.error_io_format), conn.getMsgError());
		assertFalse(Error.isError());

		int closedPort;
		// The socket is closed when the try ends, leaving a port that was free and now has no
		// listener, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		setHost(closedPort);
		assertEquals(noServer, call("getGames.php", "x").getMsgError());
		assertFalse(Error.isError());

		// The next call works again once the host answers.
		setHost(server.getAddress().getPort());
		// After three failures in a row the next call still reads its reply.
		reply = "<response><id>3</id></response>";
		conn = call("createGame.php", "x");
		assertEquals("", conn.getMsgError());
		assertEquals("3", conn.getDataNode("id", new String[] {"id"}).get(0)[0]);
	}
}
