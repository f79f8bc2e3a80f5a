package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.FailServerAddress;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for the FailServer table: standby server addresses from ha/get_failserver_address, keyed
 * by a Long id stored in _id.
 */
public class FailServerDao extends AbstractDao<FailServerAddress, Long> {

	public static final String TAG = "FailServerDao";

	public static final String TABLENAME = "FailServer";

	/**
	 * Property ordinals must match the column order in createTable, bindValues and readEntity.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property IP_ADDRESS = new Property(1, String.class, "ipAddress", false, "IP_ADDRESS");
		public final static Property PORT = new Property(2, String.class, "port", false, "PORT");
	}

	/**
	 * Built once on the first getFailServerAddress call and reused afterwards.
	 */
	private Query<FailServerAddress> failServerQuery;

	public FailServerDao(DaoConfig config) {
		super(config);
	}

	public FailServerDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'IP_ADDRESS' TEXT," + // 1: ipAddress
				"'PORT' TEXT);"); // 2: port
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FailServerAddress entity) {
		// The statement is reused, so old bindings must go before null fields are skipped.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String ipAddress = entity.getIpAddress();
		if (ipAddress != null) {
			stmt.bindString(2, ipAddress);
		}

		String port = entity.getPort();
		if (port != null) {
			stmt.bindString(3, port);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public FailServerAddress readEntity(Cursor cursor, int offset) {
		FailServerAddress entity = new FailServerAddress();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, FailServerAddress entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setIpAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPort(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected Long updateKeyAfterInsert(FailServerAddress entity, long rowId) {
		// Copies the SQLite-assigned rowid back onto the entity after insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(FailServerAddress entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 查询备用服务器地址
	 * @return the first stored address, or null when none is stored
	 */
	public FailServerAddress getFailServerAddress() {
		synchronized (this) {
			if (failServerQuery == null) {
				QueryBuilder<FailServerAddress> queryBuilder = queryBuilder();
				queryBuilder.orderAsc(Properties.Id);
				queryBuilder.limit(1);

				failServerQuery = queryBuilder.build();
			}
		}
		Query<FailServerAddress> query = failServerQuery.forCurrentThread();
		List<FailServerAddress> addressList = query.list();
		if ((addressList != null) && (addressList.size() > 0)) {
			return addressList.get(0);
		} else {
			return null;
		}
	}
}
