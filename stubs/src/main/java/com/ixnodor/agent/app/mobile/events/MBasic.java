package com.ixnodor.agent.app.mobile.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the monitoring agent's upload batch (outside code, not served); see EventBase for its JSON.
 */
public class MBasic extends EventBase {
	public int is_new;
	public boolean is_tracking;
	public List<String> requests = new ArrayList<String>();
	public List<String> sessions = new ArrayList<String>();
	public List<String> thread_breakdowns = new ArrayList<String>();
	public List<String> viewController = new ArrayList<String>();
	public List<String> fragment = new ArrayList<String>();
	public List<String> startups = new ArrayList<String>();
	public List<String> events = new ArrayList<String>();
	public List<String> interaction = new ArrayList<String>();
	public List<String> socket = new ArrayList<String>();
	public List<String> anr = new ArrayList<String>();
	public List<String> webview_resource = new ArrayList<String>();
	public List<String> webview_ajax = new ArrayList<String>();
}
