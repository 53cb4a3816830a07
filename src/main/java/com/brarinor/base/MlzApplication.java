/*
 * Application object that holds app-wide state: a list of registered activities, a string map of
 * global values, and one greenDAO session that is opened on first use. Screens reach the session
 * through getDaoSession by casting getApplication(), as SpecDetectWhiteFragment and
 * SpecWhiteLineHistoryActivity do to get DetectDao.
 */
package com.brarinor.base;

import android.app.Activity;
import android.app.Application;

import com.brarinor.modules.spec.dao.DaoMaster;
import com.brarinor.modules.spec.dao.DaoSession;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The application: keeps the open activities, app-wide values and the greenDAO session.
 */
public class MlzApplication extends Application {

	/** 数据库文件名 **/
	public static final String DB_NAME = "baoql-db";

	private List<Activity> activityList = new LinkedList<Activity>();

	private Map<String, String> globalVariables = new HashMap<String, String>();

	private DaoSession daoSession = null;

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void putGlobalVariable(String key, String value) {
		globalVariables.put(key, value);
	}

	/**
	 * Opens the SQLite file on first use; every screen shares the one session.
	 */
	public synchronized DaoSession getDaoSession() {
		// Because the method is synchronized and checks for null first, only one helper and one
		// session are ever created, even when two threads ask at the same time.
		if (daoSession == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, DB_NAME);
			// getWritableDb creates the file and runs OpenHelper.onCreate the first time the
			// database is opened.
			daoSession = new DaoMaster(helper.getWritableDb()).newSession();
		}
		return daoSession;
	}
}
