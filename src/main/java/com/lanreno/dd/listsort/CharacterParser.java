/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j so city names can be sorted by
 * their first letter. The output format is set once in the constructor and reused for every
 * character of every call.
 */
package com.lanreno.dd.listsort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（交给pinyin4j），用于城市列表按首字母排序
 */
public class CharacterParser {
	/**
	 * Shared by all calls, so one parser is set up once and reused instead of rebuilding the
	 * format per character.
	 */
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** 整个词组的拼音，非汉字原样保留 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// Leading and trailing blanks are dropped first; a null chs throws NullPointerException
		// here.
		for (char c : chs.trim().toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (py != null && py.length > 0) {
				// A character with several readings contributes only its first one, for example
				// "北京A" gives "beijingA".
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
