/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it after. The server
 * stores the body of the latest request in received and answers any path with a fixed JSON success
 * body. The test uploads a file through Connection and checks that Error stayed clear and that the
 * body carried both the file name and its contents.
 */
package solralin.android.connection;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solralin.android.common.Error;

/** Uploads to a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String received = "";

	@Before
	public void setUp() throws Exception {
		Error.setError(Error.SUCCESSFUL);
		// Port 0 lets the system choose a free port, which is read back later through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole request body is read before replying, so received holds the complete
			// upload.
			exchange.getRequestBody().transferTo(body);
			received = body.toString("UTF-8");
			byte[] bytes = "{\"result\":\"0\",\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
			// The exact length is sent with the headers, so the client knows where the JSON body
			// ends.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once and frees its port for the next test.
		server.stop(0);
	}

	@Test
	public void uploadsAFileWithNoParameters() throws Exception {
		File file = folder.newFile("card.txt");
		Files.write(file.toPath(), "B1 I16 N31".getBytes(StandardCharsets.UTF_8));
		// null is passed as the parameters, so only the file part is sent.
		new Connection().uploadFileAndData("http://127.0.0.1:" + server.getAddress().getPort() + "/upload.php", file.getAbsolutePath(), null);
		assertFalse(Error.isError());
		// The multipart part header carries the file's name as it was on disk.
		assertTrue(received.contains("filename=\"card.txt\""));
		assertTrue(received.contains("B1 I16 N31"));
	}
}
