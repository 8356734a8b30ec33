/*
 * Walks the trimmed input one code point at a time and appends either an entity or the character
 * itself. Null input gives an empty string, and the context argument is not read.
 */
package com.hx.wwy.util;

import android.content.Context;

/**
 * 过滤用户输入中的特殊字符：内容会显示在网页中，html的特殊字符转为实体，
 * 表情等基本平面以外的字符转为数字实体，去掉换行、制表以外的控制字符，首尾空白去掉
 */
public class ContentFilter {

	/**
	 * @param text 输入的内容
	 * @param context 调用的界面
	 */
	public static String filter(CharSequence text, Context context) {
		if (text == null) {
			return "";
		}
		String str = text.toString().trim();
		StringBuilder sb = new StringBuilder();
		// Stepping by charCount keeps a surrogate pair together, so U+1F600 becomes &#x1f600;
		// rather than two separate halves.
		for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i))) {
			int c = str.codePointAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				if (Character.isSupplementaryCodePoint(c)) {
					sb.append("&#x").append(Integer.toHexString(c)).append(';');
				} else if (!Character.isISOControl(c) || c == '\n' || c == '\t') {
					sb.append((char) c);
				}
			}
		}
		return sb.toString();
	}
}
