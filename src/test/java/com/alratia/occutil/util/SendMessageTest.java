/*
 * Checks that both SMS senders refuse to send until they are given every value, then write each
 * message through APIClient into the outbox file, and refuse again after release. One shared
 * routine runs the same steps on each sender. The tag keeps the two senders' lines apart in the
 * one file, which is appended to and never cleared.
 */
package com.alratia.occutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** Sending SMS through the gateway: SendMessage and SendMessageMAS over APIClient and the gateway stand-in. */
public class SendMessageTest {
	private static String outbox() throws Exception {
		File f = new File(System.getenv("SMS_GATEWAY_OUTBOX"));
		// A missing outbox reads as empty, so the contains checks below then fail.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** initVariable of either sender, which share no type for it. */
	private interface Init {
		void values(String serverIP, String loginName, String loginPWD, String apiCode, String dbName);
	}

	private static void sendsThroughTheGateway(SendMessageInterface s, Init init, String tag) throws Exception {
		assertEquals(SendMessageInterface.IMAPI_INIT_ERR, s.sendOneMessageToOneMobile("13800000010", tag));
		// The blank password should fail, as APIClient.init fails on any blank value.
		init.values("127.0.0.1", "user", "", "api", "mas");
		assertEquals(SendMessageInterface.IMAPI_INIT_ERR, s.initServer());
		init.values("127.0.0.1", "user", "pwd", "api", "mas");
		assertEquals(0, s.initServer());
		assertEquals(0, s.sendOneMessageToOneMobile("13800000010", tag + "一"));
		assertEquals(0, s.sendOneMessageToManyMobile(Arrays.asList("13800000011", "13800000012"), tag + "二"));
		// Only this send carries a time. The plain sends leave the time column empty, hence the
		// double tab expected above.
		assertEquals(0, s.sendOneMessageToManyMobileOnTime(Arrays.asList("13800000013"), tag + "三", new Date(0)));
		String out = outbox();
		assertTrue(out.contains("13800000010\t\t" + tag + "一"));
		assertTrue(out.contains("13800000012\t\t" + tag + "二"));
		// The same pattern and zone format the epoch here, so the check holds in any time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(0));
		assertTrue(out.contains("13800000013\t" + time + "\t" + tag + "三"));
		s.release();
		assertEquals(SendMessageInterface.IMAPI_INIT_ERR, s.sendOneMessageToOneMobile("13800000010", tag));
	}

	@Test
	public void sendMessage() throws Exception {
		sendsThroughTheGateway(SendMessage.getInstance(), SendMessage.getInstance()::initVariable, "SM");
	}

	@Test
	public void sendMessageMAS() throws Exception {
		sendsThroughTheGateway(SendMessageMAS.getInstance(), SendMessageMAS.getInstance()::initVariable, "MAS");
	}
}
