/*
 * Reads a text file into one string and logs it: ReadIt passes the fixed SETUP_HTML path to
 * ReadTxtFile and hands whatever text comes back to MainAct_center2.logout.
 */
package com.yd.bn.my_center;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Modify_js  {

    public Modify_js (){

    }

    private static final String SETUP_HTML = "file:///android_asset/editor.html";

    public static void  ReadIt(){

        MainAct_center2.logout(ReadTxtFile(SETUP_HTML));
    }

    public static String ReadTxtFile(String strFilePath)
    {
        String path = strFilePath;
        // Stays empty when the path is a directory or the file cannot be opened, so callers get ""
        // rather than null.
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(path);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (!file.isDirectory())
        {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null)
                {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    //分行读取
                    while (( line = buffreader.readLine()) != null) {
                        // readLine drops each line ending, so every line is rejoined with "\n"; a
                        // file holding a, CRLF, b comes back as "a\nb\n".
                        content += line + "\n";
                    }
                    instream.close();//关闭输入流
                }
            }
            catch (Exception e) {
                // 读取失败时返回已读到的内容
            }
        }

        return  content;

    }

}
