/*
 * System-notice summary in the message center: the unread count and the newest notice.
 */
package com.selnomex.bean;

/**
 * 消息中心的系统通知条目：未读数及最新一条
 */
public class MessageCenterSystemBean {
    public int unreadCount;
    public MessageSystemBean last;
}
