/*
 * Maps VehicleTypeData entities to rows of the SQLite table VehicleType for the greenDAO
 * framework. createTable and dropTable manage the schema, bindValues copies an entity's fields
 * into the framework's insert or update statement, and the readEntity methods copy a cursor row
 * back into an entity. The id is the Long key that readKey, getKey and updateKeyAfterInsert
 * expose. One column order links four places: the Property ordinals, the CREATE TABLE column list,
 * the bind indices (ordinal plus one) and the cursor offsets. Adding or moving a column means
 * changing all four together.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.VehicleTypeData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;

/**
 * 车辆类型表 DAO.
 */
public class VehicleTypeDao extends AbstractDao<VehicleTypeData, Long> {

    public static final String TAG ="VehicleTypeDao";
    /**
     * dropTable uses this constant, but createTable writes 'VehicleType' literally, so a rename
     * has to change both.
     */
    public static final String TABLENAME = "VehicleType";
    private Query<VehicleTypeData> vehicleTypeQuery;

    /**
     * Properties of entity VehicleTypeData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that readEntity reads at offset plus that
         * number and bindValues binds at that number plus one. true marks Id as the primary key,
         * which is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BATTERY_CAPACITY  = new Property(1, String.class, "batteryCapacity", false, "BATTERY_CAPACITY");
        public final static Property BATTERY_NUM  = new Property(2, String.class, "batteryNum", false, "BATTERY_NUM");
        public final static Property BATTERY_VOLTAGE = new Property(3, String.class, "batteryVoltage", false, "BATTERY_VOLTAGE");
        public final static Property BRAND_NAME  = new Property(4, String.class, "brandName", false, "BRAND_NAME");
        public final static Property POLE_PAIRS  = new Property(5, String.class, "polepairs", false, "POLE_PAIRS");
        public final static Property VEHICLE_TYPE  = new Property(6, String.class, "vehicleType", false, "VEHICLE_TYPE");
        public final static Property WHEEL_SIZE  = new Property(7, String.class, "wheelSize", false, "WHEEL_SIZE");
        public final static Property DISCHARGE_COEFFICIENT  = new Property(8, String.class, "dischargeCoefficient", false, "DISCHARGE_COEFFICIENT");
        public final static Property BATTERY_ATTENUATION_COEFFICIENT  = new Property(9, String.class, "batteryAttenuationCoefficient", false, "BATTERY_ATTENUATION_COEFFICIENT");
        public final static Property TEMPERATURE_COEFFICIENT  = new Property(10, String.class, "temperatureCoefficient", false, "TEMPERATURE_COEFFICIENT");

        /**
         * Like the columns before it, this one is declared String and created as TEXT, so numeric
         * values are stored and returned as text.
         */
        public final static Property DEFAULT_CRUSING_DIS=new Property(11, String.class, "defaultCrusingDis", false, "DEFAULT_CRUSING_DIS");

        public final static Property CRUSISE_DISCPS_PARAMETER=new Property(12, String.class, "crusiseDisCpsParameter", false, "CRUSISE_DISCPS_PARAMETER");

        public final static Property EMPTY_UPPER_LIMIT_VOLTAGE=new Property(13, String.class, "emptyUpperlimitVoltage", false, "EMPTY_UPPER_LIMIT_VOLTAGE");

        public final static Property EMPTY_LOWER_LIMIT_VOLTAGE=new Property(14, String.class, "emptyLowerlimitVoltage", false, "EMPTY_LOWER_LIMIT_VOLTAGE");

        public final static Property EMPTY_WARN_VOLTAGE=new Property(15, String.class, "emptyWarnVoltage", false, "EMPTY_WARN_VOLTAGE");

        public final static Property CRUISE_CONTROL=new Property(16, String.class, "cruiseControl", false, "CRUISE_CONTROL");

        public final static Property PERCENTAGE_SPEED=new Property(17, String.class, "percentageSpeed", false, "PERCENTAGE_SPEED");

        public final static Property SHAKE_SENSITIVITY=new Property(18, String.class, "shakeSensitivity", false, "SHAKE_SENSITIVITY");


    }


    /**
     * Builds the DAO with no session. The framework passes a DaoConfig that describes this table.
     */
    public VehicleTypeDao(DaoConfig config) {
        super(config);
    }

    /**
     * Session-aware variant, used when the DAO is created through a DaoSession.
     */
    public VehicleTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'VehicleType' (",
        // so calling it on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, '_id' INTEGER PRIMARY KEY aliases the rowid, so inserting with no id makes
        // SQLite assign one, and updateKeyAfterInsert then copies it into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'VehicleType' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BATTERY_CAPACITY' TEXT," + // 1: 电池容量
                "'BATTERY_NUM' TEXT," + // 2: 电池数目
                "'BATTERY_VOLTAGE' TEXT," + // 3: 电池标称电压
                "'BRAND_NAME' TEXT," + // 4: 品牌名称
                "'POLE_PAIRS' TEXT," + // 5: 电机极对数
                "'VEHICLE_TYPE' TEXT," + // 6: 车辆类型
                "'WHEEL_SIZE' TEXT," + // 7: 轮胎尺寸
                "'DISCHARGE_COEFFICIENT' TEXT,"+ // 8:电池放电系数
                "'BATTERY_ATTENUATION_COEFFICIENT' TEXT,"+  // 9:电池衰减系数
                "'TEMPERATURE_COEFFICIENT' TEXT,"+  // 10:温度系数
                "'DEFAULT_CRUSING_DIS' TEXT,"+  // 11:默认续航里程
                "'CRUSISE_DISCPS_PARAMETER' TEXT,"+  // 12:巡航里程-速度参数
                "'EMPTY_UPPER_LIMIT_VOLTAGE' TEXT,"+  // 13:电池空电上限电压
                "'EMPTY_LOWER_LIMIT_VOLTAGE' TEXT,"+  // 14:电池空电下限电压
                "'EMPTY_WARN_VOLTAGE' TEXT,"+  // 15:空电报警电压
                "'CRUISE_CONTROL' TEXT,"+  // 16:巡航控制开关
                "'PERCENTAGE_SPEED' TEXT,"+  // 17:比例速度
                "'SHAKE_SENSITIVITY' TEXT"+  // 18:振动灵敏度
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS 'VehicleType', which does not fail
        // when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VehicleTypeData entity) {
        // The framework reuses the statement, and null fields below are skipped rather than bound.
        // Clearing first makes every skipped parameter NULL instead of keeping a value from the
        // previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite generates the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // SQLiteStatement parameters are 1-based, so each bind index is the Property ordinal plus
        // one; batteryCapacity has ordinal 1 and binds at index 2.
        String batteryCapacity  = entity.getBatteryCapacity();
        if (batteryCapacity != null) {
            stmt.bindString(2, batteryCapacity);
        }

        String batteryNum = entity.getBatteryNum();
        if (batteryNum != null) {
            stmt.bindString(3, batteryNum);
        }

        String batteryVoltage = entity.getBatteryVoltage();
        if (batteryVoltage != null) {
            stmt.bindString(4, batteryVoltage);
        }

        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(5, brandName);
        }

        String polepairs = entity.getPolepairs();
        if (polepairs != null) {
            stmt.bindString(6, polepairs);
        }

        String vehicleType = entity.getVehicleType();
        if (vehicleType != null) {
            stmt.bindString(7, vehicleType);
        }

        String wheelSize = entity.getWheelSize();
        if (wheelSize != null) {
            stmt.bindString(8, wheelSize);
        }

        String dischargeCoefficient = entity.getDischargeCoefficient();
        if (dischargeCoefficient != null) {
            stmt.bindString(9, dischargeCoefficient);
        }

        String batteryAttenuationCoefficient = entity.getBatteryAttenuationCoefficient();
        if (batteryAttenuationCoefficient != null) {
            stmt.bindString(10, batteryAttenuationCoefficient);
        }

        String temperatureCoefficient = entity.getTemperatureCoefficient();
        if (temperatureCoefficient != null) {
            stmt.bindString(11, temperatureCoefficient);
        }

        String defaultCrusingDis = entity.getDefaultCrusingDis();
        if (defaultCrusingDis != null) {
            stmt.bindString(12, defaultCrusingDis);
        }

        String crusiseDisCpsParameter = entity.getCrusiseDisCpsParameter();
        if (crusiseDisCpsParameter != null) {
            stmt.bindString(13, crusiseDisCpsParameter);
        }

        String emptyUpperlimitVoltage = entity.getEmptyUpperlimitVoltage();
        if (emptyUpperlimitVoltage != null) {
            stmt.bindString(14, emptyUpperlimitVoltage);
        }

        String emptyLowerlimitVoltage = entity.getEmptyLowerlimitVoltage();
        if (emptyLowerlimitVoltage != null) {
            stmt.bindString(15, emptyLowerlimitVoltage);
        }

        String emptyWarnVoltage = entity.getEmptyWarnVoltage();
        if (emptyWarnVoltage != null) {
            stmt.bindString(16, emptyWarnVoltage);
        }

        String cruiseControl = entity.getCruiseControl();
        if (cruiseControl != null) {
            stmt.bindString(17, cruiseControl);
        }

        String percentageSpeed = entity.getPercentageSpeed();
        if (percentageSpeed!= null) {
            stmt.bindString(18, percentageSpeed);
        }

        // shakeSensitivity binds at index 19, the last of the 19 columns (ordinals 0 through 18);
        // a new column would go at 20.
        String shakeSensitivity =entity.getShakeSensitivity();
        if (shakeSensitivity!= null) {
            stmt.bindString(19, shakeSensitivity);
        }



    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column, which lets the framework
        // read it from a wider cursor; the key is always at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public VehicleTypeData readEntity(Cursor cursor, int offset) {
        // Delegates to the three-argument readEntity so that both read paths fill fields the same
        // way.
        VehicleTypeData entity = new VehicleTypeData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleTypeData entity, int offset) {
        // isNull is checked first so that a NULL id comes back as null rather than the 0 that
        // getLong would return; each column is read at offset plus its Property ordinal.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBatteryCapacity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBatteryNum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBatteryVoltage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBrandName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPolepairs(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVehicleType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWheelSize(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDischargeCoefficient(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBatteryAttenuationCoefficient(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTemperatureCoefficient(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDefaultCrusingDis(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCrusiseDisCpsParameter(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEmptyUpperlimitVoltage(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEmptyLowerlimitVoltage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEmptyWarnVoltage(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCruiseControl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPercentageSpeed(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setShakeSensitivity(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));

    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VehicleTypeData entity, long rowId) {
        // Stores the rowid SQLite assigned, so the entity holds its key after insert and later
        // updates or deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(VehicleTypeData entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the framework update existing rows of this table, not only insert
        // them.
        return true;
    }


}
