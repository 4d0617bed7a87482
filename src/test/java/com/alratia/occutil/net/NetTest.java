/*
 * Tests HTTPUtil.doPost against a JDK HttpServer on an ephemeral loopback port, and MACAddress
 * against the card files under /sys/class/net. The echo handler stores the request's content type
 * and raw body in a shared array that the assertions read after doPost returns. The MAC test
 * builds its expected set from the same kernel files, so it needs Linux.
 */
package com.alratia.occutil.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Test;

/** Network helpers: HTTPUtil.doPost against a local server, MACAddress against /sys/class/net. */
public class NetTest {

	@Test
	public void doPostSendsTheFormInTheGivenCharset() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] received = new String[2];
		server.createContext("/echo", ex -> {
			received[0] = ex.getRequestHeaders().getFirst("Content-Type");
			// Decoding as ISO-8859-1 maps each byte to one char, leaving the percent-encoding
			// intact for URLDecoder to decode as UTF-8.
			received[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] reply = "好的".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			Map<String, String> params = new HashMap<String, String>();
			// The map sets the content charset; the decoded body shows the form was sent in UTF-8,
			// with the pairs in array order.
			params.put("http.protocol.content-charset", "UTF-8");
			NameValuePair[] form = { new NameValuePair("name", "张三"), new NameValuePair("id", "7") };
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			assertEquals("好的", HTTPUtil.doPost(url, params, form, 3000));
			assertTrue(received[0], received[0].startsWith("application/x-www-form-urlencoded"));
			assertEquals("name=张三&id=7", URLDecoder.decode(received[1], "UTF-8"));
		} finally {
			server.stop(0);
		}
		// A socket bound to port 0 and closed again yields a port that was just free. Posting
		// there fails to connect, and doPost turns that into an empty string within the one-second
		// timeout.
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		assertEquals("", HTTPUtil.doPost("http://127.0.0.1:" + dead + "/echo", null, new NameValuePair[0], 1000));
	}

	@Test
	public void macAddressesOfEthAndNetCards() throws Exception {
		Set<String> expected = new HashSet<String>();
		File[] cards = new File("/sys/class/net").listFiles();
		// A null listing becomes an empty array, so the expected set is then empty.
		for (File card : cards == null ? new File[0] : cards) {
			String name = card.getName();
			File address = new File(card, "address");
			// Only eth and net cards that the JVM also reports are expected. Addresses are
			// upper-cased with dashes, so 02:42:ac:11:00:02 becomes 02-42-AC-11-00-02.
			if ((name.startsWith("eth") || name.startsWith("net")) && address.isFile() && NetworkInterface.getByName(name) != null) {
				expected.add(new String(Files.readAllBytes(address.toPath())).trim().toUpperCase().replace(':', '-'));
			}
		}
		Object[] macs = MACAddress.getMacs();
		assertEquals(expected, new HashSet<Object>(Arrays.asList(macs)));
		for (Object mac : macs) {
			assertTrue(mac.toString(), mac.toString().matches("([0-9A-F]{2}-){5}[0-9A-F]{2}"));
		}
		// getMac is expected to return the last entry of getMacs, or null when there are none.
		assertEquals(macs.length == 0 ? null : macs[macs.length - 1], MACAddress.getMac());
	}
}
