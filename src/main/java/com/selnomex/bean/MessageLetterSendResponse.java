package com.selnomex.bean;

/** 发送私信结果, letter 为服务器保存的私信 */
public class MessageLetterSendResponse extends BaseResponse {

    public Data data;

    public class Data {
        public MessageLetterBean letter;

        /**
         * Marks the local letter as sent and gives it the server's id and time: the row stored
         * under the local id is replaced by one under the server's id.
         */
        public void updateLetter(MessageLetterBean bean) {
            bean.delete();
            bean.msg_id = letter.msg_id;
            bean.create_at = letter.create_at;
            bean.state_send = 1;//发送成功
            bean.insertOrUpdate();
        }
    }
}
