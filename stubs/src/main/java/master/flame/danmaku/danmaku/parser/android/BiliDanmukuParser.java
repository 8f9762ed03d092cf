package master.flame.danmaku.danmaku.parser.android;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * Stand-in for DanmakuFlameMaster's BiliDanmukuParser (not served): reads an XML text of items
 * <d p="seconds,type,size,color,...">text</d> and keeps the scrolling ones.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null) {
            return result;
        }
        Matcher m = ITEM.matcher(String.valueOf(mDataSource.data()));
        DanmakuFactory factory = new DanmakuFactory();
        while (m.find()) {
            String[] p = m.group(1).split(",");
            // This stub keeps only right-to-left scrolling items (type 1); the library's parser
            // also builds top, bottom and other item types.
            if (p.length < 4 || Integer.parseInt(p[1]) != BaseDanmaku.TYPE_SCROLL_RL) {
                continue;
            }
            BaseDanmaku item = factory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            item.time = (long) (Float.parseFloat(p[0]) * 1000);
            item.textSize = Float.parseFloat(p[2]);
            item.textColor = (int) (0xFF000000L | Long.parseLong(p[3]));
            item.text = Html.fromHtml(m.group(2)).toString();
            result.add(item);
        }
        return result;
    }
}
