/*
 * Checks HCKeyUtil key generation and the encrypt/deciphering round trip for both key kinds, then
 * the WebBase64 encoder. A key is eight characters: 0, a kind digit of 1 or 2, then six distinct
 * digits from 1 to 8.
 */
package com.alratia.occutil.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Keys and encodings: HCKeyUtil keys, encrypt and decipher for both key kinds (through DesUtil), WebBase64. */
public class SecurityTest {

	@Test
	public void keysHaveAKindAndSixDifferentDigits() {
		Set<String> kinds = new HashSet<String>();
		// Two hundred random draws make it very likely that both kinds appear, which the final
		// count of 2 depends on.
		for (int i = 0; i < 200; i++) {
			String key = HCKeyUtil.getKeyt();
			assertTrue(key, key.matches("0[12][1-8]{6}"));
			Set<Character> digits = new HashSet<Character>();
			for (char c : key.substring(2).toCharArray()) {
				digits.add(c);
			}
			assertEquals(key, 6, digits.size());
			kinds.add(key.substring(0, 2));
		}
		assertEquals(2, kinds.size());
	}

	@Test
	public void encryptThenDecipherGivesTheContentBack() {
		// Keys of kind 01 and kind 02 must each round-trip ASCII, Chinese and one-character
		// content.
		for (String key : new String[] { "01234567", "01876543", "02123456", "02345678" }) {
			for (String content : new String[] { "licence-2024-ABC", "学校编号：520102", "x" }) {
				String secret = HCKeyUtil.encrypt(content, key);
				assertEquals(key + " " + content, content, HCKeyUtil.deciphering(secret, key));
			}
		}
		assertNotEquals("学校编号：520102", HCKeyUtil.encrypt("学校编号：520102", "01234567"));
		assertEquals("", HCKeyUtil.encrypt("", "01234567"));
		// Kind 03 is neither accepted kind and gives an empty string, as empty content does.
		assertEquals("", HCKeyUtil.encrypt("abc", "03123456"));
		// exchangeChar swaps the characters at positions 3 and 4, counting from 1, so "abdc"
		// becomes "abcd".
		assertEquals("abcd", HCKeyUtil.exchangeChar("abdc", 3, 4));
	}

	@Test
	public void webBase64RoundTrip() {
		// The 80 extra characters make the encoded text long enough to be wrapped, which the
		// newline in the pattern allows.
		String text = "社会管理平台 WebBase64 ✓ " + "长".repeat(80);
		String encoded = WebBase64.encode(text);
		assertTrue(encoded.matches("[A-Za-z0-9+/=\\n]+"));
		assertEquals(text, WebBase64.decode(encoded));
		assertEquals("5L2g5aW9", WebBase64.encode("你好"));
		assertNull(WebBase64.encode(null));
		assertNull(WebBase64.decode(null));
	}
}
