package cn.emagsoftware.xmlpull.simpledom;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emagsoftware framework's simple-DOM Element (not served): a tag, its attributes
 * as {name, value} pairs, its child elements and its text (never null).
 */
public class Element {

    private final String mTag;
    private final List<String[]> mAttributes = new ArrayList<String[]>();
    private final List<Element> mChildren = new ArrayList<Element>();
    private final StringBuilder mText = new StringBuilder();

    public Element(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public String getText() {
        return mText.toString();
    }

    public List<Element> getChildren() {
        return mChildren;
    }

    public List<String[]> getAttributes() {
        return mAttributes;
    }

    void appendText(String text) {
        mText.append(text);
    }
}
