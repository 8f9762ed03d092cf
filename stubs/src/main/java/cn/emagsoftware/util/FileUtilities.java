package cn.emagsoftware.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the emagsoftware framework's FileUtilities (not served): copies a stream. */
public final class FileUtilities {

    private FileUtilities() {
    }

    public static void readAndWrite(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        out.flush();
    }
}
