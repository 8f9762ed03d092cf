/*
 * Server reply with the tasks split into four lists: daily, novice, game and activity.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** Umi任务列表 */
public class TaskListResponse extends BaseResponse {

    public Data data;

    public class Data {
        public ArrayList<TaskBean> daily_tasks;
        public ArrayList<TaskBean> novice_tasks;
        public ArrayList<TaskBean> game_tasks;
        public ArrayList<TaskBean> activity_tasks;
    }
}
