/*
 * Maps UEUpdateData entities to the UEUpdate SQLite table through greenDAO. Property ordinals tie
 * together the createTable column order, the bindValues slots and the readEntity cursor offsets.
 * The table has twelve columns: an INTEGER _id key plus eleven TEXT columns. One query, built
 * lazily under the DAO's lock and cached per instance, returns a single update record, the first
 * in descending CREATE_TIME order.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.UEUpdateData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UEUpdateDao extends AbstractDao<UEUpdateData, Long>{
	
	public static final String TAG = "UEUpdateDao";     //获取调试信息

    public static final String TABLENAME = "UEUpdate";
    
    /**
     * Ordinals 0 to 11 follow the column order in createTable. bindValues uses ordinal + 1 and
     * readEntity uses offset + ordinal; for example, hVersion is ordinal 11, bind slot 12 and
     * cursor column offset + 11.
     */
    public static class Properties {
           public final static Property Id = new Property(0, Long.class, "id", true, "_id");
           public final static Property CREATE_TIME = new Property(1, String.class, "createTime", false, "CREATE_TIME"); 
           public final static Property CURRENT_VERSION = new Property(2, String.class, "currentVersion", false, "CURRENT_VERSION");
           public final static Property HARDWARE_VERSION = new Property(3, String.class, "hardwareVersion", false, "HARDWARE_VERSION");
           public final static Property MD5 = new Property(4, String.class, "md5", false, "MD5");
           public final static Property RELEASE_NOTE = new Property(5, String.class, "releaseNote", false, "RELEASE_NOTE");
           public final static Property UE_TYPE = new Property(6, String.class, "ueType", false, "UE_TYPE");
           public final static Property UPGRADE_ADDRESS = new Property(7, String.class, "upgradeAddress", false, "UPGRADE_ADDRESS");
           public final static Property UPGRADE_VERSION = new Property(8, String.class, "upgradeVersion", false, "UPGRADE_VERSION");
           public final static Property IS_READ = new Property(9, String.class, "isRead", false, "IS_READ");
           public final static Property SVERSION = new Property(10, String.class, "sVersion", false, "SVERSION");
           public final static Property HVERSION = new Property(11, String.class, "hVersion", false, "HVERSION");
           
    }
    
    /**
     * Built on the first queryUnread_Verson call and reused by later calls on this DAO instance.
     */
    private Query<UEUpdateData> ueUpdateQuery;

    public UEUpdateDao(DaoConfig config) {
        super(config);
    }
    
    public UEUpdateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
	/** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS 'UEUpdate', so
        // repeating it on an existing schema is harmless.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
        		"'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATE_TIME' TEXT," + // 1: createTime
                "'CURRENT_VERSION' TEXT," + // 2: currentVersion
                "'HARDWARE_VERSION' TEXT," + // 3: hardwareVersion
                "'MD5' TEXT," + // 4: md5
                "'RELEASE_NOTE' TEXT," + // 5: releaseNote
                "'UE_TYPE' TEXT," + // 6: ueType
                "'UPGRADE_ADDRESS' TEXT," + // 7: upgradeAddress
                "'UPGRADE_VERSION' TEXT," + // 8: upgradeVersion
                "'IS_READ' TEXT," + // 9: isRead
                "'SVERSION' TEXT," + // 10: sVersion
                "'HVERSION' TEXT);"); // 11: hVersion
    }
    
	 /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS 'UEUpdate'; with false, a missing
        // table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    
	 @Override
    protected void bindValues(SQLiteStatement stmt, UEUpdateData entity) {
        // Clearing first means any field skipped for being null is stored as NULL, not as a value
        // left over from a previous entity bound to the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind slots are 1-based, so the id at ordinal 0 goes to slot 1.
            stmt.bindLong(1, id);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(2, createTime);
        }
        
        String currentVersion = entity.getCurrentVersion();
        if (currentVersion != null) {
            stmt.bindString(3, currentVersion);
        }
        
        String hardwareVersion = entity.getHardwareVersion();
        if (hardwareVersion != null) {
            stmt.bindString(4, hardwareVersion);
        }
        
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }
        
        String releaseNote = entity.getReleaseNote();
        if (releaseNote != null) {
            stmt.bindString(6, releaseNote);
        }
        
        String ueType = entity.getUeType();
        if (ueType != null) {
            stmt.bindString(7, ueType);
        }

        String upgradeAddress = entity.getUpgradeAddress();
        if (upgradeAddress != null) {
            stmt.bindString(8, upgradeAddress);
        }

        String upgradeVersion = entity.getUpgradeVersion();
        if (upgradeVersion != null) {
            stmt.bindString(9, upgradeVersion);
        }
        
        // isRead is an Integer on the entity and is bound with bindLong; readEntity reads it back
        // with getInt.
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(10, isRead);
        }

        String sVersion = entity.getsVersion();
        if (sVersion != null) {
            stmt.bindString(11, sVersion);
        }

        String hVersion = entity.gethVersion();
        if (hVersion != null) {
            stmt.bindString(12, hVersion);
        }
    }
	 
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
     
    @Override
    public UEUpdateData readEntity(Cursor cursor, int offset) {
        UEUpdateData entity = new UEUpdateData();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UEUpdateData entity, int offset) {
        // offset is where this entity's columns begin in the cursor, so field n is read from
        // offset + n; with offset 0, md5 comes from column 4. Each isNull check keeps SQL NULLs as
        // null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCurrentVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHardwareVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMd5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReleaseNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUeType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpgradeAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpgradeVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsRead(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setsVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.sethVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected Long updateKeyAfterInsert(UEUpdateData entity, long rowId) {
        // Stores the SQLite row id of the new row as the entity's id; because _id is INTEGER
        // PRIMARY KEY, the two are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UEUpdateData entity) {
        // A null entity yields a null key instead of throwing.
        return entity!=null?entity.getId():null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }  
    
	/**
	 * 查询未读版本信息
	 * @param isRead
	 * @return UEUpdateData
	 */
	public UEUpdateData queryUnread_Verson(int isRead) {
		// The lock only stops two threads from building the query at the same time; after the
		// first build, the cached field is reused without rebuilding.
		synchronized (this) {
			if (ueUpdateQuery == null) {
				QueryBuilder<UEUpdateData> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.IS_READ.eq(null));
				// orderRaw appends CREATE_TIME DESC. CREATE_TIME is TEXT, so rows sort in string
				// order, which matches time order only when every value uses the same fixed-width
				// format.
				queryBuilder.orderRaw(Properties.CREATE_TIME.columnName + " DESC");

				ueUpdateQuery = queryBuilder.build();
			}
		}
		// forCurrentThread gives the calling thread its own instance of the cached query, so
		// parameters set here stay separate from other threads.
		Query<UEUpdateData> query = ueUpdateQuery.forCurrentThread();
		query.setParameter(0, isRead);  //isRead
		List<UEUpdateData> ueUpdateList = query.list();
		// Only the first row, the highest by CREATE_TIME, is returned; an empty result yields
		// null.
		if((ueUpdateList != null) && (ueUpdateList.size() >= 1)){
			return ueUpdateList.get(0);
		}else{
			return null;
		}
	}

}
