/*
 * Response whose data pairs a live gift item with a task.
 */
package com.selnomex.bean;

public class LiveGiftResponse {

    public Data data;

    public class Data{
        public LiveGiftItem item;
        public LiveTaskBean task;
    }
}
