/*
 * A coin task: its game, image, texts, button label, status and type.
 */
package com.selnomex.bean;

/** Umi任务 */
public class TaskBean {
    public String task_id;
    public String game_id;
    public String image;
    public String title;
    public String description;
    public String btn_desc;
    public int task_status;//1 可进行, 3 已领取
    public int task_type;
}
