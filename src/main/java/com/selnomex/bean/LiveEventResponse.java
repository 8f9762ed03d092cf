/*
 * Response whose data pairs a live event with its task.
 */
package com.selnomex.bean;

public class LiveEventResponse {

	// 包含直播事件和任务对象的数据
	public Data data;

	public class Data {
		public LiveEvent live;
		public LiveTaskBean task;
	}
}
