package com.yd.bn.db_helpers;

import com.yd.bn.my_center.MainAct_center2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** multipart/form-data upload of one file; returns the server's reply or an error JSON. */
public class UploadUtil {

    public static String uploadFile(File file, String url) {
        return uploadFile_canshu(file, url, "file");
    }

    //文件放在 fieldName 字段里上传
    public static String uploadFile_canshu(File file, String url, String fieldName) {
        String boundary = "----bn" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return db_post_helper.errorJson("HTTP " + code);
            }
            return db_post_helper.readAll(conn.getInputStream());
        } catch (Exception e) {
            MainAct_center2.logout("上传文件出错 " + url + " " + e);
            return db_post_helper.errorJson(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
