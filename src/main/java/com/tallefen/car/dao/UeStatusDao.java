/*
 * Maps UeStatus entities to the UeStatus SQLite table through greenDAO. The table has five
 * columns: an _id key, UE_SN, an INTEGER IS_FAULT, TOTAL_MILE and CREATE_TIME. Property ordinals
 * tie together the createTable column order, the bindValues slots and the readEntity offsets. A
 * cached instance query finds the first status row for a UE serial, and a static overload taking a
 * Context opens CGApp-db, runs that query in a fresh session and closes the database.
 */
package com.tallefen.car.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.UeStatus;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UeStatusDao extends AbstractDao<UeStatus, Long>{
	
	public static final String TAG = "UeStatusDao";     //获取调试信息

    public static final String TABLENAME = "UeStatus";
    
    /**
     * Ordinals 0 to 4 match the column order in createTable; the bind slot is ordinal + 1 and the
     * cursor column is offset + ordinal.
     */
    public static class Properties {
           public final static Property Id = new Property(0, Long.class, "id", true, "_id");
           public final static Property UE_SN = new Property(1, String.class, "ueSn", false, "UE_SN"); 
           public final static Property IS_FAULT = new Property(2, String.class, "isFault", false, "IS_FAULT");
           public final static Property TOTAL_MILE = new Property(3, String.class, "totalMile", false, "TOTAL_MILE");
           public final static Property CREATE_TIME = new Property(4, String.class, "createTime", false, "CREATE_TIME");   
    }
    
    private Query<UeStatus> ueStatusQuery;
    private DeleteQuery<UeStatus> ueStatusDeleteQuery;

    public UeStatusDao(DaoConfig config) {
        super(config);
    }
    
    public UeStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
	/** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS 'UeStatus', so
        // running it again on an existing schema does nothing.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
        		"'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UE_SN' TEXT," + // 1: ueSn
                "'IS_FAULT' INTEGER," + // 2: isFault
                "'TOTAL_MILE' TEXT," + // 3: totalMile
                "'CREATE_TIME' TEXT);"); // 4: createTime
    }
    
	 /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS 'UeStatus'.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    
	 @Override
    protected void bindValues(SQLiteStatement stmt, UeStatus entity) {
        // Clearing first makes each null field below end up NULL instead of keeping a value bound
        // earlier on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ueSn = entity.getUeSn();
        if (ueSn != null) {
            stmt.bindString(2, ueSn);
        }
        
        // isFault is an Integer, bound with bindLong into the INTEGER column and read back with
        // getInt.
        Integer isFault = entity.getIsFault();
        if (isFault != null) {
        	stmt.bindLong(3, isFault);
        }
        
        String totalMile = entity.getTotalMile();
        if (totalMile != null) {
            stmt.bindString(4, totalMile);
        }
        
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(5, createTime);
        }
    }
	 
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
     
    @Override
    public UeStatus readEntity(Cursor cursor, int offset) {
    	UeStatus entity = new UeStatus();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UeStatus entity, int offset) {
        // Field n is read from offset + n; for example, totalMile is at offset + 3. Each isNull
        // check turns an SQL NULL into a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUeSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsFault(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTotalMile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(UeStatus entity, long rowId) {
        // Writes the SQLite row id of the inserted row back as the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UeStatus entity) {
        return entity!=null?entity.getId():null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }  
	
	/**
	 * @param ueSn
	 * @return the first matching UeStatus, or null
	 */
    public UeStatus queryUeStatusByUeSn(String ueSn) {
		// The lock only guards the one-time build. Later calls reuse the cached query and replace
		// the UE_SN value through parameter 0.
		synchronized (this) {
			if (ueStatusQuery == null) {
				QueryBuilder<UeStatus> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.UE_SN.eq(ueSn));

				ueStatusQuery = queryBuilder.build();
			}
		}
		// forCurrentThread returns a per-thread instance, so setParameter here does not race with
		// other threads using the same cached query.
		Query<UeStatus> query = ueStatusQuery.forCurrentThread();
		query.setParameter(0, ueSn);
		UeStatus ueStatus = null;
		 List<UeStatus> ueStatusList = query.list();
		 // When several rows share a serial, the first row SQLite returns is used, since no order
		 // is set; when none match, the result is null.
		 if((ueStatusList != null) && (ueStatusList.size() > 0)){
			 ueStatus = ueStatusList.get(0);
		 }
		return ueStatus;
	}
	
	
	/**
	 * 查询UeStatusByUeSn
	 * @param context
	 * @param ueSn
	 * @return UeStatus
	 */
	public static UeStatus queryUeStatusByUeSn(Context context, String ueSn) {
		// A static overload of the instance query. It opens its own helper on CGApp-db and closes
		// the database before returning, so the caller needs no session.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		// getWritableDatabase is outside the try, so an error opening the database propagates
		// instead of being turned into null.
		SQLiteDatabase db = helper.getWritableDatabase();
		UeStatus ueStatus = null;
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();

			UeStatusDao ueStatusDao = daoSession.getUeStatusDao();
			ueStatus = ueStatusDao.queryUeStatusByUeSn(ueSn);

		} catch (Exception e) {
			// The exception is neither printed nor rethrown, so a failed query and a missing row
			// both return null.
			ueStatus = null;
		} finally {
			// 退出数据库
			if (db != null) {
				db.close();
			}
		}
		return ueStatus;
	}
}
