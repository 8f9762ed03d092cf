package com.selnomex.util;

import com.selnomex.pojo.ContactsInfo;

import java.util.Comparator;

/**
 * Orders contacts by the first letter of their pinyin, with "#" (no pinyin) last.
 */
public class PinyinComparator implements Comparator<ContactsInfo> {

    @Override
    public int compare(ContactsInfo o1, ContactsInfo o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        }
        if ("#".equals(l1)) {
            return 1;
        }
        if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
