/*
 * Wraps a writable SQLite database behind named read, insert, update and delete calls for the
 * kiosk's tables: apps, website entries and their per-site settings, the login password, admin
 * messages, cloud history, enterprise apps and exit-app details. Callers build it with a Context
 * and call open() before the other methods, since most of them use the database field directly and
 * would hit a null field otherwise; the three exists checks fetch it from the helper themselves.
 * Query methods return cursors that the caller must close, while the count and password methods
 * close their own. Apps are matched by component name when one is given and by package name
 * otherwise.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

public class KioskDatabase {

	/**
	 * Set by open() and reassigned by appExists, packageExists and cloudIdExists; every other
	 * method reads it without a null check.
	 */
	private SQLiteDatabase database;
	private KioskDbHelper helper;
	private Context context;
	/**
	 * Set true by open() but not reset by close(); isOpen() asks the database object instead of
	 * reading this flag.
	 */
	boolean opened = false;

	private String logTag = "DBTxn";


	public KioskDatabase(final Context context) {
		this.context = context;
		helper = new KioskDbHelper(this.context);
	}

	/**
	 * Returns false before open() has run and after close(), because it reports the database's own
	 * state.
	 */
	public boolean isOpen() {
		if (database != null) {
			return database.isOpen();
		}
		return false;
	}

	public void open() {
		// The first getWritableDatabase call on the helper creates or upgrades the schema, so
		// table creation happens here.
		database = helper.getWritableDatabase();
		opened = true;
	}

	public Cursor getAdminMessages() {
		Cursor c = null;
		// The transaction covers only the query call; the cursor is returned open and the caller
		// must close it.
		database.beginTransaction();
		try {
			c = database.query("table_admin_message", null, null, null, null, null,
					null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return c;
	}

	public Cursor getCloudHistory() {
		Cursor c = null;
		database.beginTransaction();
		try {
			c = database.query("cloud_history", null, null, null, null, null,
					null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return c;
	}

	public Cursor getEnterpriseApps() {
		// Ordered by the autoincrement uid, so rows come back in the order they were inserted.
		return database.query("enterprise_apps", null,
				null, null, null, null, "uid asc");
	}
	
	public Cursor getExitAppDetails() {
		return database.query("table_exit_app_details", null,
				null, null, null, null,null);
	}

	public Cursor getApps() {
		return database.query("apps", null, null, null,
				null, null, "label asc");
	}

	public Cursor getWebsiteNames() {
		return database.query("websitenames", null, null, null,
				null, null, "websitename asc");
	}

	/**
	 * Returns null when the login table has no rows. The cursor is closed before returning.
	 */
	public String getLoginPassword() {
		// Only the first row is read if the login table holds more than one.
		Cursor c = database.query("login",
				new String[] { "password" },
				null, null, null, null, null);
		String password = null;
		if (c.moveToFirst()) {
			password = c.getString(c.getColumnIndex("password"));
		}
		c.close();
		return password;
	}

	public void markAdminMessagesRead() {
		try {
			database.beginTransaction();
			// Sets is_read to 1 on every row that has 0 in one update; rows with any other value
			// are left alone.
			String[] whereArgs = { String.valueOf(0) };
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			database.update("table_admin_message", cv,
					"is_read=?", whereArgs);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Overwrites the row or rows for websiteid; a missing row is not created, since
	 * insertWebsiteLinkSetting is the call that adds one.
	 */
	public void updateWebsiteLinkSetting(int websiteid, int locationsetting, int audiovideosetting, int enableincognito) {
		try {
			database.beginTransaction();
			String[] whereArgs = { String.valueOf(websiteid) };
			ContentValues cv = new ContentValues();
			cv.put("website_id", websiteid);
			cv.put("location_setting", locationsetting);
			cv.put("audio_video_setting", audiovideosetting);
			cv.put("enable_incognito_mode", enableincognito);
			database.update("website_link_setting", cv,
					"website_id=?", whereArgs);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public int updateLoginPassword(final String password) {
		ContentValues cv = new ContentValues();
		cv.put("password", password);
		// With no where clause every row in login gets the new password; the result is the number
		// of rows changed, 0 if the table is empty.
		return database.update("login", cv,
				null, null);
	}

	/**
	 * Returns the number of rows changed, not a row id; 0 means no row matched.
	 */
	public long updateApp(final KioskAppDetail app) {

		database.beginTransaction();
		long lastId = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put("folder_id", app.getFoderId());
			cv.put("package_name", app.getPackageName());
			cv.put("label", app.getAppLable());
			cv.put("icon", app.getAppIcon());
			cv.put("password", app.getAppPassword());
			cv.put("hide_iconin_homescreen",
					app.getHideIconinHomescreen());
			cv.put("launch_at_startup",
					app.getLaunchatStartup());
			cv.put("restart_app_onrelaunch",
					app.getRestartAppOnRelaunch());
			cv.put("component_name", app.getComponentName());
			cv.put("is_system_app", app.isSystemApp());

			String componentName = app.getComponentName();

			// A blank component selects by package, so every row of that package receives the same
			// values; otherwise only the row holding that component changes.
			if(componentName==null || componentName.trim().isEmpty()) {
				lastId = database.update("apps", cv,
						"package_name = ?", new String[] { app.getPackageName() });
			}else {
				lastId = database.update("apps", cv,
						"component_name = ?", new String[] { componentName });
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return lastId;
	}

	public long updateWebsiteName(final WebsiteNames websiteNames) {

		database.beginTransaction();
		long lastId = -1;
		try {
			ContentValues cv = new ContentValues();
			// _id is written back with its own value, so the row keeps its key.
			cv.put("_id", websiteNames.getId());
			cv.put("websitelink", websiteNames.getWebsiteName());
			cv.put("websitename", websiteNames.getWebsiteDisplay());
			cv.put("protocol", websiteNames.getWebsiteProtocol());
			cv.put("subdomain", websiteNames.getSubdomain());
			cv.put("startup", websiteNames.getStartup());
			cv.put("iconimage", websiteNames.getIconImagePath());

			// The result is the count of rows changed, so 0 means no row had this id and the log
			// line below reports failure.
			lastId = database.update("websitenames", cv,
					"_id = '" + websiteNames.getId()
							+ "'", null);

			Log.i(logTag, "["
					+ websiteNames.getWebsiteName() + "] update txn id ["+lastId+"]"
					+ "websitelink" + " = '"
					+ websiteNames.getWebsiteName() + "'"
					+ (lastId>0?"succesfuly":"failed"));
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return lastId;
	}

	 public void close() {
		database.close();
	}

	public void deleteAdminMessages() {
		// Removes every admin message, read or unread.
		database.delete("table_admin_message",
				null,
				null);
	}

	public int deleteCloudHistory() {
		return database.delete("cloud_history",null,null);
	}

	public int deleteEnterpriseApps() {
		return database.delete("enterprise_apps",
				null,
				null);
	}
	
	public void deleteExitAppDetails() {
		database.delete("table_exit_app_details",
				null,
				null);
	}

	/**
	 * Returns the number of rows deleted, or -1 when the package has no rows at all, because
	 * neither branch then runs.
	 */
	public int deleteApp(final String packageName,String componentName) {
		int status = -1;
		// countAppsByPackage runs its own query; a count of 0 skips both branches and leaves
		// status at -1.
		if (countAppsByPackage(packageName) == 1) {

			String query;
			String whereClause = "package_name = ? ";

			// With a single row for the package, a given component must match too, so a mismatched
			// component deletes nothing and returns 0; a component that is blank or the literal
			// text null counts as absent.
			if (componentName != null && !componentName.trim().isEmpty() && !componentName.trim().equalsIgnoreCase("null")) {

				query = "package_name = ? AND component_name = ?";
				String[] selectionArgs = {packageName, componentName};
				status = database.delete("apps",
						query,
						selectionArgs
				);

			} else {

				String[] selectionArgs = {
						packageName};
				status = database.delete("apps",
						whereClause,
						selectionArgs
				);

			}

		} else if (countAppsByPackage(packageName) > 1) {
			// Reached after a second count query; with several rows for the package, a component
			// alone selects the row without checking the package, while no component removes every
			// row of the package.
			String whereClause = "package_name=?";

			if (componentName != null && !componentName.trim().isEmpty() && !componentName.equalsIgnoreCase("null")){
				whereClause = "component_name=?";
				String[] whereArgs = { String.valueOf(componentName) };
				status = database.delete("apps",
						whereClause,
						whereArgs
				);

			}else{
				String[] whereArgs = { String.valueOf(packageName) };
				status = database.delete("apps",
						whereClause,
						whereArgs
				);
			}
		}
		return status;
	}


	public int deleteAllApps() {
		return database.delete("apps",
				null,
				null);
	}

	public int deleteWebsiteNames() {
		return database.delete("websitenames",
				null,
				null);
	}

	public int deleteWebsiteByLink(final String websitelink) {
		String whereClause = "websitelink=?";
		// String.valueOf turns a null link into the text null, which is then matched literally;
		// every row with the link is removed.
		String[] whereArgs = { String.valueOf(websitelink) };
		return database.delete("websitenames", whereClause,
				whereArgs);
	}


	public int deleteWebsiteLinkSettings() {
		return database.delete("website_link_setting",
				null,
				null);
	}


	public void deleteWebsiteLinkSetting(final int websiteid) {
		String whereClause = "website_id=?";
		String[] whereArgs = { String.valueOf(websiteid) };
		database.delete("website_link_setting", whereClause,
				whereArgs);
	}

	/**
	 * When isComponentAvailable is true, packageName holds a component name and is matched against
	 * component_name.
	 */
	public Cursor getAppCursor(final String packageName,boolean isComponentAvailable) {
		if(isComponentAvailable)
			return database.query("apps", null,
					"component_name = ?",
					new String[] { packageName }, null, null,
					"label asc");
		else
		return database.query("apps", null,
				"package_name = ?",
				new String[] { packageName }, null, null,
				"label asc");
	}

	public Cursor getWebsiteLinkSetting(final int websiteid) {
		String whereClause = "website_id=?";
		String[] whereArgs = { String.valueOf(websiteid) };
		return database.query("website_link_setting", null,
				whereClause,
				whereArgs,
				null, null,
				null);
	}

	public Cursor getAppsLaunchAtStartup() {
		// Returns apps with launch_at_startup equal to 1, ordered by _id, which is insertion
		// order.
		Cursor c = database.query("apps", null,
				"launch_at_startup = ?",
				new String[] { String.valueOf(1) }, null, null,
				"_id asc");
		Log.i(logTag,"count of apps on device boot ["+c.getCount()+"]");
		return c;
	}

	/**
	 * Counts by loading matching rows; the cursor is closed after counting.
	 */
	public int countAppsByPackage(final String packageName) {
		String whereClause = "package_name = ?";
		// A null package becomes the text null through String.valueOf and is matched as that
		// string.
		String[] whereArgs = { String.valueOf(packageName) };
		Cursor c = database
				.query("apps", null, whereClause,
						whereArgs,
						null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int countUnreadAdminMessages() {
		String whereClause = "is_read = ?";
		// Counts rows with is_read 0; rows set to 1 by markAdminMessagesRead are not counted.
		String[] whereArgs = { String.valueOf(0) };
		Cursor c = database.query("table_admin_message", null,
				whereClause, whereArgs, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public Cursor getWebsiteByLink(final String websitelink) {
		String whereClause = "websitelink = ?";
		String[] whereArgs = { websitelink };
		Cursor c = database
				.query("websitenames", null, whereClause,
						whereArgs,
						null, null, "websitename asc");
		Log.i(logTag, "Cursor [" + c.getCount() + "] for package ["
				+ websitelink + "]");
		return c;
	}

	public void insertAdminMessage(String adminName, String adminMessage,
							 String timeStamp, int is_read) {
		try {
			database.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("admin_name", adminName);
			cv.put("admin_message", adminMessage);
			cv.put("message_time", timeStamp);
			cv.put("is_read", is_read);
			database.insert("table_admin_message", null, cv);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Upserts by cloud_id: an existing id gets a new type and timestamp, a new id is inserted. The
	 * result is the rows changed for an update, or the new row id for an insert, -1 if the insert
	 * fails.
	 */
	public long saveCloudHistory(String cloud_id, String type) {
		long rs = -1;
		database.beginTransaction();
		String where = "cloud_id = ?";
		String[] whereArgs = { cloud_id };

		// Uses the device's local time in a fixed English format, so the text does not vary with
		// the device locale; nine o'clock and two seconds renders as 09:00:02.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date date = Calendar.getInstance().getTime();
		String strDate = formatter.format(date);

		try {
			ContentValues cv = new ContentValues();
			cv.put("cloud_id", cloud_id);
			cv.put("updated_at", strDate);
			cv.put("type", type);

			// The existence check runs inside the transaction that was already begun, so the check
			// and the write commit together.
			if (cloudIdExists(cloud_id)) {
				rs = database.update("cloud_history", cv,
						where, whereArgs);
			} else {
				rs = database.insert("cloud_history",
						null, cv);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return rs;
	}

	/**
	 * Appends a row on every call without looking for duplicates; deleteExitAppDetails clears them
	 * all.
	 */
	public void insertExitAppDetail(String packagename,String componentname,final int is_System_app) {
		try {
			database.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("packagename", packagename);
			cv.put("componentname", componentname);
			cv.put("systemapp", is_System_app);

			database.insert("table_exit_app_details", null, cv);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Always inserts, so two calls for the same websiteid leave two rows, and
	 * updateWebsiteLinkSetting then changes both.
	 */
	public void insertWebsiteLinkSetting(final int websiteid, final int locationsetting,
									final int audiovideosetting,final int enableincognito) {
		try {
			database.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("website_id",
					websiteid);
			cv.put("location_setting",
					locationsetting);
			cv.put("audio_video_setting",
					audiovideosetting);
			cv.put("enable_incognito_mode",
					enableincognito);
			database.insert(
					"website_link_setting",
					null, cv);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Inserts only when no matching row exists; returns the new row id, or -1 when a match already
	 * exists or the insert fails.
	 */
	public long insertApp(final KioskAppDetail app) {

		long rs = -1;

		ContentValues cv = new ContentValues();
		cv.put("folder_id", app.getFoderId());
		cv.put("package_name", app.getPackageName());
		cv.put("label", app.getAppLable());
		cv.put("icon", app.getAppIcon());
		cv.put("password", app.getAppPassword());
		cv.put("hide_iconin_homescreen",
				app.getHideIconinHomescreen());
		cv.put("launch_at_startup", app.getLaunchatStartup());
		cv.put("restart_app_onrelaunch",
				app.getRestartAppOnRelaunch());
		cv.put("component_name", app.getComponentName());

		cv.put("is_system_app",app.isSystemApp());

		String packageName = app.getPackageName();
			String componentname = app.getComponentName();
			// A component that is blank or the literal text null counts as absent, and then the
			// package alone must be unused. Example: with p and component p/.A stored, inserting
			// p/.B succeeds, while inserting p with no component is skipped because p already
			// exists.
			if (componentname != null && !componentname.trim().isEmpty() && !componentname
					.equalsIgnoreCase("null")) {
				// The existence check runs before the transaction is begun, so only the insert
				// itself is inside it.
				if (!appExists(packageName, componentname)) {
					database.beginTransaction();
					try {
						rs = database.insert("apps", null, cv);
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
			} else {
				if (!packageExists(packageName)) {
					database.beginTransaction();
					try {
						rs = database.insert(
								"apps", null, cv);
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
			}

		return rs;
	}

	/**
	 * Always inserts, letting SQLite assign _id; duplicate links are not checked and the result is
	 * -1 if the insert fails.
	 */
	public long insertWebsiteName(final WebsiteNames website) {

		long rs = -1;

		database.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("websitelink", website.getWebsiteName());
			cv.put("websitename", website.getWebsiteDisplay());
			cv.put("subdomain", website.getSubdomain());
			cv.put("startup", website.getStartup());
			cv.put("protocol", website.getWebsiteProtocol());
			//add website icon
			cv.put("iconimage", website.getIconImagePath());

			rs = database.insert("websitenames", null, cv);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return rs;
	}

	public boolean appExists(String packageName,String componentname) {
		String[] tableColumns = new String[] { "package_name",
				"component_name"};

		String whereClause = "package_name = ? AND component_name = ?";
		String[] whereArgs = { packageName,componentname };

		// Reassigns the shared field from the helper, so this check works even if open() has not
		// been called.
		database = helper.getWritableDatabase();
		Cursor cursor = database.query("apps",
				tableColumns, whereClause, whereArgs, null, null, null);

		int exists = (cursor.getCount() > 0) ? 1 : 0;
		cursor.close();
		return exists == 1 ? true : false;
	}

	public boolean packageExists(String packageName){
		String[] tableColumns = new String[] { "package_name"};

		String whereClause = "package_name = ?";
		String[] whereArgs = { packageName };

		database = helper.getWritableDatabase();
		Cursor cursor = database.query("apps",
				tableColumns, whereClause, whereArgs, null, null, null);

		int exists = (cursor.getCount() > 0) ? 1 : 0;
		cursor.close();
		return exists == 1 ? true : false;
	}

	public boolean cloudIdExists(String cloud_id){
		String[] tableColumns = new String[] { "cloud_id" };

		String whereClause = "cloud_id = ?";
		String[] whereArgs = { cloud_id };

		database = helper.getWritableDatabase();
		Cursor cursor = database.query("cloud_history",
				tableColumns, whereClause, whereArgs, null, null, null);

		int exists = (cursor.getCount() > 0) ? 1 : 0;
		cursor.close();
		return exists == 1 ? true : false;
	}

}
