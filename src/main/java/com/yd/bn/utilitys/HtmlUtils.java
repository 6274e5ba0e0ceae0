/*
 * Turns an HTML fragment into plain text with regular expressions, then decodes a few entities.
 * &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
 */
package com.yd.bn.utilitys;

/** Plain text from an HTML fragment. */
public class HtmlUtils {

    //去掉 script/style 块和所有标签，还原常见实体，去掉首尾空白；null 得 ""
    public static String html2Str(String html) {
        if (html == null) return "";
        String s = html.replaceAll("(?is)<script[^>]*>.*?</script>", "")
                .replaceAll("(?is)<style[^>]*>.*?</style>", "")
                .replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("(?s)<[^>]*>", "");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return s.trim();
    }
}
