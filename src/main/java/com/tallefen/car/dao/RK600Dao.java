/*
 * Maps RK600 entities to the RK600 SQLite table through greenDAO. Properties fixes each field's
 * ordinal and column, createTable and dropTable manage the schema, bindValues writes an entity
 * into a statement by those ordinals, and readEntity reads the same ordinals back from a cursor.
 * Each instance query method builds its greenDAO query lazily under the DAO's lock, caches it in a
 * field and reruns it with a new parameter on every call. Each static helper opens the CGApp-db
 * database, builds a fresh DaoMaster and DaoSession, delegates to an instance method and closes
 * the database in finally.
 */
package com.tallefen.car.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.RK600;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * The Long key comes from the _id column, which SQLite declares as INTEGER PRIMARY KEY and so
 * treats as the row id.
 */
public class RK600Dao extends AbstractDao<RK600, Long>{
	
	public static final String TAG = "RK600Dao";     //获取调试信息

    public static final String TABLENAME = "RK600";
    
    /**
     * Each ordinal is the column's position in createTable, one less than its bind index in
     * bindValues, and its cursor offset in readEntity, so all three must change together. Only Id
     * is flagged as the primary key.
     */
    public static class Properties {
           public final static Property Id = new Property(0, Long.class, "id", true, "_id");
           public final static Property UE_SN = new Property(1, String.class, "ueSn", false, "UE_SN"); 
           public final static Property RK600_SN = new Property(2, String.class, "rk600Sn", false, "RK600_SN");
           public final static Property RK600_TYPE = new Property(3, String.class, "rk600Type", false, "RK600_TYPE");
           public final static Property RK600_SIM_NUM = new Property(4, String.class, "rk600SimNum", false, "RK600_SIM_NUM");
           public final static Property RK600_IMSI = new Property(5, String.class, "rk600Imsi", false, "RK600_IMSI");
           public final static Property RK600_ONLINE = new Property(6, String.class, "rk600OnLine", false, "RK600_ONLINE");
           public final static Property RK600_SERVICE_STATUS = new Property(7, String.class, "rk600ServiceStatus", false, "RK600_SERVICE_STATUS");
           public final static Property RK600_EXPIRATION_DATE = new Property(8, String.class, "rk600ExpirationDate", false, "RK600_EXPIRATION_DATE");
           
    }
    
    /**
     * Built once on the first queryRK600ByRK600Sn call and reused afterwards.
     */
    private Query<RK600> rk600Query;
    /**
     * Built once on the first queryRK600ByUeSn call and reused afterwards.
     */
    private Query<RK600> ueSnQuery;
    /**
     * Built once on the first call to the instance deleteRK600ByUeSn and reused afterwards.
     */
    private DeleteQuery<RK600> del_rk600Query; //RK600删除query

    public RK600Dao(DaoConfig config) {
        super(config);
    }
    
    public RK600Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
	/** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS 'RK600', so
        // running it on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
        		"'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UE_SN' TEXT," + // 1: ueSn
                "'RK600_SN' TEXT," + // 2: rk600Sn
                "'RK600_TYPE' TEXT," + // 3: rk600Type
                "'RK600_SIM_NUM' TEXT," + // 4: rk600SimNum
                "'RK600_IMSI' TEXT," + // 5: rk600Imsi
                "'RK600_ONLINE' TEXT," + // 6: rk600OnLine
                "'RK600_SERVICE_STATUS' TEXT," + // 7: rk600ServiceStatus
                "'RK600_EXPIRATION_DATE' TEXT);"); // 8: rk600ExpirationDate
    }
    
	 /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS 'RK600'. With false, SQLite raises
        // an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    
	 @Override
    protected void bindValues(SQLiteStatement stmt, RK600 entity) {
        // A compiled statement can be reused across entities. Clearing first leaves every slot
        // that is not bound below as NULL rather than a value from a previous row, and each null
        // check below relies on this.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: id (ordinal 0) binds at 1,
            // and rk600ExpirationDate (ordinal 8) binds at 9.
            stmt.bindLong(1, id);
        }
 
        String ueSn = entity.getUeSn();
        if (ueSn != null) {
            stmt.bindString(2, ueSn);
        }
        
        String rk600Sn = entity.getRk600Sn();
        if (rk600Sn != null) {
            stmt.bindString(3, rk600Sn);
        }
        
        String rk600Type = entity.getRk600Type();
        if (rk600Type != null) {
            stmt.bindString(4, rk600Type);
        }
        
        String rk600SimNum = entity.getRk600SimNum();
        if (rk600SimNum != null) {
            stmt.bindString(5, rk600SimNum);
        }
        
        String rk600Imsi = entity.getRk600Imsi();
        if (rk600Imsi != null) {
            stmt.bindString(6, rk600Imsi);
        }

        String rk600OnLine = entity.getRk600OnLine();
        if (rk600OnLine != null) {
            stmt.bindString(7, rk600OnLine);
        }

        String rk600ServiceStatus = entity.getRk600ServiceStatus();
        if (rk600ServiceStatus != null) {
            stmt.bindString(8, rk600ServiceStatus);
        }

        String rk600ExpirationDate = entity.getRk600ExpirationDate();
        if (rk600ExpirationDate != null) {
            stmt.bindString(9, rk600ExpirationDate);
        }
        
    }
	 
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of this entity's block is _id. A NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
     
    @Override
    public RK600 readEntity(Cursor cursor, int offset) {
    	RK600 entity = new RK600();
        // Delegates to the three-argument overload, so both entry points share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RK600 entity, int offset) {
        // offset is where this entity's columns start in the cursor, so field n is read from
        // offset + n; with offset 0, rk600Sn comes from column 2. Each isNull check turns an SQL
        // NULL into a null field instead of the default that getLong or getString would return.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUeSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRk600Sn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRk600Type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRk600SimNum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRk600Imsi(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRk600OnLine(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRk600ServiceStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRk600ExpirationDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected Long updateKeyAfterInsert(RK600 entity, long rowId) {
        // After an insert, the new SQLite row id is written back as the entity's id, so getKey and
        // a later update can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RK600 entity) {
        // A null entity yields a null key instead of throwing.
        return entity!=null?entity.getId():null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }  
    
	/**
	 * 查询RK600SN
	 * @param rk600Sn
	 * @return List
	 */
	public List<RK600> queryRK600ByRK600Sn(String rk600Sn) {
		// The lock only guards the lazy build, so two threads cannot both create the query. The
		// value given to eq on the first call is only a placeholder, because every call sets
		// parameter 0 below.
		synchronized (this) {
			if (rk600Query == null) {
				QueryBuilder<RK600> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.RK600_SN.eq(rk600Sn));

				rk600Query = queryBuilder.build();
			}
		}
		// forCurrentThread returns a query instance for the calling thread, so setting its
		// parameter does not disturb other threads using the cached query.
		Query<RK600> query = rk600Query.forCurrentThread();
		query.setParameter(0, rk600Sn);
		// Returns every row whose RK600_SN equals the argument; when none match, the list is
		// empty.
		return query.list();
	}
	
	/**
	 * 根据UESN查询rk600
	 * @param ueSn
	 */
	public List<RK600> queryRK600ByUeSn(String ueSn) {
		// Same lazy, lock-guarded build as the RK600_SN query, but on the UE_SN column.
		synchronized (this) {
			if (ueSnQuery == null) {
				QueryBuilder<RK600> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.UE_SN.eq(ueSn));

				ueSnQuery = queryBuilder.build();
			}
		}
		// Parameter 0 is the single UE_SN condition and is replaced on every call.
		Query<RK600> query = ueSnQuery.forCurrentThread();
		query.setParameter(0, ueSn);
		return query.list();
	}
	
	/**
	 * 根据UESN删除rk600
	 * @param ueSn
	 */
	public void deleteRK600ByUeSn(String ueSn) {
		synchronized (this) {
			if (del_rk600Query == null) {
				QueryBuilder<RK600> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.RK600_SN.eq(ueSn));

				// buildDelete yields a DeleteQuery, which is cached and rebound per thread just
				// like the select queries.
				del_rk600Query = queryBuilder.buildDelete();
			}
		}
		DeleteQuery<RK600> query = del_rk600Query.forCurrentThread();
		query.setParameter(0, ueSn);
		// Rows are removed with SQL only, and entities already held in the session's identity
		// scope are not detached.
		query.executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * 更新rk600
	 * @param context
	 * @param rk600
	 */
	public static void updateRK600(Context context, RK600 rk600) {
		
		// Every static helper opens its own helper on the CGApp-db database and closes the
		// connection when done, so none of them keeps a session open between calls.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		// getWritableDatabase runs outside the try, so a failure opening the database reaches the
		// caller instead of being printed.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();

			RK600Dao rk600Dao = daoSession.getRk600Dao();
			// update locates the row by the entity's id, so the RK600 passed in must carry the key
			// from an earlier insert or query.
			rk600Dao.update(rk600);

		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller gets no signal that the update
			// failed.
			e.printStackTrace();
		} finally {
			// 退出数据库
			if (db != null) {
				db.close();
			}
		}
		return;
	}
	
	/**
	 * 根据RK600SN查询RK600
	 * @param context
	 * @param rk600Sn
	 * @return rK600
	 */
	public static RK600 getRK600ByRK600SnFromDB(Context context, String rk600Sn) {

		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();

			RK600Dao rk600Dao = daoSession.getRk600Dao();
			List<RK600> rk600List = rk600Dao.queryRK600ByRK600Sn(rk600Sn);
			// When several rows share the serial, only the first is returned; the query sets no
			// ORDER BY, so which row comes first follows SQLite's row order.
			if ((rk600List != null) && (rk600List.size() > 0)) {
				// The finally block still closes the database after this entity has been loaded
				// and before the method returns.
				return rk600List.get(0);
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the caller gets null, the same result as when nothing matched.
			return null;

		} finally {
			// 退出数据库
			if (db != null) {
				db.close();
			}
		}

	}
	
	/**
	 * 根据ueSn查询RK600
	 * @param context
	 * @param ueSn
	 * @return rK600
	 */
	public static List<RK600> getRK600FromDB(Context context, String ueSn) {

		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Stays null if the query throws, so callers must handle both null and an empty list.
		List<RK600> rk600List = null;
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();

			RK600Dao rk600Dao = daoSession.getRk600Dao();
			rk600List = rk600Dao.queryRK600ByUeSn(ueSn);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 退出数据库
			if (db != null) {
				db.close();
			}
		}
		return rk600List;

	}
	
	/**
	 * 删除RK600ByUeSn
	 * @param context
	 * @param ueSn
	 */
	public static void deleteRK600ByUeSn(Context context, String ueSn) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			RK600Dao rk600Dao = daoSession.getRk600Dao();
			// Calls the instance overload of the same name; the two overloads differ only by the
			// Context parameter.
			rk600Dao.deleteRK600ByUeSn(ueSn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 退出数据库
			if (db != null) {
				db.close();
			}
		}
		return;
	}

}
