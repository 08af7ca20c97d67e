/*
 * Runs a loopback HttpServer with five paths: a redirect, an HTML page echoing the request's
 * User-Agent, Cookie and Referer headers into tagged paragraphs, a 404 page, a path that stalls
 * three seconds, and a 2.5 MB PNG. Each test builds connections through HttpConnectionFactory or
 * JsHttpConnection and executes them. It then checks the parsed jsoup Document, the final response
 * URL, error and timeout handling, and the raw body stream. setUp starts a server on a fresh port
 * for every test, and tearDown stops it with no delay.
 */
package org.jalvovia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fennevio.apps.metawidget.utils.download.JsHttpConnection;

import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import tiny.lib.download.stream.DownloadInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionFactoryTest {

	private HttpServer server;
	private String base;
	/**
	 * Far larger than the 8192-byte copy buffer, so the stream read at the end takes hundreds of
	 * passes.
	 */
	private final byte[] image = new byte[2500000];

	@Before
	public void setUp() throws IOException {
		// The i*7 pattern, cut to a byte, is not uniform, so a dropped, repeated or shifted chunk
		// makes assertArrayEquals fail.
		for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The Location is relative, so the client must resolve it against /old to reach /dir/page.
		server.createContext("/old", ex -> { ex.getResponseHeaders().add("Location", "/dir/page"); send(ex, 302, "text/html", new byte[0]); });
		server.createContext("/dir/page", ex -> send(ex, 200, "text/html", ("<html><body><p id=ua>" + ex.getRequestHeaders().getFirst("User-Agent")
				+ "</p><p id=ck>" + ex.getRequestHeaders().getFirst("Cookie") + "</p><p id=ref>" + ex.getRequestHeaders().getFirst("Referer")
				+ "</p><a href='next.html'>n</a></body></html>").getBytes("UTF-8")));
		server.createContext("/gone", ex -> send(ex, 404, "text/html", "<p>gone</p>".getBytes("UTF-8")));
		server.createContext("/slow", ex -> { try { Thread.sleep(3000); } catch (InterruptedException e) { } send(ex, 200, "text/html", new byte[0]); });
		server.createContext("/pic.png", ex -> send(ex, 200, "image/png", image));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		// HttpServer reads -1 as no body and 0 as chunked transfer, so an empty body must be sent
		// as -1.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	@Test
	public void connectFetchesAndParsesWithTheFinalUrlAsBase() throws IOException {
		HttpConnection con = HttpConnectionFactory.connect(base + "/old").userAgent("MetaUA/1").referrer("http://ref.test/")
				.followRedirects(true).ignoreHttpErrors(true).ignoreContentType(true).setTimeout(5000).cookie("sid", "42");
		Document doc = con.execute();
		// The base URI is the URL after the redirect, which is why the relative next.html resolves
		// under /dir/ in the last assertion.
		assertEquals(base + "/dir/page", doc.baseUri());
		assertEquals(base + "/dir/page", con.response().getUrl().toString());
		assertEquals("MetaUA/1", doc.body().select("#ua").text());
		assertEquals("sid=42", doc.body().select("#ck").text());
		assertEquals("http://ref.test/", doc.body().select("#ref").text());
		assertEquals(base + "/dir/next.html", doc.body().select("a").first().absUrl("href"));
	}

	@Test
	public void errorStatusTimeoutAndRawBody() throws IOException {
		// With ignoreHttpErrors the 404 body is still parsed and returned; without it the same
		// request must throw IOException.
		assertEquals("gone", HttpConnectionFactory.connect(base + "/gone").ignoreHttpErrors(true).execute().body().text());
		try {
			HttpConnectionFactory.connect(base + "/gone").execute();
			fail("404 accepted");
		} catch (IOException expected) {
		}
		// The 500 ms timeout has to fire well before the three-second stall; the 2500 ms bound
		// leaves slack but fails if the client waited for the response.
		long start = System.currentTimeMillis();
		try {
			HttpConnectionFactory.connect(base + "/slow").setTimeout(500).execute();
			fail("no timeout");
		} catch (IOException expected) {
			assertEquals(true, System.currentTimeMillis() - start < 2500);
		}
		// as JsConnectionClient.openStream reads an image
		HttpConnection con = JsHttpConnection.connect(base + "/pic.png").ignoreContentType(true).method(HttpConnection.Method.GET);
		con.executeForResponse();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The body is copied in 8192-byte chunks until read stops returning bytes, and must match
		// the served array byte for byte.
		try (InputStream in = new DownloadInputStream(((JsHttpConnection.Response) con.response()).getBodyStream())) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		}
		assertArrayEquals(image, out.toByteArray());
	}
}
