package com.selnomex.bean;

import java.util.List;

/** 消息首页: 新的运营消息、系统通知和私信 */
public class MessageHomeResponse extends BaseResponse {

    public Data data;

    public class Data {
        public List<MessageOperationBean> msgs;
        public List<MessageSystemBean> sys_msgs;
        public List<MessageLetterBean> letters;

        public boolean hasMessage() {
            return (msgs != null && !msgs.isEmpty()) || (sys_msgs != null && !sys_msgs.isEmpty())
                    || (letters != null && !letters.isEmpty());
        }

        /**
         * Stores every message locally. Returns whether the operation messages were all stored,
         * which tells the caller it may delete them on the server.
         */
        public boolean save() {
            if (sys_msgs != null) {
                for (MessageSystemBean bean : sys_msgs) {
                    bean.insertOrUpdate();
                }
            }
            if (letters != null) {
                for (MessageLetterBean bean : letters) {
                    bean.insertOrUpdate();
                }
            }
            return MessageOperationBean.insertOrUpdateIfNew(msgs);
        }
    }
}
