/*
 * Maps CGDevice entities to rows of one SQLite table through greenDAO, and adds two cached queries
 * on that table. The Properties ordinals tie the pieces together: createTable lays out one column
 * per property, bindValues writes the property with ordinal n into statement slot n + 1, and
 * readEntity reads it from cursor column offset + n. An insert leaves id unbound when it is null,
 * SQLite assigns the row id, and updateKeyAfterInsert writes that id back into the entity.
 * queryBTDevice and deleteDeviceByUeSn each build their query once under a lock on the DAO, then
 * run a per-thread copy of it.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.CGDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "CGDevice".
 */
public class CGDeviceDao extends AbstractDao<CGDevice, Long> {
	public static final String TAG = CGDeviceDao.class.getSimpleName();

    /**
     * createTable and dropTable wrap this name in single quotes when they build their SQL, giving
     * 'CGDevice'.
     */
    public static final String TABLENAME = "CGDevice";

    /**
     * Properties of entity CGDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, the entity property name, a primary-key
         * flag and the SQL column name. The ordinal fixes the bind slot (ordinal + 1) in
         * bindValues and the cursor column (offset + ordinal) in readEntity. A property that is
         * inserted or reordered must therefore be matched in both methods and in createTable. Id
         * is the only primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SPIRIT_SN = new Property(1, String.class, "spiritsn", false, "SPIRIT_SN");
    	public final static Property IS_BIND = new Property(2, Integer.class, "isbind", false, "IS_BIND");
    	public final static Property STATUS = new Property(3, String.class, "status", false, "STATUS");
    	public final static Property CREATE_TIME = new Property(4, String.class, "createtime", false, "CREATE_TIME");
    	public final static Property IMEI = new Property(5, String.class, "imei", false, "IMEI");
    	public final static Property SIM_NUM = new Property(6, String.class, "simnum", false, "SIM_NUM");
    	public final static Property ICCID = new Property(7, String.class, "iccid", false, "ICCID");
    	public final static Property IMSI = new Property(8, String.class, "imsi", false, "IMSI");
    	public final static Property FIRM = new Property(9, String.class, "firm", false, "FIRM");
    	public final static Property OPEN_CARD_DATE = new Property(10, String.class, "opencarddate", false, "OPEN_CARD_DATE");
    	public final static Property EFFECT_DATE = new Property(11, String.class, "effectdate", false, "EFFECT_DATE");
    	public final static Property FIRM_ID = new Property(12, String.class, "firmId", false, "FIRM_ID");
    	public final static Property TYPE = new Property(13, Integer.class, "type", false, "TYPE");
    	public final static Property MAC_ADDRESS = new Property(14, String.class, "mac", false, "MAC_ADDRESS");
        public final static Property LOCK_PASSWORD = new Property(15, String.class, "lockPassword", false, "LOCK_PASSWORD");
        public final static Property LOCK_TYPE = new Property(16, Integer.class, "lockType",false, "LOCK_TYPE");
        public final static Property WHEEL_SIZE =new Property(17, Integer.class, "wheelSize",false, "WHEEL_SIZE");
        public final static Property POLE_PAIRS =new Property(18,Integer.class, "polepairs",false, "POLE_PAIRS");
        public final static Property ACTIVE_STATE = new Property(19, Integer.class, "activeState",false, "ACTIVE_STATE");
        public final static Property BLE_MAC_ADDRESS = new Property(20, String.class, "mac2", false, "BLE_MAC_ADDRESS");
        public final static Property AUTH_STATUS = new Property(21, String.class, "authStatus", false, "AUTH_STATUS");
        public final static Property URL = new Property(22, String.class, "url", false, "URL");
    	public final static Property IS_ONLINE = new Property(23, String.class, "isOnLine", false, "IS_ONLINE");
    	public final static Property NICK_NAME = new Property(24, String.class, "nickName", false, "NICK_NAME");
    	public final static Property PHOTO_URL = new Property(25, String.class, "photoUrl", false, "PHOTO_URL");
    	/**
    	 * The mixed-case column name VEHICLE_TYPE_Id is used exactly as written, in createTable as
    	 * well. Ordinal 26 is the last one and is bound at slot 27.
    	 */
    	public final static Property VEHICLE_TYPE_Id = new Property(26, String.class, "vehicleTypeId", false, "VEHICLE_TYPE_Id");
    }

    /**
     * queryBTDevice builds this on its first call and reuses it afterwards. It is created only
     * while holding the lock on this DAO.
     */
    private Query<CGDevice> btDeviceQuery;
    /**
     * This is the cached delete query of deleteDeviceByUeSn. It holds one SPIRIT_SN parameter that
     * each call overwrites.
     */
    private DeleteQuery<CGDevice> del_btDeviceQuery;
    
    public CGDeviceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form and passes itself, so the DAO belongs to that session. The
     * one-argument form above has no session.
     */
    public CGDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins CREATE TABLE IF NOT EXISTS 'CGDevice' and
        // does nothing when the table already exists. With false, it fails if the table is already
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which in SQLite makes it the row id. An insert that leaves
        // it NULL therefore gets the next id assigned.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SPIRIT_SN' TEXT," + // 1: spiritsn
                "'IS_BIND' INTEGER," + // 2: isbind
                "'STATUS' TEXT," + // 3: status
                "'CREATE_TIME' TEXT," + // 4: createtime
                "'IMEI' TEXT," + // 5: imei
                "'SIM_NUM' TEXT," + // 6: simnum
                "'ICCID' TEXT," + // 7: iccid
                "'IMSI' TEXT," + // 8: imsi
                "'FIRM' TEXT," + // 9: firm
                "'OPEN_CARD_DATE' TEXT," + // 10: opencarddate
                "'EFFECT_DATE' TEXT," + // 11: effectdate
                "'FIRM_ID' TEXT," + // 12: firmId
                "'TYPE' INTEGER," + // 13: type
                "'MAC_ADDRESS' TEXT," + // 14: mac
                "'LOCK_PASSWORD' TEXT," + // 15: lockPassword
                "'LOCK_TYPE' INTEGER," + // 16: lockType
                "'WHEEL_SIZE' INTEGER," + // 17: wheelSize
                "'POLE_PAIRS' INTEGER," + // 18: polepairs
                "'ACTIVE_STATE' INTEGER," + // 19: activeState
                "'BLE_MAC_ADDRESS' TEXT," + // 20: mac2
                "'AUTH_STATUS' INTEGER," + // 21: authStatus
                "'URL' TEXT," + // 22: url
                "'IS_ONLINE' TEXT," +   // 23: isOnLine
                "'NICK_NAME' TEXT," +   // 24: nickName
                "'PHOTO_URL' TEXT," +   // 25: photoUrl
                "'VEHICLE_TYPE_Id' TEXT);");   // 26: vehicleTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this gives DROP TABLE IF EXISTS 'CGDevice'. Without it, execSQL
        // throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CGDevice entity) {
        // A null field below is skipped rather than bound. Clearing first makes every skipped slot
        // NULL, instead of keeping a value left from an earlier bind on the same statement.
        stmt.clearBindings();
 
        // Slot 1 is the key. Leaving it unbound for a new entity lets SQLite pick the id, which
        // updateKeyAfterInsert then stores.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String spiritsn = entity.getSpiritSn();
        if (spiritsn != null) {
            stmt.bindString(2, spiritsn);
        }
 
        Integer isbind = entity.getIsBind();
        if (isbind != null) {
            // Integer fields are widened to long for bindLong; for example, an isbind of 1 is
            // stored as INTEGER 1 in IS_BIND.
            stmt.bindLong(3, isbind);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String createtime = entity.getCreateTime();
        if (createtime != null) {
            stmt.bindString(5, createtime);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(6, imei);
        }
 
        String simnum = entity.getSimNum();
        if (simnum != null) {
            stmt.bindString(7, simnum);
        }
 
        String iccid = entity.getIccid();
        if (iccid != null) {
            stmt.bindString(8, iccid);
        }
 
        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(9, imsi);
        }
 
        String firm = entity.getFirm();
        if (firm != null) {
            stmt.bindString(10, firm);
        }
 
        String opencarddate = entity.getOpencardDate();
        if (opencarddate != null) {
            stmt.bindString(11, opencarddate);
        }
 
        String effectdate = entity.getEffectDate();
        if (effectdate != null) {
            stmt.bindString(12, effectdate);
        }
 
        String firmId = entity.getFirmId();
        if (firmId != null) {
            stmt.bindString(13, firmId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(14, type);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(15, mac);
        }
 
        String lockPassword = entity.getLockPassword();
        if (lockPassword != null) {
            stmt.bindString(16, lockPassword);
        }
 
        Integer lockType = entity.getLockType();
        if (lockType != null) {
            stmt.bindLong(17, lockType);
        }
 
        Integer wheelSize = entity.getWheelSize();
        if (wheelSize != null) {
            stmt.bindLong(18, wheelSize);
        }
 
        Integer polepairs = entity.getPolepairs();
        if (polepairs != null) {
            stmt.bindLong(19, polepairs);
        }
 
        Integer activeState = entity.getActiveState();
        if (activeState != null) {
            stmt.bindLong(20, activeState);
        }
 
        String mac2 = entity.getMac2();
        if (mac2 != null) {
            stmt.bindString(21, mac2);
        }
 
        Integer authStatus = entity.getAuthStatus();
        if (authStatus != null) {
            stmt.bindLong(22, authStatus);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(23, url);
        }
 
        String isOnLine = entity.getIsOnLine();
        if (isOnLine != null) {
            stmt.bindString(24, isOnLine);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(25, nickName);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(26, photoUrl);
        }
        
        String vehicleTypeId = entity.getVehicleTypeId();
        if (vehicleTypeId != null) {
        	// Slot 27 is ordinal 26 plus one, the last of the 27 columns.
        	stmt.bindString(27, vehicleTypeId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the start of this entity's columns. A NULL there gives a
        // null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CGDevice readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument readEntity, so both read
        // paths share one column mapping.
        CGDevice entity = new CGDevice();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CGDevice entity, int offset) {
        // offset is the cursor column where this entity's columns begin, and column offset + n
        // holds the property with ordinal n. Each column is tested with isNull first, so a NULL
        // number stays a null field; getInt and getLong return primitives and cannot give null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpiritSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsBind(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImei(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSimNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIccid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImsi(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFirm(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOpencardDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEffectDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFirmId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMac(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLockPassword(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLockType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setWheelSize(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setPolepairs(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setActiveState(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setMac2(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAuthStatus(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setIsOnLine(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setNickName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPhotoUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setVehicleTypeId(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CGDevice entity) {
        // Returns null for a null entity, and also for an entity not yet inserted whose id is
        // still null.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows entities to be updated in place through this DAO.
        return true;
    }
    
    @Override
    protected Long updateKeyAfterInsert(CGDevice entity, long rowId) {
    	// Copies the row id that SQLite assigned into the entity, so later updates and deletes by
    	// key find its row. The returned value becomes the entity's key.
    	entity.setId(rowId);
    	return rowId;
    }
    
    public List<CGDevice> queryBTDevice() {
    	// Only creation is synchronized. Two threads calling at once still build the query just
    	// once, and after that the lock only checks that it is set.
    	synchronized (this) {
    		if (btDeviceQuery == null) {
    			QueryBuilder<CGDevice> queryBuilder = queryBuilder();
    			// The two conditions are ANDed. A row matches when IS_BIND equals 0 and TYPE is
    			// from 1 to 2 inclusive, so a row with TYPE 3 or a NULL IS_BIND is left out.
    			queryBuilder.where(Properties.IS_BIND.eq(0), Properties.TYPE.between(1, 2));
    			btDeviceQuery = queryBuilder.build();
    		}
    	}
    	// greenDAO ties a query object to one thread, so forCurrentThread gives the calling thread
    	// its own instance. list() then runs it and returns an empty list when no row matches.
    	Query<CGDevice> query = btDeviceQuery.forCurrentThread();
    	return query.list();
    }
    
    public void deleteDeviceByUeSn(String ueSn) {
    	synchronized (this) {
			if (del_btDeviceQuery == null) {
				QueryBuilder<CGDevice> queryBuilder = queryBuilder();
				// in with a single value gives SPIRIT_SN IN (?), which matches rows whose serial
				// equals ueSn. That placeholder is parameter 0.
				queryBuilder.where(Properties.SPIRIT_SN.in(ueSn));
				del_btDeviceQuery = queryBuilder.buildDelete();
			}
		}
        DeleteQuery<CGDevice> query = del_btDeviceQuery.forCurrentThread();
        // the cached query keeps the first serial number, so bind the current one
        query.setParameter(0, ueSn);
        // Rows are removed in SQL only. CGDevice objects already held in the session's identity
        // scope are not detached from it.
        query.executeDeleteWithoutDetachingEntities();
    }
}
