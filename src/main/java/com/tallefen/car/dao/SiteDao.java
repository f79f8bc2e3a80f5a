package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.SiteBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for the Site table: dealer and service sites cached per city, keyed by a Long id stored in
 * _id. brandNames is not stored; only the brandName picked from it is.
 */
public class SiteDao extends AbstractDao<SiteBean, Long> {

	public static final String TAG = "SiteDao";

	public static final String TABLENAME = "Site";

	/**
	 * Property ordinals must match the column order in createTable, bindValues and readEntity.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property NAME = new Property(1, String.class, "name", false, "NAME");
		public final static Property ADDRESS = new Property(2, String.class, "address", false, "ADDRESS");
		public final static Property CONTACT = new Property(3, String.class, "contact", false, "CONTACT");
		public final static Property DISTANCE = new Property(4, Double.class, "distance", false, "DISTANCE");
		public final static Property CITY = new Property(5, String.class, "city", false, "CITY");
		public final static Property BRAND_NAME = new Property(6, String.class, "brandName", false, "BRAND_NAME");
	}

	/**
	 * Built once on the first getSiteByCity call; the city is bound on every call.
	 */
	private Query<SiteBean> siteQuery;
	/**
	 * Built once on the first deleteSiteByCity call; the city is bound on every call.
	 */
	private DeleteQuery<SiteBean> del_siteQuery;

	public SiteDao(DaoConfig config) {
		super(config);
	}

	public SiteDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'ADDRESS' TEXT," + // 2: address
				"'CONTACT' TEXT," + // 3: contact
				"'DISTANCE' REAL," + // 4: distance
				"'CITY' TEXT," + // 5: city
				"'BRAND_NAME' TEXT);"); // 6: brandName
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, SiteBean entity) {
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

		String address = entity.getAddress();
		if (address != null) {
			stmt.bindString(3, address);
		}

		String contact = entity.getContact();
		if (contact != null) {
			stmt.bindString(4, contact);
		}

		Double distance = entity.getDistance();
		if (distance != null) {
			stmt.bindDouble(5, distance);
		}

		String city = entity.getCity();
		if (city != null) {
			stmt.bindString(6, city);
		}

		String brandName = entity.getBrandName();
		if (brandName != null) {
			stmt.bindString(7, brandName);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public SiteBean readEntity(Cursor cursor, int offset) {
		SiteBean entity = new SiteBean();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, SiteBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setContact(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setDistance(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
		entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setBrandName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	@Override
	protected Long updateKeyAfterInsert(SiteBean entity, long rowId) {
		// Copies the SQLite-assigned rowid back onto the entity after insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(SiteBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 根据城市查询站点
	 * @param city
	 * @return List, in insertion order
	 */
	public List<SiteBean> getSiteByCity(String city) {
		synchronized (this) {
			if (siteQuery == null) {
				QueryBuilder<SiteBean> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.CITY.eq(null));

				siteQuery = queryBuilder.build();
			}
		}
		Query<SiteBean> query = siteQuery.forCurrentThread();
		query.setParameter(0, city);
		return query.list();
	}

	/**
	 * 根据城市删除站点
	 * @param city
	 */
	public void deleteSiteByCity(String city) {
		synchronized (this) {
			if (del_siteQuery == null) {
				QueryBuilder<SiteBean> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.CITY.eq(null));

				del_siteQuery = queryBuilder.buildDelete();
			}
		}
		DeleteQuery<SiteBean> query = del_siteQuery.forCurrentThread();
		query.setParameter(0, city);
		// Rows are removed in SQL only; entities already in the identity scope stay attached.
		query.executeDeleteWithoutDetachingEntities();
	}
}
