/*
 * Holds DetectDao for one session. It copies the master's DETECT configuration, gives the copy its
 * own identity scope, and registers the DAO for DetectModel.
 */
package com.brarinor.modules.spec.dao;

import com.brarinor.modules.spec.dao.model.DetectModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig detectDaoConfig;

	private final DetectDao detectDao;

	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloning gives each session its own identity scope instead of sharing the master's
		// configuration object.
		detectDaoConfig = daoConfigMap.get(DetectDao.class).clone();
		detectDaoConfig.initIdentityScope(type);
		detectDao = new DetectDao(detectDaoConfig, this);
		// Registering lets the session's generic insert and load methods route DetectModel
		// entities to this DAO.
		registerDao(DetectModel.class, detectDao);
	}

	public DetectDao getDetectDao() {
		return detectDao;
	}
}
