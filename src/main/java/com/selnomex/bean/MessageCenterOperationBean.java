/*
 * Operation-message summary in the message center: the unread count and the newest message.
 */
package com.selnomex.bean;

/**
 * 消息中心的运营消息条目：未读数及最新一条
 */
public class MessageCenterOperationBean {
    public int unreadCount;
    public MessageOperationBean last;
}
