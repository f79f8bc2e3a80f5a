/*
 * Maps UserInfoData objects to rows of the UserInfo SQLite table for greenDAO and back. bindValues
 * writes an entity's fields into a reused insert or update statement, and readKey and the two
 * readEntity methods rebuild the key or the entity from a cursor; both sides depend on the column
 * order set by Properties and createTable. After an insert, updateKeyAfterInsert copies the new
 * row id onto the entity. The static helpers loadUserInfo and updateUserInfoData each open the
 * "CGApp-db" database, make a fresh session, run one operation and close the database before
 * returning.
 */
package com.tallefen.car.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.UserInfoData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for the UserInfo table. It holds the logged-in user's profile as a single row, keyed by a
 * Long id stored in _id.
 */
public class UserInfoDao extends AbstractDao<UserInfoData, Long> {

	public static final String TAG = "UserInfoDao";

	public static final String TABLENAME = "UserInfo";

	/**
	 * Property ordinals must match the column order in createTable, bindValues and readEntity.
	 */
	public static class Properties {
		/**
		 * The fourth argument marks this as the primary key. Its column is _id, so readKey and
		 * readEntity find it at the cursor offset itself.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property GENER = new Property(1, String.class, "gener", false, "GENER");
		public final static Property NICKNAME = new Property(2, String.class, "nickname", false, "NICKNAME");
		public final static Property HEAD_IMG_URL = new Property(3, String.class, "headImgUrl", false, "HEAD_IMG_URL");
		public final static Property MOBILE = new Property(4, String.class, "mobile", false, "MOBILE");
		/**
		 * The three bind flags are primitive ints, so they are read with getInt without a null
		 * check, which matches their NOT NULL columns.
		 */
		public final static Property BIND_WX = new Property(5, int.class, "bindWX", false, "BIND_WX");
		public final static Property BIND_QQ = new Property(6, int.class, "bindQQ", false, "BIND_QQ");
		public final static Property BIND_SINA = new Property(7, int.class, "bindSINA", false, "BIND_SINA");
	}

	public UserInfoDao(DaoConfig config) {
		super(config);
	}

	public UserInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set, the CREATE statement does not fail when the table is already
		// there.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The bind flags are plain ints on the entity, so their columns are NOT NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'GENER' TEXT," + // 1: gener
				"'NICKNAME' TEXT," + // 2: nickname
				"'HEAD_IMG_URL' TEXT," + // 3: headImgUrl
				"'MOBILE' TEXT," + // 4: mobile
				"'BIND_WX' INTEGER NOT NULL ," + // 5: bindWX
				"'BIND_QQ' INTEGER NOT NULL ," + // 6: bindQQ
				"'BIND_SINA' INTEGER NOT NULL );"); // 7: bindSINA
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfoData entity) {
		// The statement is reused, so old bindings must go before null fields are skipped.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Bind indexes are 1-based, so the column with ordinal n binds at n + 1; for example,
			// mobile has ordinal 4 and binds at 5. If the id is null, _id stays NULL, and SQLite
			// then gives the INTEGER PRIMARY KEY a new rowid.
			stmt.bindLong(1, id);
		}

		String gener = entity.getGener();
		if (gener != null) {
			stmt.bindString(2, gener);
		}

		String nickname = entity.getNickname();
		if (nickname != null) {
			stmt.bindString(3, nickname);
		}

		String headImgUrl = entity.getHeadImgUrl();
		if (headImgUrl != null) {
			stmt.bindString(4, headImgUrl);
		}

		String mobile = entity.getMobile();
		if (mobile != null) {
			stmt.bindString(5, mobile);
		}

		// The flags are bound on every call because primitives cannot be null.
		stmt.bindLong(6, entity.getBindWX());
		stmt.bindLong(7, entity.getBindQQ());
		stmt.bindLong(8, entity.getBindSINA());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's first column sits in the cursor, so the same code also
		// works when these columns are not the first ones in the row.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public UserInfoData readEntity(Cursor cursor, int offset) {
		UserInfoData entity = new UserInfoData();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, UserInfoData entity, int offset) {
		// Each column is read at offset + its Properties ordinal; if the column order changes,
		// this method, bindValues and createTable must change together.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setGener(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setHeadImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setBindWX(cursor.getInt(offset + 5));
		entity.setBindQQ(cursor.getInt(offset + 6));
		entity.setBindSINA(cursor.getInt(offset + 7));
	}

	@Override
	protected Long updateKeyAfterInsert(UserInfoData entity, long rowId) {
		// For an INTEGER PRIMARY KEY table, rowId is the _id value, so storing it lets a later
		// update or delete find the row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(UserInfoData entity) {
		// A null entity gives a null key instead of throwing.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 查询本地用户信息
	 * @param context
	 * @return the stored UserInfoData (the first row), or null when there is none
	 */
	public static UserInfoData loadUserInfo(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		UserInfoData userInfoData = null;
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();

			UserInfoDao userInfoDao = daoSession.getUserInfoDao();
			// loadAll reads every row, but only the first is kept; an empty table leaves the
			// result null.
			List<UserInfoData> userList = userInfoDao.loadAll();
			if ((userList != null) && (userList.size() > 0)) {
				userInfoData = userList.get(0);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so the caller gets null just as it would for
			// an empty table.
			e.printStackTrace();
		} finally {
			// 退出数据库
			if (db != null) {
				// The database is closed before returning, so the entity that comes back is not
				// tied to an open connection.
				db.close();
			}
		}
		return userInfoData;
	}

	/**
	 * 更新本地用户信息
	 * @param context
	 * @param userInfoData
	 */
	public static void updateUserInfoData(Context context, UserInfoData userInfoData) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();

			UserInfoDao userInfoDao = daoSession.getUserInfoDao();
			// update writes to the row whose _id matches the entity's id; it does not insert a
			// missing row, and any failure is only printed.
			userInfoDao.update(userInfoData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 退出数据库
			if (db != null) {
				db.close();
			}
		}
	}
}
