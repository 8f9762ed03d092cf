package com.zendarel.youplay.download.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File names and files of the download module.
 */
public class FileUtils {

    /** the file name of a download: "<id>_<version>" with the extension its mini type stands for */
    public static String getFileNameFromMiniType(String miniType, String downloadId, String version) {
        String name = version == null ? downloadId : downloadId + "_" + version;
        return "mime_type_apk".equals(miniType) ? name + ".apk" : name;
    }

    /** writes the bitmap into file (PNG for a .png name, else JPEG), making its directories; false when that fails */
    public static boolean saveBitmapFile(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            fos = new FileOutputStream(file);
            Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, fos);
        } catch (Throwable e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
