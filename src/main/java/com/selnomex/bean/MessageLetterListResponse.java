/*
 * Server reply with new letters from one party; save stores each letter locally through
 * insertOrUpdate.
 */
package com.selnomex.bean;

import java.util.List;

/** 与某人的新私信 */
public class MessageLetterListResponse extends BaseResponse {

    public Data data;

    public class Data {
        public List<MessageLetterBean> letters;

        public boolean hasMessage() {
            return letters != null && !letters.isEmpty();
        }

        /**
         * Call this only after hasMessage returns true, because the loop reads letters without a
         * null check.
         */
        public void save() {
            for (MessageLetterBean bean : letters) {
                bean.insertOrUpdate();
            }
        }
    }
}
