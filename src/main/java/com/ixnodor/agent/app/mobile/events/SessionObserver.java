/*
 * Tracks activity lifecycle calls to decide when a user session starts and ends, and writes each
 * finished session as a nest_sessions event. addActivityLifecycleEvent keeps the latest relevant
 * call per activity class in states. The run loop checks that map every 500 ms and calls
 * finishSession once every tracked activity is at onStop; finishSession reports from the recorded
 * start to the latest tracked call and clears everything for the next session. All access to
 * states goes through a lock on the map itself.
 */
package com.ixnodor.agent.app.mobile.events;

import android.content.Context;

import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.g2.AnrListener;

import java.util.HashMap;
import java.util.Map;

public class SessionObserver extends Thread
{
	private int thresholdMillis;
	private int isStartup;
	private long started ;
	private long startedMicro;
	private long lastCheckEnded;
	private Map<String, ActivityState> states;
	private AnrListener mAnrFileListener = null;
	
	public SessionObserver(){
		thresholdMillis = 2000;
		states = new HashMap<String,ActivityState>();
		reset();
	}

	static class ActivityState
	{
		@Override
		public String toString() {
			return methodName;
		}
		String methodName;
		long timestamp;
		long timestampMicro;
	}
	
	/**
	 * Overrides Thread.destroy to release the event holder and stop the ANR listener; the run loop
	 * keeps going.
	 */
	@Override
	public void destroy(){
		EventsHolder.destory();
		if (mAnrFileListener != null) {
			mAnrFileListener.stopWatching();
			mAnrFileListener = null;
		}
	}
	
	@Override
	public void run(){
		while (true) {
			try {
				Thread.currentThread().sleep(500);
				// the session ends once every tracked activity has reached onStop
				boolean disappeared = true;
				synchronized(states){
					for(Map.Entry<String,ActivityState> e:states.entrySet()){
						if(!e.getValue().methodName.equals("onStop")){
							disappeared = false;
							break;
						}
					}
				}
				
				// An empty map also counts as disappeared; finishSession then returns without
				// writing anything.
				if(disappeared){
					finishSession();
				}
			} catch (InterruptedException e) {
				// An interruption is logged and polling continues.
				e.printStackTrace();
			}

		}
	}
	
	public void finishSession(){
		MSession s = new MSession();
		synchronized(states){
			if(states.size() == 0){
				return;
			}
			s.is_setup = isStartup;
			s.startMilli = started;
			s.startMicro = startedMicro;
			// The end is the latest timestampMicro among tracked activities. Example: start
			// 1,000,000 with stops at 4,000,000 and 5,000,000 gives endMicro 5,000,000, endMilli
			// 5000 and durationMicro 4,000,000.
			long endMicro = Long.MIN_VALUE;
			for(Map.Entry<String,ActivityState> e:states.entrySet()){
				if (e.getValue().timestampMicro > endMicro) {
					endMicro = e.getValue().timestampMicro;
				}
			}
			s.endMilli = endMicro / 1000;
			s.endMicro = endMicro;	
			s.durationMicro = endMicro - startedMicro ;
			// Cleared inside the lock so a lifecycle call arriving afterwards starts a new
			// session.
			reset();
		}
		MobileDispatcher.dbinsert(s.toString(),"nest_sessions");
	}
	
	public void reset()
	{
		synchronized(states){
			states.clear();
		}		
		isStartup = 0;
		started = 0;
		startedMicro=0;
		lastCheckEnded = 0;
	}
	
	/**
	 * Only onStart, onStop and the main activity's onCreate are stored; other calls are ignored.
	 * Keys are class names with / replaced by ., so each activity keeps one entry holding its
	 * latest call.
	 */
	public void addActivityLifecycleEvent(Context context,boolean isMainActivity,String className, String methodName,long timestampMicro)
	{
		synchronized(states){
			boolean put = false;
			String s = className.replace('/', '.');	

			if(methodName.equals("onStart")){
				// Only the first onStart on an empty map sets the session start.
				if(states.size() == 0){
					started = timestampMicro/1000;
					startedMicro = timestampMicro;
				}
				put = true;			
			}else if(methodName.equals("onStop")){
				put = true;				
			}else if(methodName.equals("onCreate") ){
				// The main activity's onCreate marks a startup session and resets the start time
				// even while other activities are tracked; the listener on /data/anr/ is created
				// once and kept until destroy.
				if(isMainActivity){
					isStartup = 1;
					started = timestampMicro/1000;
					startedMicro = timestampMicro;		
					put = true;	
				
					if ( mAnrFileListener==null ) {
						mAnrFileListener = new AnrListener(context, "/data/anr/");
						mAnrFileListener.startWatching();
					}
				}		
			}
		
			if (put){
				ActivityState m = states.get(s);
				if(m == null){
					m = new ActivityState();
				}
				m.methodName = methodName;
				m.timestamp = timestampMicro / 1000;
				m.timestampMicro = timestampMicro;
				states.put(s, m);
			}
		}
	}

}
