/*
 * Sets up the SQLite schema for eleven DAOs and hands out sessions over one database.
 * createAllTables and dropAllTables call each DAO's own createTable or dropTable. OpenHelper runs
 * createAllTables when the database is first made, and DevOpenHelper answers any version change by
 * dropping and recreating everything. The constructor registers every DAO class, building the
 * configuration map that each newSession passes to a DaoSession.
 */
package com.tallefen.car.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 42): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value goes both to SQLiteOpenHelper, which calls onUpgrade when a stored database has a
     * lower version, and to AbstractDaoMaster. While DevOpenHelper is in use, raising it clears
     * all stored rows on the next open.
     */
    public static final int SCHEMA_VERSION = 42;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageDao.createTable(db, ifNotExists);
        CGDeviceDao.createTable(db, ifNotExists);
        VehicleTypeDao.createTable(db, ifNotExists);
        UEUpdateDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        VehicleType410Dao.createTable(db, ifNotExists);
        SiteDao.createTable(db, ifNotExists);
        FailServerDao.createTable(db, ifNotExists);
        ParamsPlanDao.createTable(db, ifNotExists);
        RK600Dao.createTable(db, ifNotExists);
        UeStatusDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageDao.dropTable(db, ifExists);
        CGDeviceDao.dropTable(db, ifExists);
        VehicleTypeDao.dropTable(db, ifExists);
        UEUpdateDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        VehicleType410Dao.dropTable(db, ifExists);
        SiteDao.dropTable(db, ifExists);
        FailServerDao.dropTable(db, ifExists);
        ParamsPlanDao.dropTable(db, ifExists);
        RK600Dao.dropTable(db, ifExists);
        UeStatusDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies only onCreate; a subclass must implement
     * SQLiteOpenHelper's onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // IF NOT EXISTS: two helpers opening a brand-new file on two threads both read version
            // 0 and both run onCreate; the second must not fail on the tables the first made.
            createAllTables(db, true);
        }
    }
    
    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop pass over tables the old schema did not have. Every row
            // in all eleven tables is gone before onCreate rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass call adds a DaoConfig for that DAO to daoConfigMap. If a DAO were left
     * out here, daoConfigMap.get in DaoSession would return null and its clone call would throw.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageDao.class);
        registerDaoClass(CGDeviceDao.class);
        registerDaoClass(VehicleTypeDao.class);
        registerDaoClass(UEUpdateDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(VehicleType410Dao.class);
        registerDaoClass(SiteDao.class);
        registerDaoClass(FailServerDao.class);
        registerDaoClass(ParamsPlanDao.class);
        registerDaoClass(RK600Dao.class);
        registerDaoClass(UeStatusDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope, so entities loaded through one session are cached by
        // key within that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The caller picks the identity scope type, and it is applied to every DAO config the new
        // session clones.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
