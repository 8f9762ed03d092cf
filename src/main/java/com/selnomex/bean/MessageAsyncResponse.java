/*
 * Long-poll reply with three flags: new messages, new followers and new tasks.
 */
package com.selnomex.bean;

/** 消息长轮询: 是否有新消息、新粉丝、新任务 */
public class MessageAsyncResponse extends BaseResponse {

    public Data data;

    public class Data {
        public boolean has_new_msg;
        public boolean has_new_follow;
        public boolean has_new_task;
    }
}
