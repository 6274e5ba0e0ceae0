/*
 * Downloads a URL into dir/fileName on the calling thread and reports the outcome through its
 * return value, logging each failure through MainAct_center2.logout. The response code is checked
 * before any file is opened, so a non-2xx answer creates nothing on disk. A failure while copying
 * deletes the partly written file, and any connection that was opened is disconnected in the
 * finally block.
 */
package com.yd.bn.utilitys;

import com.yd.bn.my_center.MainAct_center2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking file download over HTTP; call it off the UI thread. */
public class HttpDownloader {

    //下载到 dir/fileName，成功返回该文件，失败返回 null 且不留下文件
    public static File getDownloadFile2Cache(String url, String fileName, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // getResponseCode connects and sends the request. Only 2xx counts as success, so a 404
            // error page is never written out as the file.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                MainAct_center2.logout("下载失败 HTTP " + code + " " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            MainAct_center2.logout("下载出错" + e);
            file.delete();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
