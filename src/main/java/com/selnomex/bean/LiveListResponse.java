/*
 * Response whose data holds the list of live events.
 */
package com.selnomex.bean;

import java.util.List;

public class LiveListResponse extends BaseResponse {
	
	public LiveData data;
	
	public class LiveData extends BaseData{
		
		public List<LiveEvent> lives;
		
	}
}
