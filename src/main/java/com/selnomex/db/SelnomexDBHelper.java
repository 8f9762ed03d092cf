/*
 * Creates and migrates the app's local SQLite database, which holds video history, message tables
 * and contacts. onCreate builds every table directly in the current schema. onUpgrade replays one
 * step for each version between the old and new versions. A new column or table therefore has to
 * be added both to the CREATE statements and as a new upgrade case, with DATABASE_VERSION raised
 * to match.
 */
package com.selnomex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SelnomexDBHelper extends SQLiteOpenHelper {
  
	private static final String DATABASE_NAME = "migu.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion.
     */
    private static final int DATABASE_VERSION = 6;

	/**
	 * Already holds every column that upgrade cases 1, 3 and 5 add, so a fresh install needs no
	 * ALTER statements.
	 */
	private String videoRecordSQL = "CREATE TABLE IF NOT EXISTS video_record"+
			"(video_id VARCHAR(64) PRIMARY KEY,"+
			"event_id VARCHAR(64), "+
			"duration INTEGER, "+
			" vv INTEGER, "+
			" author_gender INTEGER, "+
			" like_count INTEGER, "+
			" title VARCHAR(256),"+
	        "gameName VARCHAR(64), " +
	        " game_id  VARCHAR(64), " +
			" author_id  VARCHAR(64), " +
			" author_logo  VARCHAR(64), " +
			" author_nickname  VARCHAR(64), " +
			" lastReadTime TIMESTAMP,"+
			"cover VARCHAR(64),"+
			"user_id VARCHAR(64))";
	
	/**
	 * Uses IF NOT EXISTS, so both onCreate and upgrade case 4 can run it without failing when the
	 * table is already there.
	 */
	private String contactsSQL = "CREATE TABLE IF NOT EXISTS contacts"+
			"(user_id VARCHAR(64) PRIMARY KEY,"+
			"name VARCHAR(256),"+
			"nickname VARCHAR(256)," +
			"gender INTEGER, "+
			" logo VARCHAR(64), "+
			" photo VARCHAR(64), "+
			" signature VARCHAR(256), "+
			" sortLetters VARCHAR(64),"+
			"nickpy VARCHAR(256), "+
			" login_id VARCHAR(64))";
    
    public SelnomexDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
            db.execSQL(videoRecordSQL);
    		createMessageTable(db);
    		db.execSQL(contactsSQL);
    }
    
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each case moves the schema from that version to the next. Example: old 3 and new 6 runs
		// cases 3, 4 and 5, which add user_id, create contacts and add event_id.
		int version = oldVersion;
		while (version < newVersion) {
			switch (version) {
				// No case exists for 0; a database at version 1 starts here.
				case 1:
					db.execSQL("ALTER TABLE video_record ADD COLUMN author_logo VARCHAR(64)");
					db.execSQL("ALTER TABLE video_record ADD COLUMN author_nickname VARCHAR(64)");
					db.execSQL("ALTER TABLE video_record ADD COLUMN author_id VARCHAR(64)");
					db.execSQL("ALTER TABLE video_record ADD COLUMN like_count INTEGER");
					db.execSQL("ALTER TABLE video_record ADD COLUMN author_gender INTEGER");
					break;
				case 2:
					// 消息相关表格
					createMessageTable(db);
					break;
				case 3:
					db.execSQL("ALTER TABLE video_record ADD COLUMN user_id VARCHAR(64)");
					break;
				case 4:
					// 联系人表格
					db.execSQL(contactsSQL);
					break;
				case 5:
					db.execSQL("ALTER TABLE video_record ADD COLUMN event_id VARCHAR(64)");
					break;
				default:
					break;


			}
			// Steps exactly one version per pass, so no case is skipped or run twice within one
			// upgrade.
			version++;
		}
	}

	/**
	 * Called from onCreate and upgrade case 2; IF NOT EXISTS on each statement keeps repeated
	 * calls from failing.
	 */
	private void createMessageTable(SQLiteDatabase db) {
		String sql_system = "CREATE TABLE IF NOT EXISTS message_system" +
				"(msg_id VARCHAR(64) PRIMARY KEY, "
				+ "user_id VARCHAR(64), "
				+ " state_read INTEGER, "
				+ "create_at DOUBLE, "
				+ " title VARCHAR(64), "
				+ " content VARCHAR(1024), "
				+ " image VARCHAR(512), "
				+ " link VARCHAR(512))";
		// The primary key here is obj_id, not msg_id, so rows are unique per obj_id while msg_id
		// may repeat.
		String sql_operation = "CREATE TABLE IF NOT EXISTS message_operation" +
				"(msg_id VARCHAR(64), "
				+ "user_id VARCHAR(64), "
				+ " state_read INTEGER, "
				+ "create_at DOUBLE, "
				+ " action VARCHAR(64), "
				+ " ctype VARCHAR(64), "
				+ " obj_id VARCHAR(64) PRIMARY KEY, "
				+ " obj VARCHAR(512), "
				+ " operator VARCHAR(1024))";
		String sql_letter = "CREATE TABLE IF NOT EXISTS message_letter" +
				"(msg_id VARCHAR(64) PRIMARY KEY, "
				+ "user_id VARCHAR(64), "
				+ " state_read INTEGER, "
				+ "create_at DOUBLE, "
				+ " type INTEGER, "
				+ " content VARCHAR(512), "
				+ " target_id VARCHAR(64), "
				+ " target VARCHAR(1024), "
				+ " state_send INTEGER)";
		// In SQLite, _id declared INTEGER PRIMARY KEY aliases the rowid and is filled in
		// automatically when inserted as null.
		String sql_letter_unread_count = "CREATE TABLE IF NOT EXISTS message_letter_unread_count" +
				"(_id INTEGER PRIMARY KEY, "
				+ "target_id VARCHAR(64), "
				+ " user_id VARCHAR(64), "
				+ "count INTEGER)";
		db.execSQL(sql_system);
		db.execSQL(sql_operation);
		db.execSQL(sql_letter);
		db.execSQL(sql_letter_unread_count);
	}
    
}
