/*
 * Server reply listing the rewards received for completing a task.
 */
package com.selnomex.bean;

import java.util.List;

/** 领取任务奖励结果 */
public class RewardsListResponse extends BaseResponse {

    public Data data;

    public class Data {
        public List<RewardBean> rewards;
    }
}
