/*
 * Lets a bound client refresh all messages or one sender's letters, delete one sender's letters by
 * timestamp, and send a letter.
 */
package com.selnomex.service;

import com.selnomex.bean.MessageLetterBean;

public interface IMessageController {
    public void updateAllMessage();

    public void updateLetterMessage(String targetId);

    public void removeLetterMessage(String targetId, double createAt);

    public void sendLetterMessage(MessageLetterBean messageLetters);
}
