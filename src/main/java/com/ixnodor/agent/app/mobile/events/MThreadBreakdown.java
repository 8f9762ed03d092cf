package com.ixnodor.agent.app.mobile.events;

/**
 * Crash record serialized as JSON text. crash_type defaults to 1; LoadLibNativeCrash sets 2 for
 * native crashes.
 */
public class MThreadBreakdown extends EventBase {
	public static final String jsonPropName = "thread_breakdowns";
	public String class_name = "";
	public String method_name = "";
	public String lineNum = "";
	public int crash_type = 1;
	public String cpu_arch = "";
	public String track_details = "";
	public String native_track = "";
	public String crash_name = "";
	public String screenshot = "";
	public int is_thread_break = 1;
	public long timestamp = 0;
	public long collect_time ;
	public long cpu_used ;
	public long mem_used ;
	

	/**
	 * The target and event tag fields are read from MUserEvent.globalUserEvent when this runs.
	 * With none set, they fall back to "StartupPage" and "Startup". Field values are inserted
	 * between quote marks as they stand.
	 */
	public String toString(){
		return "{" +
			q + "class_name" + q + ":" + q + class_name + q + "," +
			q + "method_name" + q + ":" + q + method_name + q + "," +
			q + "lineNum" + q + ":" + q + lineNum + q + "," +
			q + "crash_type" + q + ":" + crash_type + "," +
			q + "cpu_arch" + q + ":" + q + cpu_arch+ q + "," +
			q + "track_details" + q + ":" +q+ track_details+q + "," +
			q + "native_track" + q + ":" +q+ native_track+q + "," +
			q + "target_name" + q + ":" +q+ (MUserEvent.globalUserEvent==null?"StartupPage":MUserEvent.globalUserEvent.target_name)+q+ "," +
			q + "target_name_raw" + q + ":" +q+ (MUserEvent.globalUserEvent==null?"StartupPage":MUserEvent.globalUserEvent.target_name_raw)+q + "," +
			q + "event_tag" + q + ":" +q+ (MUserEvent.globalUserEvent==null?"Startup":MUserEvent.globalUserEvent.event_tag)+q + "," + 
			q + "event_tag_raw" + q + ":" +q+ (MUserEvent.globalUserEvent==null?"Startup":MUserEvent.globalUserEvent.event_tag_raw)+q + "," + 
			q + "crash_name" + q + ":" +q+ crash_name+q + "," + 
			q + "screenshot" + q + ":" +q+ screenshot+q + "," + 
			q + "is_thread_break" + q + ":" + is_thread_break + "," +
			q + "timestamp" + q + ":" + timestamp + "," +
			q + "collect_time" + q + ":" + collect_time +
			"}";
	}
	
	public static void main(String[] args){
		System.out.println(1116);
	}
}
