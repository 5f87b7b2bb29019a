/*
 * Fixes StringUtils' handling of server fields with examples. Numbers come from trimmed text, and
 * anything else gives 0. The text "null" reads as empty. Image fields give the first URL of a
 * comma list, or the non-empty parts as an array (null when empty). Passwords follow a legality
 * rule.
 */
package cn.com.zalrilia.lvpai.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.com.zalrilia.lvpai.AppRunner;

/** The parsing rules that every screen applies to the server's fields (api.md §1.5). */
@RunWith(AppRunner.class)
public class StringUtilsTest {
	@Test
	public void numbersFromServerFields() {
		assertEquals(12, StringUtils.toInt(" 12 "));
		// No rounding: "1.5" is not an integer, so it gives 0.
		assertEquals(0, StringUtils.toInt("1.5"));
		assertEquals(0, StringUtils.toInt(null));
		assertEquals("", StringUtils.toString("null"));
	}

	@Test
	public void imageListsFromCsv() {
		assertEquals("a.jpg", StringUtils.getImgUrl("a.jpg,b.jpg"));
		assertEquals("a.jpg", StringUtils.getImgUrl("a.jpg"));
		assertArrayEquals(new String[]{"a", "b"}, StringUtils.getImgUrlArr(",a,b,"));
		assertNull(StringUtils.getImgUrlArr(""));
	}

	@Test
	public void passwordRule() {
		assertTrue(StringUtils.isLegal("abc123"));
		assertFalse(StringUtils.isLegal("abc"));
		// Six characters that are not letters or digits fail, so the rule is more than length.
		assertFalse(StringUtils.isLegal("密码密码密码"));
	}
}
