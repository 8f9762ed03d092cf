/*
 * Stores agent events in the SQLite table events, and keeps crash and ANR payloads in shared
 * preferences until they reach that table. insert writes types nest_anr and thread_breakdowns to a
 * preference entry under a generated key and adds that key to a ||-separated index entry. Any
 * other type first replays every indexed entry into the table, then queues its own row on a single
 * worker thread. insert_ writes one row and reads it back; for a replayed entry it also drops the
 * key from preferences and from the index.
 */
package com.ixnodor.agent.app.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventsDatasource {

	public static final String TAG = "EventsDatasource";
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private IxnodorSharedPreferences mCrash_ANRShared = null;
	private static final String CRASH_ANR_KEY = "Ixnodor_Crash_ANR_Key_Array";
	
	/**
	 * Column order here fixes the positions cursorToEvent reads: 0 _id, 1 event, 2 type, 3
	 * timestamp.
	 */
	private String[] allColumns = { "_id",
			"event", "type", "timestamp" };

	/**
	 * One worker thread, shared by all instances, so queued inserts and deletes run one at a time
	 * in submission order.
	 */
	private static ExecutorService es = Executors.newFixedThreadPool(1);
		
	public EventsDatasource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Synchronized so two callers cannot read and rewrite the key index together and lose a key.
	 * The preference holder is fetched here before insertCrash_ANR, which uses it, can run.
	 */
	public synchronized void insert(final String event,final  String type) {
		if ( mCrash_ANRShared==null ) {
			mCrash_ANRShared = IxnodorSharedPreferences.getInstance();
		}
		
		if ( type.equals("nest_anr") || type.equals("thread_breakdowns") ) {
			// Crash/ANR events are first persisted to shared preferences under a unique key
			String key = type + "_" + (System.currentTimeMillis() + System.nanoTime());
			if ( key != null && !key.equals("") ) {
				boolean isSuccess = mCrash_ANRShared.putString(key, event);
				if ( isSuccess ) {
					String key_array = mCrash_ANRShared.getString(CRASH_ANR_KEY);
					StringBuffer sBuffer = new StringBuffer();
					// The index starts with the separator: the first key gives ||k1 and the next
					// ||k1||k2, so splitting it yields a leading empty piece.
					if ( key_array!=null && !key_array.equals("") ) {
						sBuffer.append(key_array + "||");
						sBuffer.append(key);
					} else {
						sBuffer.append("||" + key);
					}
					
					mCrash_ANRShared.putString(CRASH_ANR_KEY, sBuffer.toString());
				}
			}
		} else {
			// Pending crash and ANR entries are replayed synchronously on the calling thread,
			// still under this method's lock, before the new event is queued.
			insertCrash_ANR();
			es.execute(new Runnable() {

				@Override
				public void run() {
					insert_(event,type);
				}
				
			});
		}
	}

	/**
	 * Returns the stored row as an MEvent, or null while open has not been called.
	 */
	private MEvent insert_(String event,String type) {
		boolean isANR_Crash = false;
		String crash_anr = null;
		// A replayed key such as nest_anr_123 is mapped back to nest_anr; the full key stays in
		// crash_anr for the cleanup below.
		if ( type.contains("nest_anr") ) {
			crash_anr = type;
			type = "nest_anr";
			isANR_Crash = true;
		} else if ( type.contains("thread_breakdowns") ) {
			crash_anr = type;
			type = "thread_breakdowns";
			isANR_Crash = true;
		}
		
		ContentValues values = new ContentValues();
		values.put("event", event);
		values.put("type", type);
		values.put("timestamp", IxnodorTimer.getIxnodorTimeMilli());
		if (database == null)
			return null;
		long insertId = database.insert("events", null,
				values);
		// Reading the row back by its new id gives the result the database's _id and the stored
		// timestamp.
		Cursor cursor = database.query("events",
				allColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		MEvent newEvent = cursorToEvent(cursor);
		cursor.close();
		
		// Once stored in the database, drop the pending crash/ANR entry from shared preferences
		if ( isANR_Crash ) {
			// The preference entry is dropped only after the row has been read back with the
			// expected type.
			if( newEvent!=null && newEvent.getType().equals(type) ) {
				boolean isSuccess = mCrash_ANRShared.removeKey(crash_anr);
				if ( isSuccess ) {
					CLog.d(TAG, "~~insert_ remove   crash_anr = " + crash_anr);
					String key_array = mCrash_ANRShared.getString(CRASH_ANR_KEY);
					// Rebuilds the index without the removed key, skipping empty pieces: ||a||b
					// with a removed becomes ||b, and removing the only key leaves an empty
					// string.
					String[] keys = key_array.split("\\|\\|");
					StringBuffer sBuffer = new StringBuffer();
					for ( int i=0; i<keys.length; i++ ) {
						if ( keys[i]!=null && !keys[i].equals("") ) {
							if ( crash_anr.equals(keys[i]) ) {
								
							} else {
								sBuffer.append("||" + keys[i]);
							}	
						}
					}
					
					mCrash_ANRShared.putString(CRASH_ANR_KEY, sBuffer.toString());
				}
			}
		}
		
		return newEvent;
	}
	
	private void insertCrash_ANR() {
		String key_array = mCrash_ANRShared.getString(CRASH_ANR_KEY);
		if ( key_array==null || key_array.equals("") )
			return;
		
		// insert_ takes each key out of the index once its row is stored, so an entry replayed
		// successfully is not replayed again on the next call.
		String[] keys = key_array.split("\\|\\|");
		for ( int i=0; i<keys.length; i++ ) {
			String value = mCrash_ANRShared.getString(keys[i]);
			if ( value!=null ) {
				insert_(value, keys[i]);
			}
		}
	}

	/**
	 * Queued on the worker so it runs after inserts submitted earlier.
	 */
	public void deleteCommentsById(final String type, final long maxId) {
		es.execute(new Runnable() {

			@Override
			public void run() {
				deleteCommentsById_(type, maxId);
			}
			
		});
	}
	
  /**
   * Deletes rows of the given type whose _id is at most maxId; does nothing before open.
   */
  public void deleteCommentsById_(String type, long maxId) {
	  if (database != null)
		  database.delete("events", "type=? and _id<=  " + maxId, new String[]{ type });
  }

  /**
   * Runs on the caller's thread, not the worker. cursorToEvent reads by position, so select * must
   * return the columns in the allColumns order.
   */
  public List<MEvent> getEventsByType(String type) {
	    List<MEvent> es = new ArrayList<MEvent>();
	    Cursor cursor = database.rawQuery("select * from events where type=? ", new String[]{type} );
	    EventsHolder.dropData();
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      MEvent e = cursorToEvent(cursor);
	      es.add(e);
	      cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return es;
	  }

  private MEvent cursorToEvent(Cursor cursor) {
    MEvent e = new MEvent();
    e.set_id(cursor.getLong(0));
    e.setEvent(cursor.getString(1));
    e.setType(cursor.getString(2));
    e.setTimestamp(cursor.getLong(3));
    return e;
  }
}
