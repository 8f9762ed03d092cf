/*
 * Server reply with one page of a video's comments; the paging fields come from BaseData.
 */
package com.selnomex.bean;

import java.util.List;

/** 视频评论列表 */
public class CommentsListResponse extends BaseResponse {

    public CommentsData data;

    public class CommentsData extends BaseData {
        public List<CommentBean> comments;
    }
}
