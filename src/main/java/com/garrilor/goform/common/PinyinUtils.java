/*
 * Builds an initials string: for each character that has a pinyin reading, it appends the first
 * letter of its first reading. Other characters and null input add nothing.
 */
package com.garrilor.goform.common;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtils {
	static StringBuffer sBuffer = new StringBuffer();
	
	public static String toPinYin(String string) {
		sBuffer.setLength(0);
		char[] chars = (string == null ? "" : string).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(chars[i]);
			if (readings != null) {
				String pinyin = readings[0];
				sBuffer.append(pinyin.subSequence(0, 1));
			}
		}
		return sBuffer.toString();
	}
	
}
