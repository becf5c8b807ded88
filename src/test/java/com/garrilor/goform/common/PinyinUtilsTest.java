/*
 * Checks that toPinYin keeps one lowercase initial per Chinese character, drops other characters
 * and maps null to empty.
 */
package com.garrilor.goform.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilsTest {

	@Test
	public void keepsTheFirstLetterOfEachChineseCharacterOnly() {
		assertEquals("bj", PinyinUtils.toPinYin("北京"));
		assertEquals("sh", PinyinUtils.toPinYin("上海A1"));
		assertEquals("", PinyinUtils.toPinYin(null));
	}
}
