package com.qihoo.gamecenter.sdk.social.plugin.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 文字转拼音：每种读法一个字符串，音节以空格分隔；非汉字的连续部分原样作为一段
 */
public class PinyinConverter {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
	}

	public static List<String> toPinyinList(String text) {
		List<String> readings = new ArrayList<String>();
		readings.add("");
		StringBuilder other = new StringBuilder();
		for (char c : (text + " ").toCharArray()) {
			String[] syllables = syllablesOf(c);
			if (syllables == null && !Character.isWhitespace(c)) {
				other.append(Character.toLowerCase(c));
				continue;
			}
			if (other.length() > 0) {
				readings = append(readings, new String[] {other.toString()});
				other.setLength(0);
			}
			if (syllables != null) {
				readings = append(readings, syllables);
			}
		}
		return readings.get(0).isEmpty() ? new ArrayList<String>() : readings;
	}

	/** 汉字的各个读音，其他字符为 null */
	private static String[] syllablesOf(char c) {
		try {
			String[] syllables = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return syllables == null || syllables.length == 0 ? null : syllables;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static List<String> append(List<String> readings, String[] syllables) {
		Set<String> result = new LinkedHashSet<String>();
		for (String reading : readings) {
			for (String syllable : syllables) {
				result.add(reading.isEmpty() ? syllable : reading + " " + syllable);
			}
		}
		return new ArrayList<String>(result);
	}
}
