package com.selnomex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading and writing whole text files.
 */
public class FileTool {
    private static final String TAG = "FileTool";

    /** writes str as UTF-8 into file, replacing its content and making its directories */
    public static boolean string2File(String str, File file) {
        OutputStream os = null;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            os = new FileOutputStream(file);
            os.write(str.getBytes("UTF-8"));
            os.flush();
            return true;
        } catch (Throwable e) {
            LogTools.e(TAG, e);
            return false;
        } finally {
            Utility.closeSafely(os);
        }
    }

    public static boolean string2File(String str, String path) {
        return string2File(str, new File(path));
    }

    /** the file's content decoded with charset, null when it cannot be read */
    public static String file2String(File file, String charset) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray(), charset);
        } catch (Throwable e) {
            LogTools.e(TAG, e);
            return null;
        } finally {
            Utility.closeSafely(is);
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** the part of url after its last "/" */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
