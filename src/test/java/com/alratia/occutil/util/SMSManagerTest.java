/*
 * Tests SMSManager's ini handling, connection check and bulk sending against a modem that appends
 * each sent message to the file named by SMS_MODEM_OUTBOX. The config is a seven-element list in a
 * fixed order: port, baud rate, four more numeric settings, then the csca string. The tests expect
 * getConfigFromIni to fix the ini file that later calls use, since setConfigToIni and getSMSState
 * take no path. Ini files are GBK.
 */
package com.alratia.occutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sending and reading SMS through the modem: SMSManager over SMSOperator and the modem stand-in (stubs/sms). */
public class SMSManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Taken from the environment once per test instance; outbox() returns "" until the file
	 * exists.
	 */
	private final File outbox = new File(System.getenv("SMS_MODEM_OUTBOX"));

	private String ini(String body) throws Exception {
		File f = folder.newFile("sms.ini");
		Files.write(f.toPath(), body.getBytes(Charset.forName("GBK")));
		return f.getPath();
	}

	private String outbox() throws Exception {
		return outbox.exists() ? new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void configDefaultsAreWrittenAndValuesReadBack() throws Exception {
		String path = new File(folder.getRoot(), "new.ini").getPath();
		// A missing ini is created with defaults: port 1, 115200 baud, 2, 8, 0, 0 and csca "card",
		// written as key=value; lines under [SMSConfig].
		assertEquals(Arrays.asList(1, 115200, 2, 8, 0, 0, "card"), SMSManager.getConfigFromIni(path));
		String written = new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("GBK"));
		assertTrue(written, written.startsWith("[SMSConfig]") && written.contains("portNum=1;") && written.contains("csca=card;"));

		String set = ini("[SMSConfig]\r\nportNum=3\r\nbaudRate=9600\r\ncsca=+8613800851500\r\n");
		assertEquals(Arrays.asList(3, 9600, 2, 8, 0, 0, "+8613800851500"), SMSManager.getConfigFromIni(set));
		new SMSManager().setConfigToIni(new ArrayList<Object>(Arrays.asList(4, 19200, 1, 7, 1, 2, "x")));
		// setConfigToIni writes to the ini that was read last, replacing the six numbers but
		// keeping the existing csca.
		assertEquals(Arrays.asList(4, 19200, 1, 7, 1, 2, "+8613800851500"), SMSManager.getConfigFromIni(set));
	}

	@Test
	public void connectAndTestMessage() throws Exception {
		SMSManager m = new SMSManager();
		List<Object> config = new ArrayList<Object>(Arrays.asList(1, 115200, 2, 8, 0, 0, "card"));
		assertTrue(m.initialConnect(config));
		assertTrue(m.testConnect(config, "13800000001"));
		assertTrue(outbox().contains("13800000001\t测试短信\n"));
		// A five-digit number fails the test send; port 0 fails both connect and test.
		assertFalse(m.testConnect(config, "12345"));
		config.set(0, 0);
		assertFalse(m.initialConnect(config));
		assertFalse(m.testConnect(config, "13800000001"));
	}

	@Test
	public void stateAndSendingFollowTheIni() throws Exception {
		SMSManager m = new SMSManager();
		// Port 0 gives state -1, and every number is returned unsent; timeBetweenTwoMessage sets
		// the gap between messages.
		SMSManager.getConfigFromIni(ini("[SMSConfig]\r\nportNum=0\r\ntimeBetweenTwoMessage=10\r\n"));
		assertEquals(-1, SMSManager.getSMSState());
		ArrayList<String> numbers = new ArrayList<String>(Arrays.asList("13800000002", "1380000", "13800000003"));
		assertEquals(numbers, m.sendMessage(numbers, "不会发出"));

		// The old file is deleted because newFile refuses a name that already exists.
		new File(folder.getRoot(), "sms.ini").delete();
		SMSManager.getConfigFromIni(ini("[SMSConfig]\r\nportNum=2\r\ntimeBetweenTwoMessage=10\r\n"));
		assertEquals(0, SMSManager.getSMSState());
		// With port 2 the seven-digit number is the only failure, and both valid numbers appear in
		// the outbox.
		assertEquals(Arrays.asList("1380000"), m.sendMessage(numbers, "开会通知"));
		String sent = outbox();
		assertTrue(sent.contains("13800000002\t开会通知\n") && sent.contains("13800000003\t开会通知\n"));
		assertFalse(sent.contains("13800000002\t不会发出"));
		// With the interrupt flag set before sending, the valid number after the bad one is
		// returned unsent as well, and the flag is still set afterwards.
		Thread.currentThread().interrupt();
		assertEquals(Arrays.asList("1380000", "13800000003"), m.sendMessage(numbers, "中断"));
		assertTrue(Thread.interrupted());
		ArrayList<String> empty = new ArrayList<String>();
		// An empty list is returned as the same object.
		assertSame(empty, m.sendMessage(empty, "x"));
	}
}
