package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.ParamsPlan;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for the ParamsPlan table: saved RK410 parameter plans, keyed by a Long id stored in _id.
 */
public class ParamsPlanDao extends AbstractDao<ParamsPlan, Long> {

	public static final String TAG = "ParamsPlanDao";

	public static final String TABLENAME = "ParamsPlan";

	/**
	 * Property ordinals must match the column order in createTable, bindValues and readEntity.
	 * CREATE_TIME is a Date, stored as milliseconds in an INTEGER column.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property NAME = new Property(1, String.class, "name", false, "NAME");
		public final static Property JSON = new Property(2, String.class, "json", false, "JSON");
		public final static Property TITLE_NAME = new Property(3, String.class, "titleName", false, "TITLE_NAME");
		public final static Property ITEM_TYPE = new Property(4, int.class, "itemType", false, "ITEM_TYPE");
		public final static Property CONFIG_NOTE = new Property(5, String.class, "configNote", false, "CONFIG_NOTE");
		public final static Property CREATE_TIME = new Property(6, Date.class, "createTime", false, "CREATE_TIME");
		public final static Property MOBILE = new Property(7, String.class, "mobile", false, "MOBILE");
	}

	/**
	 * Built once on the first loadParamsPlanByName call; the name is bound on every call.
	 */
	private Query<ParamsPlan> planByNameQuery;
	/**
	 * Built once on the first loadAllParamsPlan call and reused afterwards.
	 */
	private Query<ParamsPlan> allPlanQuery;

	public ParamsPlanDao(DaoConfig config) {
		super(config);
	}

	public ParamsPlanDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// itemType is a plain int on the entity, so its column is NOT NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'JSON' TEXT," + // 2: json
				"'TITLE_NAME' TEXT," + // 3: titleName
				"'ITEM_TYPE' INTEGER NOT NULL ," + // 4: itemType
				"'CONFIG_NOTE' TEXT," + // 5: configNote
				"'CREATE_TIME' INTEGER," + // 6: createTime
				"'MOBILE' TEXT);"); // 7: mobile
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ParamsPlan entity) {
		// The statement is reused, so old bindings must go before null fields are skipped.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String json = entity.getJson();
		if (json != null) {
			stmt.bindString(3, json);
		}

		String titleName = entity.getTitleName();
		if (titleName != null) {
			stmt.bindString(4, titleName);
		}

		stmt.bindLong(5, entity.getItemType());

		String configNote = entity.getConfigNote();
		if (configNote != null) {
			stmt.bindString(6, configNote);
		}

		Date createTime = entity.getCreateTime();
		if (createTime != null) {
			stmt.bindLong(7, createTime.getTime());
		}

		String mobile = entity.getMobile();
		if (mobile != null) {
			stmt.bindString(8, mobile);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public ParamsPlan readEntity(Cursor cursor, int offset) {
		ParamsPlan entity = new ParamsPlan();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, ParamsPlan entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTitleName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setItemType(cursor.getInt(offset + 4));
		entity.setConfigNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setCreateTime(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
		entity.setMobile(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
	}

	@Override
	protected Long updateKeyAfterInsert(ParamsPlan entity, long rowId) {
		// Copies the SQLite-assigned rowid back onto the entity after insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(ParamsPlan entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 根据方案名称查询方案
	 * @param name
	 * @return the first plan with that name, or null
	 */
	public ParamsPlan loadParamsPlanByName(String name) {
		synchronized (this) {
			if (planByNameQuery == null) {
				QueryBuilder<ParamsPlan> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.NAME.eq(null));

				planByNameQuery = queryBuilder.build();
			}
		}
		Query<ParamsPlan> query = planByNameQuery.forCurrentThread();
		query.setParameter(0, name);
		List<ParamsPlan> planList = query.list();
		if ((planList != null) && (planList.size() > 0)) {
			return planList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 查询所有方案，按创建时间排序
	 * @return List, oldest first
	 */
	public List<ParamsPlan> loadAllParamsPlan() {
		synchronized (this) {
			if (allPlanQuery == null) {
				QueryBuilder<ParamsPlan> queryBuilder = queryBuilder();
				queryBuilder.orderAsc(Properties.CREATE_TIME);

				allPlanQuery = queryBuilder.build();
			}
		}
		Query<ParamsPlan> query = allPlanQuery.forCurrentThread();
		return query.list();
	}
}
