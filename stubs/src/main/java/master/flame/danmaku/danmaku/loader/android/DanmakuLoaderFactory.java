package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (not served): the loader of the "bili"
 * XML format reads the whole stream as UTF-8 text for BiliDanmukuParser.
 */
public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        // Only the "bili" tag gives a loader in this stub; the library also returns a loader for
        // its "acfun" tag, where this returns null.
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private String text;

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    text = out.toString("UTF-8");
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<?> getDataSource() {
                return new IDataSource<String>() {
                    @Override
                    public String data() {
                        return text;
                    }
                };
            }
        };
    }
}
