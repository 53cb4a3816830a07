/*
 * The greenDAO entry point. The constructor registers DetectDao's configuration for the opened
 * database, newSession builds sessions that share that configuration, and OpenHelper creates the
 * DETECT table when the file is new.
 */
package com.brarinor.modules.spec.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the app's SQLite file and hands out sessions over it.
 */
public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Both the helper and the master receive this number; the helper compares it with the version
	 * stored in the file to decide between create and upgrade.
	 */
	public static final int SCHEMA_VERSION = 1;

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(DetectDao.class);
	}

	public DaoSession newSession() {
		// A Session identity scope caches entities per session, so loading the same id twice
		// returns the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	/** Creates the tables in a new file. */
	public static class OpenHelper extends DatabaseOpenHelper {

		public OpenHelper(Context context, String name) {
			super(context, name, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			// false leaves out IF NOT EXISTS, which works because onCreate runs only for a newly
			// created file.
			DetectDao.createTable(db, false);
		}
	}
}
