package cn.emagsoftware.xmlpull.simpledom;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the emagsoftware framework's SimpleDomManager (not served): parses an XML string
 * with XmlPull into a tree of Elements and returns the top-level elements.
 */
public final class SimpleDomManager {

    private SimpleDomManager() {
    }

    public static List<Element> parseData(String xml) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        List<Element> roots = new ArrayList<Element>();
        LinkedList<Element> open = new LinkedList<Element>();
        try {
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    Element e = new Element(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        e.getAttributes().add(new String[]{parser.getAttributeName(i), parser.getAttributeValue(i)});
                    }
                    (open.isEmpty() ? roots : open.getLast().getChildren()).add(e);
                    open.add(e);
                } else if (ev == XmlPullParser.END_TAG) {
                    open.removeLast();
                } else if (ev == XmlPullParser.TEXT && !open.isEmpty()) {
                    open.getLast().appendText(parser.getText());
                }
            }
        } catch (IOException e) {
            throw new XmlPullParserException(e.toString());
        }
        return roots;
    }
}
