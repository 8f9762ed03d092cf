/*
 * Hands out one shared instance whose string reads, writes and removals go to a single private
 * preferences file, with each write committed synchronously and its outcome returned as a boolean.
 */
package com.ixnodor.agent.app.mobile.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Single holder of the "Ixnodor_Crash_ANR" preferences file, where crash and ANR payloads are
 * kept until EventsDatasource moves them into the events database.
 */
public class IxnodorSharedPreferences {

	/**
	 * Static, so every caller works on the same file object once it has been opened.
	 */
	private static SharedPreferences mSharedPreferences = null;
	private static IxnodorSharedPreferences mCWSharedPreferences = null;
	private static final String CRASH_ANR_SHARED = "Ixnodor_Crash_ANR";
	private static final String TAG = "IxnodorSharedPreferences";

    /**
     * Needs MobileDispatcher.mAPPContext to be set before the first getInstance call.
     */
    private IxnodorSharedPreferences() {
    	if ( mSharedPreferences == null ) {
            mSharedPreferences = MobileDispatcher.mAPPContext.getSharedPreferences(CRASH_ANR_SHARED, Context.MODE_PRIVATE);
    	}
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static IxnodorSharedPreferences getInstance() {
    	if ( mCWSharedPreferences == null ) {
    		mCWSharedPreferences = new IxnodorSharedPreferences();
    	}
    	return mCWSharedPreferences;
    }
    
    public SharedPreferences getSharedPreferences() {
    	return mSharedPreferences;
    }
    
    /**
     * Returns null when the key is absent or the file was never opened.
     */
    public String getString(String key) {
    	String result = null;
    	if ( mSharedPreferences != null ) {
    		result = mSharedPreferences.getString(key, null);
    	} else {
    		CLog.d(TAG, "mSharedPreferences is null.");
    	}
    	return result;
    }

    /**
     * commit writes before returning; false means the file is not open or the commit failed, and
     * EventsDatasource then leaves its key index unchanged.
     */
    public boolean putString(String key, String value) {
    	boolean result = false;
    	Editor editor = null;
    	if ( mSharedPreferences != null ) {
    		editor = mSharedPreferences.edit();
        	editor.putString(key, value);
        	result = editor.commit();
    	} else {
    		CLog.d(TAG, "mSharedPreferences is null.");
    	}
    	return result;
    }
    
    /**
     * Same result rule as putString; EventsDatasource keeps a key in its index when this returns
     * false.
     */
    public boolean removeKey(String key) {
    	boolean result = false;
    	Editor editor = null;
    	if ( mSharedPreferences != null ) {
    		editor = mSharedPreferences.edit();
    		editor.remove(key);
        	result = editor.commit();
    	} else {
    		CLog.d(TAG, "mSharedPreferences is null.");
    	}
    	return result;
    }
}
