package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's request (HTTP or page load) event (outside code, not served); see EventBase for its JSON.
 */
public class MRequest extends EventBase {
	public String url;
	public String httpMethod;
	public long execute_time;
	public int response_time;
	public String ixnodor_request_info;
	public String request_trace;
	public String request_id;
	public String http_body;
	public int receive;
	public int send;
	public long first_packet_time;
	public String error_code;
	public String error_type;
	public int is_error;
	public String event_tag_raw;
	public boolean done;
	public String domain;
}
