/*
 * Cleans typed text, extracts the text between two markers and tests for plain digit strings; each
 * helper turns null input into an empty or false result.
 */
package com.yd.bn.utilitys;

/** Small string helpers for user input and text between markers. */
public class StrUtil {

    //去掉换行、控制字符和 ' " \ < >，去掉首尾空白，最长 maxLen 个字符；null 得到 ""
    public static String input_filter(String str, int maxLen) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // isISOControl also covers \n, \r and \t. For example, "  a<b>\n " loses <, > and \n
            // here, and the trim below leaves "ab".
            if (Character.isISOControl(c) || "'\"\\<>".indexOf(c) >= 0) continue;
            sb.append(c);
        }
        String out = sb.toString().trim();
        if (out.length() > maxLen) {
            out = out.substring(0, maxLen);
        }
        return out;
    }

    //取 start 与其后第一个 end 之间的文字，找不到返回 ""
    public static String get_between(String str, String start, String end) {
        if (str == null) return "";
        int s = str.indexOf(start);
        if (s == -1) return "";
        // The end marker is searched for only after the start marker, so get_between("a[x]b[y]",
        // "[", "]") gives "x".
        s += start.length();
        int e = str.indexOf(end, s);
        if (e == -1) return "";
        return str.substring(s, e);
    }

    //非空且只含数字 0-9
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) return false;
        for (int i = 0; i < str.length(); i++) {
            // Only ASCII 0-9 pass, so a sign, a decimal point or a full-width digit makes the
            // result false.
            if (str.charAt(i) < '0' || str.charAt(i) > '9') return false;
        }
        return true;
    }
}
