package com.meltara.app.morning.util.playsound;

public class NumberUtil {
	static char[] numArray = { '零', '一', '二', '三', '四', '五', '六', '七', '八', '九' };
	static String[] units = { "", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿",
			"百亿", "千亿", "万亿" };

	/**
	 * Reads an int digit by digit in Chinese, with the unit taken from the digit's place within its
	 * group of four, and 万 or 亿 closing each nonzero group. A run of zeros is spoken as one 零, and
	 * trailing zeros are not spoken: 1005 gives 一千零五, 123456 gives 一十二万三千四百五十六, and 0
	 * gives 零.
	 */
	public static String foematBig(int num) {
		char[] val = String.valueOf(num).toCharArray();
		int len = val.length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			String m = val[i] + "";
			int n = Integer.valueOf(m);
			boolean isZero = n == 0 ? true : false;
			int p = (len - 1) - i;
			String unit = units[p % 4];
			String group = (p > 0 && p % 4 == 0 && !isAllZero(val, i + 1, Math.max(0, i - 3))) ? units[p] : "";
			if (isZero) {
				sb.append(group);
				if (i <= 0 || '0' != val[i - 1]) {
					if (!isAllZero(val, len, i)) {
						sb.append(numArray[n]);
					}
				}
			} else {
				// In a two-digit number a leading 1 is dropped: 10 gives 十, 15 gives 十五.
				if ((len == 2 && i == 0 && n == 1)) {
					// 删除生成10这种情况的一
				} else {
					sb.append(numArray[n]);
				}
				sb.append(unit).append(group);
			}
		}
		if (sb.toString().equals("")) {
			sb.append(numArray[0]);
		}
		return sb.toString();
	}

	private static boolean isAllZero(char[] val, int len, int i) {
		boolean isAllZero = true;
		for (int j = i; j < len; j++) {
			if (val[j] != '0') {
				isAllZero = false;
			}
		}
		return isAllZero;
	}

	/**
	 * Keeps at most the first two digits, so "567" reads 五六.
	 */
	public static String formatSmall(String decimal) {
		int index = 2;
		if (decimal.length() < 2) {
			index = decimal.length();
		}
		String val = decimal.substring(0, index);
		char[] vals = val.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < index; i++) {
			int n = Integer.valueOf(String.valueOf(vals[i]));
			sb.append(numArray[n]);
		}
		return sb.toString();
	}

	/**
	 * The '.' is kept as a character so the player can map it to its point clip: "12.5" gives
	 * 十二.五.
	 */
	public static String formatDecimal(String num) {
		int decimalLength = num.indexOf(".");
		String val;
		if (decimalLength == -1) {
			val = foematBig(Integer.valueOf(num));
		} else {
			int big = Integer.valueOf(num.substring(0, decimalLength));
			String small = num.substring(decimalLength+1);
			val = foematBig(big) + "." + formatSmall(small);
		}
		return val;
	}

}
