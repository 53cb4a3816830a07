/*
 * Maps DetectModel to and from the DETECT table for greenDAO. bindValues writes an entity's fields
 * into an insert or update statement by position, readEntity reads a cursor row back by offset,
 * and the key methods let greenDAO assign and look up the auto-increment _id. The Properties
 * order, the CREATE TABLE column order, the bind indexes 1–7 and the cursor offsets 0–6 must all
 * stay aligned; changing one without the others puts values into the wrong columns.
 */
package com.brarinor.modules.spec.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.brarinor.modules.spec.dao.model.DetectModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "DETECT". INSERT_TIME holds epoch milliseconds.
 */
public class DetectDao extends AbstractDao<DetectModel, Long> {

	public static final String TABLENAME = "DETECT";

	/** Properties of entity DetectModel, in column order. */
	public static class Properties {
		/**
		 * Property ordinals match the cursor offsets used in readEntity; Id is the primary key,
		 * stored in "_id".
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property DetectType = new Property(1, Integer.class, "detectType", false, "DETECT_TYPE");
		public final static Property DetectValue = new Property(2, Double.class, "detectValue", false, "DETECT_VALUE");
		public final static Property InsertTime = new Property(3, Date.class, "insertTime", false, "INSERT_TIME");
		public final static Property NurserType = new Property(4, Integer.class, "nurserType", false, "NURSER_TYPE");
		public final static Property PartType = new Property(5, Integer.class, "partType", false, "PART_TYPE");
		public final static Property UserId = new Property(6, String.class, "userId", false, "USER_ID");
	}

	public DetectDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// Passing true adds IF NOT EXISTS, so running the statement against an existing table does
		// not fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns an id that is not
		// reused whenever an entity is inserted with a null id.
		db.execSQL("CREATE TABLE " + constraint + "\"DETECT\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"\"DETECT_TYPE\" INTEGER," +
				"\"DETECT_VALUE\" REAL," +
				"\"INSERT_TIME\" INTEGER," +
				"\"NURSER_TYPE\" INTEGER," +
				"\"PART_TYPE\" INTEGER," +
				"\"USER_ID\" TEXT);");
	}

	public static void dropTable(Database db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DETECT\"");
	}

	@Override
	protected void bindValues(DatabaseStatement stmt, DetectModel entity) {
		// Bindings are cleared first because null fields are skipped below; otherwise a reused
		// statement would keep the previous entity's value in any column left unbound.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// A null id stays unbound, so it is NULL in the statement and SQLite generates the
			// key.
			stmt.bindLong(1, id);
		}
		Integer detectType = entity.getDetectType();
		if (detectType != null) {
			stmt.bindLong(2, detectType);
		}
		Double detectValue = entity.getDetectValue();
		if (detectValue != null) {
			stmt.bindDouble(3, detectValue);
		}
		Date insertTime = entity.getInsertTime();
		if (insertTime != null) {
			// Dates are stored as getTime() milliseconds, and readEntity rebuilds them with new
			// Date(long).
			stmt.bindLong(4, insertTime.getTime());
		}
		Integer nurserType = entity.getNurserType();
		if (nurserType != null) {
			stmt.bindLong(5, nurserType);
		}
		Integer partType = entity.getPartType();
		if (partType != null) {
			stmt.bindLong(6, partType);
		}
		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(7, userId);
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DetectModel entity) {
		// Wraps the Android statement so that both overloads share the one binding path above.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// offset is the column where this entity starts in the cursor; the key is its first
		// column.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected DetectModel readEntity(Cursor cursor, int offset) {
		DetectModel entity = new DetectModel();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, DetectModel entity, int offset) {
		// Each column is checked for null first, because getInt and getLong may return 0 for NULL,
		// which would turn a missing value into a real zero.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setDetectType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setDetectValue(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
		entity.setInsertTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
		entity.setNurserType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setPartType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	@Override
	protected Long updateKeyAfterInsert(DetectModel entity, long rowId) {
		// After an insert, the row id SQLite assigned is written back, so the caller's entity now
		// holds its key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(DetectModel entity) {
		return entity == null ? null : entity.getId();
	}

	@Override
	protected boolean hasKey(DetectModel entity) {
		// An entity without an id counts as not yet stored.
		return entity.getId() != null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true allows greenDAO to run updates on stored entities.
		return true;
	}
}
