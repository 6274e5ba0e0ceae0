/*
 * Reads a byte stream fully into memory, or opens a file for reading; the two static and instance
 * helpers share no state.
 */
package com.yd.bn.db_helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StreamTool {

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes the stream; an empty stream
     * gives a zero-length array.
     */
    public static byte[] read(InputStream nis) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = -1;

        while ((len = nis.read(b)) != -1) {
            byteArrayOutputStream.write(b, 0, len);
        }
        nis.close();

        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Returns null, after printing the stack trace, when the file cannot be opened; the caller
     * owns and must close a returned stream.
     */
    public FileInputStream output(String filenaem){
        File file = new File(filenaem);
        FileInputStream inStream;
        try {
            inStream = new FileInputStream(file);

        } catch (FileNotFoundException e) {
            inStream=null;
            e.printStackTrace();
        }

        return inStream;
    }



}
