package com.ixnodor.agent.app.mobile.events;

/**
 * Holds one crash or thread-break record and renders it as a JSON object string for the
 * thread_breakdowns event type, mixing its own fields with page and tag names from the current
 * global user event.
 */
public class MThreadBreakdown extends EventBase {
	public static final String jsonPropName = "thread_breakdowns";
	public String class_name = "";
	public String method_name = "";
	public String lineNum = "";
	/**
	 * LoadLibNativeCrash.printLog sets 2 for native crashes.
	 */
	public int crash_type = 1;
	public String cpu_arch = "";
	public String track_details = "";
	public String native_track = "";
	public String crash_name = "";
	public String screenshot = "";
	public int is_thread_break = 1;
	/**
	 * printLog fills timestamp and collect_time from the same clock.
	 */
	public long timestamp = 0;
	public long collect_time ;
	public long cpu_used ;
	public long mem_used ;
	

	/**
	 * The target and event tag fields are read from MUserEvent.globalUserEvent when this runs.
	 * With none set, they fall back to "StartupPage" and "Startup". Field values are inserted
	 * between quote marks as they stand, except track_details and native_track, which are escaped.
	 */
	public String toString(){
		// Numeric fields are written without quotes; cpu_used and mem_used are not written at all.
		return "{" +
			q + "class_name" + q + ":" + q + class_name + q + "," +
			q + "method_name" + q + ":" + q + method_name + q + "," +
			q + "lineNum" + q + ":" + q + lineNum + q + "," +
			q + "crash_type" + q + ":" + crash_type + "," +
			q + "cpu_arch" + q + ":" + q + cpu_arch+ q + "," +
			q + "track_details" + q + ":" +q+ esc(track_details)+q + "," +
			q + "native_track" + q + ":" +q+ esc(native_track)+q + "," +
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
	
	private static String esc(String s) {
		if (s == null) return null;
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.toString();
	}

	public static void main(String[] args){
		System.out.println(1116);
	}
}
