/*
 * Creates and migrates the SQLite schema for the kiosk database wrapper through the platform
 * open-helper hooks, which run on the first getWritableDatabase call. A fresh install runs
 * onCreate, which builds all ten tables and then seeds the login and config rows. An older
 * database runs onUpgrade instead, where version blocks add missing tables and columns in order.
 * tableExists and columnExists inspect the live schema so these steps can run against databases in
 * different earlier states.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class KioskDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the next open call onUpgrade with the stored and new versions, so
	 * each increase needs a matching upgrade block.
	 */
	private static final int DATABASE_VERSION = 6;

	public KioskDbHelper(final Context context) {
		super(context, "kiosklockdown.db", null, DATABASE_VERSION);
	}

	/**
	 * Called only from onCreate, so the seed rows exist on a fresh install but are not added to
	 * upgraded databases.
	 */
	private void insertDefaultRows(final SQLiteDatabase db) {
		db.execSQL("INSERT INTO login ( password) VALUES ('0000');");
		db.execSQL("INSERT INTO app_config (key,value) values ('screentimout_checkbox','false');");
		db.execSQL("INSERT INTO app_config (key,value) values ('orientation','0');");
	}

	/**
	 * Reads zero rows so only column names come back, and getColumnIndex gives -1 for a missing
	 * column; a failing query, such as one on an absent table, also yields false.
	 */
	public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean isExist = false;
		Cursor cursor=null;
		try {
			String query = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = db.rawQuery(query, null);
			int columnIndex = cursor.getColumnIndex(columnName);
			if (columnIndex != -1) {
				isExist = true;
			}
		}
		catch(SQLiteException ex) {
			// an unreadable table counts as a missing column
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Looks the name up in sqlite_master, where tbl_name also appears on index rows of the same
	 * table; DISTINCT collapses those into one.
	 */
	boolean tableExists(SQLiteDatabase database, String tableName) {
		Cursor cursor = database.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { tableName });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Runs only when no database file exists yet; every table is built here with its final
	 * columns.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

		db.execSQL("CREATE TABLE login (_id INTEGER PRIMARY KEY AUTOINCREMENT, password VARCHAR(7) default '0000')");

		db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_name VARCHAR(12) default '0')");

		// These columns must match what the wrapper's insertApp and updateApp write; older apps
		// tables gain component_name and is_system_app in onUpgrade.
		db.execSQL("CREATE TABLE apps(_id INTEGER PRIMARY KEY AUTOINCREMENT,folder_id INTEGER ,"
				+ "package_name varchar(150),label varchar(150),icon varchar(150),password varchar(12),"
				+ "hide_iconin_homescreen INTEGER,launch_at_startup INTEGER,restart_app_onrelaunch INTEGER,"
				+ "component_name VARCHAR(500),is_system_app INTEGER )");

		db.execSQL("CREATE TABLE app_config (_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR(25) default '0',value VARCHAR(25))");

		db.execSQL("CREATE TABLE cloud_history (cloud_id VARCHAR(20) PRIMARY KEY,updated_at VARCHAR(20),type VARCHAR(20))");

		db.execSQL("CREATE TABLE websitenames (_id INTEGER PRIMARY KEY AUTOINCREMENT, websitelink varchar(150),"
				+ "websitename varchar(150),protocol INTEGER,startup INTEGER,subdomain INTEGER,iconimage varchar(150) )");

		db.execSQL("CREATE TABLE website_link_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, website_id INTEGER,"
				+ "location_setting INTEGER,audio_video_setting INTEGER,enable_incognito_mode INTEGER)");

		db.execSQL("CREATE TABLE enterprise_apps (uid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "apk_name varchar(150),"
				+ "apk_path varchar(500),"
				+ "download_url varchar(500),"
				+ "app_package_name varchar(200),"
				+ "version_code INTEGER,"
				+ "version_name varchar(50),"
				+ "app_size varchar(50),"
				+ "app_name varchar(100),"
				+ "job_id INTEGER,"
				+ "flag INTEGER,"
				+ "is_app_downloaded INTEGER,"
				+ "is_app_installed INTEGER,"
				+ "is_update_available INTEGER '0',"
				+ "is_singlemode_active INTEGER '0',"
				+ "is_app_installed_in_device INTEGER,"
				+ "single_mode_pkg VARCHAR(200),"
				+ "web_id VARCHAR(6))");

		db.execSQL("CREATE TABLE table_admin_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "admin_name varchar(150),"
				+ "admin_message varchar(600),"
				+ "message_time varchar(150),"
				+ "is_read INTEGER)");
		db.execSQL("CREATE TABLE table_exit_app_details (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "packagename varchar(200),"
				+ "componentname varchar(500),"
				+ "systemapp INTEGER)");

		// Seeding runs after all tables exist, since the inserts target login and app_config.
		insertDefaultRows(db);
	}

	/**
	 * The blocks test oldVersion only and are not exclusive, so a database at version 3 runs all
	 * three in order: 3 is below 4, below 5 and below 6.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
						  final int newVersion) {

		// Brings any pre-4 database up by creating each absent table and adding columns older
		// tables lack, so it works whatever subset of tables is present.
		if (oldVersion < 4) {

			if (!tableExists(db, "cloud_history")) {
				db.execSQL("CREATE TABLE cloud_history (cloud_id VARCHAR(20) PRIMARY KEY,updated_at VARCHAR(20),type VARCHAR(20))");
			}

			if (!tableExists(db, "websitenames")) {
				db.execSQL("CREATE TABLE websitenames (_id INTEGER PRIMARY KEY AUTOINCREMENT, websitelink varchar(150),"
						+ "websitename varchar(150),protocol INTEGER,startup INTEGER,subdomain INTEGER,iconimage varchar(150) )");
			}
			else {
				//add new website icon column
				if(!columnExists(db, "websitenames", "iconimage")) {
					db.execSQL("ALTER TABLE websitenames ADD COLUMN iconimage VARCHAR(150)");
				}
			}

			if (!tableExists(db, "website_link_setting")) {
				db.execSQL("CREATE TABLE website_link_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, website_id INTEGER,"
						+ "location_setting INTEGER,audio_video_setting INTEGER,enable_incognito_mode INTEGER)");
			}

			if (!tableExists(db, "apps")) {
				db.execSQL("CREATE TABLE apps(_id INTEGER PRIMARY KEY AUTOINCREMENT,folder_id INTEGER ,"
						+ "package_name varchar(150),label varchar(150),icon varchar(150),password varchar(12),"
						+ "hide_iconin_homescreen INTEGER,launch_at_startup INTEGER,restart_app_onrelaunch INTEGER,"
						+ "component_name VARCHAR(500),is_system_app INTEGER )");
			}
			else {
				//add new component name column
				if(!columnExists(db, "apps", "component_name")) {
					db.execSQL("ALTER TABLE apps ADD COLUMN component_name VARCHAR(500)");
				}
			}

			if (!tableExists(db, "enterprise_apps")) {
				db.execSQL("CREATE TABLE enterprise_apps (uid INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "apk_name varchar(150),"
						+ "apk_path varchar(500),"
						+ "download_url varchar(500),"
						+ "app_package_name varchar(200),"
						+ "version_code INTEGER,"
						+ "version_name varchar(50),"
						+ "app_size varchar(50),"
						+ "app_name varchar(100),"
						+ "job_id INTEGER,"
						+ "flag INTEGER,"
						+ "is_app_downloaded INTEGER,"
						+ "is_app_installed INTEGER,"
						+ "is_update_available INTEGER '0',"
						+ "is_singlemode_active INTEGER '0',"
						+ "is_app_installed_in_device INTEGER,"
						+ "single_mode_pkg VARCHAR(200),"
						+ "web_id VARCHAR(6))");
			}

			if (!tableExists(db, "table_admin_message")) {
				db.execSQL("CREATE TABLE table_admin_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "admin_name varchar(150),"
						+ "admin_message varchar(600),"
						+ "message_time varchar(150),"
						+ "is_read INTEGER)");
			}

		}


		// A table freshly created in the block above already has is_system_app, so the column
		// check skips the ALTER.
		if (oldVersion < 5) {

			if (!tableExists(db, "apps")) {
				db.execSQL("CREATE TABLE apps(_id INTEGER PRIMARY KEY AUTOINCREMENT,folder_id INTEGER ,"
						+ "package_name varchar(150),label varchar(150),icon varchar(150),password varchar(12),"
						+ "hide_iconin_homescreen INTEGER,launch_at_startup INTEGER,restart_app_onrelaunch INTEGER,"
						+ "component_name VARCHAR(500),is_system_app INTEGER )");
			}
			else {
				if (!columnExists(db, "apps", "is_system_app")) {
					db.execSQL("ALTER TABLE apps ADD COLUMN is_system_app INTEGER");
				}
			}

		}

		// Databases below version 6 gain the exit-app details table here; opening from version 6
		// skips this step.
		if (oldVersion<6){
			db.execSQL("CREATE TABLE table_exit_app_details (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "packagename varchar(200),"
					+ "componentname varchar(500),"
					+ "systemapp INTEGER)");
		}

	}

}
