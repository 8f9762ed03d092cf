package master.flame.danmaku.danmaku.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for DanmakuFlameMaster's IOUtils (not served).
 */
public class IOUtils {

    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
