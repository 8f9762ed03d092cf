/*
 * One conversation row in the message center: the latest letter with the other party, plus the
 * unread count from that party.
 */
package com.selnomex.bean;

import android.text.TextUtils;

/**
 * 消息中心的私信条目：与一个对象的最新一条私信及未读数
 */
public class MessageCenterLetterBean {
    public MessageLetterBean last_letter;
    public int unreadCount;

    /**
     * 同一私信对象即相等
     */
    @Override
    public boolean equals(Object o) {
        // Two rows match when their latest letters share a target id, so List.indexOf or remove
        // finds a conversation's row by its partner.
        if (o instanceof MessageCenterLetterBean && last_letter != null) {
            return TextUtils.equals(last_letter.getTargetId(), ((MessageCenterLetterBean) o).last_letter.getTargetId());
        }
        return super.equals(o);
    }
}
