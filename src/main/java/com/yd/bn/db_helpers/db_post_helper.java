package com.yd.bn.db_helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yd.bn.my_center.MainAct_center2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Plain JSON requests to the app's server; the base URL comes from the system property bn.server. */
public class db_post_helper {
    //服务器地址，以 / 结尾
    public static String BASE = withSlash(System.getProperty("bn.server", "http://api.memonotes.example/"));

    //最近一次请求的返回内容；失败或回复没有 msg 时为 {"code":"500","msg":"网络错误: ..."}
    public String postResult = "";

    private static String withSlash(String s) {
        return s.endsWith("/") ? s : s + "/";
    }

    //子线程里请求，完成后在主线程执行 after
    public void post_data(final JSONObject data, final String endpoint, Context context, final Runnable after) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postResult = post(BASE + endpoint, data.toString());
                if (after != null) {
                    new Handler(Looper.getMainLooper()).post(after);
                }
            }
        }).start();
    }

    public void post_data_with_noencrypt(JSONObject data, String endpoint, Context context, Runnable after) {
        post_data(data, endpoint, context, after);
    }

    //在调用的线程里同步请求，返回内容
    public String post_data_return_mode(JSONObject data, String endpoint) {
        postResult = post(BASE + endpoint, data.toString());
        return postResult;
    }

    public String post_data_return_mode(JSONObject data, String endpoint, Context context) {
        return post_data_return_mode(data, endpoint);
    }

    //BASE+endpoint?key=value&...（值经 URL 编码）
    public String post_data_getUrl(JSONObject data, String endpoint) {
        StringBuilder sb = new StringBuilder(BASE + endpoint);
        String sep = "?";
        try {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                sb.append(sep).append(URLEncoder.encode(k, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(data.opt(k)), "UTF-8"));
                sep = "&";
            }
        } catch (Exception e) {
            MainAct_center2.logout("拼接地址出错" + e);
        }
        return sb.toString();
    }

    static String errorJson(String why) {
        return "{\"code\":\"500\",\"msg\":" + JSONObject.quote("网络错误: " + why) + "}";
    }

    static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            MainAct_center2.logout("请求 " + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return errorJson("HTTP " + code);
            }
            String answer = readAll(conn.getInputStream());
            // every caller reads msg: an answer that is not a JSON object with one counts as failed
            if (!new JSONObject(answer).has("msg")) return errorJson("回复没有msg");
            return answer;
        } catch (Exception e) {
            MainAct_center2.logout("请求出错 " + url + " " + e);
            return errorJson(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
