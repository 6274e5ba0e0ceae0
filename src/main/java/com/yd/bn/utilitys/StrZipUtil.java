/*
 * Packs text as the Base64 of its UTF-8 gzip bytes and unpacks it again, so compressed and plain
 * bodies can be read through the same call. When compress fails it hands back the input unchanged,
 * and uncompress returns text it cannot recognise as its own output unchanged.
 */
package com.yd.bn.utilitys;

import android.util.Base64;

import com.yd.bn.my_center.MainAct_center2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Text-safe compression of note bodies: gzip, then Base64 without line breaks. */
public class StrZipUtil {

    //null 或 "" 原样返回（null 得 ""）
    public static String compress(String str) {
        if (str == null || str.length() == 0) return "";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(str.getBytes(StandardCharsets.UTF_8));
            // close writes the gzip trailer. The bytes are taken only after it, or the output
            // would be cut short.
            gz.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            MainAct_center2.logout("压缩出错" + e);
            return str;
        }
    }

    //不是压缩文本（如未压缩保存的 HTML）时原样返回
    public static String uncompress(String str) {
        if (str == null || str.length() == 0) return "";
        try {
            byte[] data = Base64.decode(str, Base64.NO_WRAP);
            // 0x1f 0x8b is the gzip header. Text that decodes as Base64 but lacks it is returned
            // as it was, and text that is not Base64 at all, such as HTML, ends in the catch
            // below.
            if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) return str;
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = gz.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            gz.close();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return str;
        }
    }
}
