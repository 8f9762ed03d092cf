/*
 * Server reply listing the replies to one comment.
 */
package com.selnomex.bean;

import java.util.List;

/** 评论的回复列表 */
public class ReplyListResponse extends BaseResponse {

    public Data data;

    public class Data {
        public List<ReplyBean> replies;
    }
}
