/*
 * Static helpers that write a string to a file as UTF-8, replacing any earlier content, and read a
 * whole file back into a string in a named charset. Each closes its stream in a finally block,
 * even when the write or read throws.
 */
package com.velnerix.userinfokeeper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileTool {

    /**
     * 用字符串（UTF-8）覆盖文件内容
     */
    static void string2File(String content, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    static String file2String(File file, String charset) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // Decoding waits until all bytes are gathered, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }
}
