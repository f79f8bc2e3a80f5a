/*
 * Maps VehicleType410Param objects to rows of one SQLite table through greenDAO's AbstractDao. The
 * Properties class, the CREATE TABLE statement, bindValues and readEntity all describe the same
 * forty columns in the same order. That shared order lets the base class bind an entity into an
 * insert or update statement and rebuild it from a cursor row. Inserts hand the row id back to the
 * entity through updateKeyAfterInsert. getVehicleTypeById adds a cached, per-thread query that
 * fetches one row by primary key, and createTable and dropTable are static, needing only a
 * database handle rather than a DAO instance.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.po.VehicleType410Param;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "VehicleType410Param".
*/
public class VehicleType410Dao extends AbstractDao<VehicleType410Param, Long> {
	public static final String TAG = "VehicleType410Dao";

    /**
     * Table name used by dropTable; createTable spells the same name literally in its SQL, so
     * renaming the table means changing both places.
     */
    public static final String TABLENAME = "VehicleType410Param";

    /** Properties of entity VehicleType410Param.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, entity property name, primary-key flag and
         * column name. The ordinal is the column's position: bindValues binds it at ordinal plus
         * one and readEntity reads it at offset plus ordinal, so Id (ordinal 0) is bound at index
         * 1 and read at offset + 0. Id is the only property flagged as primary key, and it is
         * stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BRAND_NAME = new Property(1, String.class, "brandName", false, "BRAND_NAME");
        public final static Property VEHICLE_TYPE = new Property(2, String.class, "vehicleType", false, "VEHICLE_TYPE");
        public final static Property HIGHEST_SPEED = new Property(3, String.class, "highestSpeed", false, "HIGHEST_SPEED");
        public final static Property PUSH_SPEED = new Property(4, String.class, "pushSpeed", false, "PUSH_SPEED");
        public final static Property BACK_SPEED = new Property(5, String.class, "backSpeed", false, "BACK_SPEED");
        public final static Property REPAIR_SPEED = new Property(6, String.class, "repairSpeed", false, "REPAIR_SPEED");
        public final static Property MILEAGE_SWITCH = new Property(7, String.class, "mileageSwitch", false, "MILEAGE_SWITCH");
        public final static Property GEARS_NUM = new Property(8, String.class, "gearsNum", false, "GEARS_NUM");
        public final static Property GEARS_NAME = new Property(9, String.class, "gearsName", false, "GEARS_NAME");
        public final static Property GEARS_PARAMETER = new Property(10, String.class, "gearsParameter", false, "GEARS_PARAMETER");
        public final static Property TURBO = new Property(11, String.class, "turbo", false, "TURBO");
        public final static Property POWER_SAVE_SWITCH = new Property(12, String.class, "powerSaveSwitch", false, "POWER_SAVE_SWITCH");
        public final static Property POWER_SAVE_CONDITION = new Property(13, String.class, "powerSaveCondition", false, "POWER_SAVE_CONDITION");
        public final static Property SHAKE_LEVEL = new Property(14, String.class, "shakeLevel", false, "SHAKE_LEVEL");
        public final static Property SHAKE_ALARM_TYPE = new Property(15, String.class, "shakeAlarmType", false, "SHAKE_ALARM_TYPE");
        public final static Property LCD_DISPLAY_TYPE = new Property(16, String.class, "lcdDisplayType", false, "LCD_DISPLAY_TYPE");
        public final static Property AUTO_HOLD = new Property(17, String.class, "autoHold", false, "AUTO_HOLD");
        public final static Property AUTO_FORTIFY = new Property(18, String.class, "autoFortify", false, "AUTO_FORTIFY");
        public final static Property PWM_SWITCH_TIME = new Property(19, String.class, "pwmSwitchTime", false, "PWM_SWITCH_TIME");
        public final static Property PWM_DEADZONE_TIME = new Property(20, String.class, "pwmDeadzoneTime", false, "PWM_DEADZONE_TIME");
        public final static Property MOTOR_HALL_ANGLE = new Property(21, String.class, "motorHallAngle", false, "MOTOR_HALL_ANGLE");
        public final static Property MOTOR_PHASE_SEQUENCE = new Property(22, String.class, "motorPhaseSequence", false, "MOTOR_PHASE_SEQUENCE");
        public final static Property MOTOR_MAX_ELECTRIC = new Property(23, String.class, "motorMaxElectric", false, "MOTOR_MAX_ELECTRIC");
        public final static Property BATTERY_NOMINAL_VOLTAGE = new Property(24, String.class, "batteryNominalVoltage", false, "BATTERY_NOMINAL_VOLTAGE");
        public final static Property BATTERY_RATED_CAPACITY = new Property(25, String.class, "batteryRatedCapacity", false, "BATTERY_RATED_CAPACITY");
        public final static Property LOCK_SWITCH = new Property(26, String.class, "lockSwitch", false, "LOCK_SWITCH");
        /**
         * ALARM_SWITCH is the only property not typed String: it is declared Integer here, bound
         * with bindLong and read with getInt, while createTable declares its column as TEXT.
         */
        public final static Property ALARM_SWITCH = new Property(27, Integer.class, "alarmSwitch", false, "ALARM_SWITCH");
        public final static Property DEFAULT_CRUSING_DIS = new Property(28, String.class, "defaultCrusingDis", false, "DEFAULT_CRUSING_DIS");
        public final static Property CRUSISE_DIS_CPS_PARAMETER = new Property(29, String.class, "crusiseDisCpsParameter", false, "CRUSISE_DIS_CPS_PARAMETER");
        public final static Property CRUISE_CONTROL = new Property(30, String.class, "cruiseControl", false, "CRUISE_CONTROL");
        /**
         * The property name and the column name are spelled differently here (polepairs versus
         * POLE_PAIRS), as with dischargeCoefficient below; SQL refers to the column name, while
         * the entity getter and setter use the property name.
         */
        public final static Property POLE_PAIRS = new Property(31, String.class, "polepairs", false, "POLE_PAIRS");
        public final static Property WHEEL_SIZE = new Property(32, String.class, "wheelSize", false, "WHEEL_SIZE");
        public final static Property BATTERY_NUM = new Property(33, String.class, "batteryNum", false, "BATTERY_NUM");
        public final static Property DIS_CHARGE_COEFFICIENT = new Property(34, String.class, "dischargeCoefficient", false, "DIS_CHARGE_COEFFICIENT");
        public final static Property BATTERY_ATTENUATION_COEFFICIENT = new Property(35, String.class, "batteryAttenuationCoefficient", false, "BATTERY_ATTENUATION_COEFFICIENT");
        public final static Property TEMPERATURE_COEFFICIENT = new Property(36, String.class, "temperatureCoefficient", false, "TEMPERATURE_COEFFICIENT");
        public final static Property EMPTY_UPPER_LIMIT_VOLTAGE = new Property(37, String.class, "emptyUpperlimitVoltage", false, "EMPTY_UPPER_LIMIT_VOLTAGE");
        public final static Property EMPTY_LOWER_LIMIT_VOLTAGE = new Property(38, String.class, "emptyLowerlimitVoltage", false, "EMPTY_LOWER_LIMIT_VOLTAGE");
        public final static Property EMPTY_WARN_VOLTAGE = new Property(39, String.class, "emptyWarnVoltage", false, "EMPTY_WARN_VOLTAGE");
    };


    public VehicleType410Dao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only constructor, but also passes a DaoSession on to AbstractDao.
     */
    public VehicleType410Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing. With false, an existing table makes execSQL
        // throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals, because bindValues and
        // readEntity address columns only by position. _id is INTEGER PRIMARY KEY, which SQLite
        // treats as the rowid, so an insert with no id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'VehicleType410Param' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BRAND_NAME' TEXT," + // 1: brandName
                "'VEHICLE_TYPE' TEXT," + // 2: vehicleType
                "'HIGHEST_SPEED' TEXT," + // 3: highestSpeed
                "'PUSH_SPEED' TEXT," + // 4: pushSpeed
                "'BACK_SPEED' TEXT," + // 5: backSpeed
                "'REPAIR_SPEED' TEXT," + // 6: repairSpeed
                "'MILEAGE_SWITCH' TEXT," + // 7: mileageSwitch
                "'GEARS_NUM' TEXT," + // 8: gearsNum
                "'GEARS_NAME' TEXT," + // 9: gearsName
                "'GEARS_PARAMETER' TEXT," + // 10: gearsParameter
                "'TURBO' TEXT," + // 11: turbo
                "'POWER_SAVE_SWITCH' TEXT," + // 12: powerSaveSwitch
                "'POWER_SAVE_CONDITION' TEXT," + // 13: powerSaveCondition
                "'SHAKE_LEVEL' TEXT," + // 14: shakeLevel
                "'SHAKE_ALARM_TYPE' TEXT," + // 15: shakeAlarmType
                "'LCD_DISPLAY_TYPE' TEXT," + // 16: lcdDisplayType
                "'AUTO_HOLD' TEXT," + // 17: autoHold
                "'AUTO_FORTIFY' TEXT," + // 18: autoFortify
                "'PWM_SWITCH_TIME' TEXT," + // 19: pwmSwitchTime
                "'PWM_DEADZONE_TIME' TEXT," + // 20: pwmDeadzoneTime
                "'MOTOR_HALL_ANGLE' TEXT," + // 21: motorHallAngle
                "'MOTOR_PHASE_SEQUENCE' TEXT," + // 22: motorPhaseSequence
                "'MOTOR_MAX_ELECTRIC' TEXT," + // 23: motorMaxElectric
                "'BATTERY_NOMINAL_VOLTAGE' TEXT," + // 24: batteryNominalVoltage
                "'BATTERY_RATED_CAPACITY' TEXT," + // 25: batteryRatedCapacity
                "'LOCK_SWITCH' TEXT," + // 26: lockSwitch
                "'ALARM_SWITCH' TEXT," + // 27: alarmSwitch
                "'DEFAULT_CRUSING_DIS' TEXT," + // 28: defaultCrusingDis
                "'CRUSISE_DIS_CPS_PARAMETER' TEXT," + // 29: crusiseDisCpsParameter
                "'CRUISE_CONTROL' TEXT," + // 30: cruiseControl
                "'POLE_PAIRS' TEXT," + // 31: polepairs
                "'WHEEL_SIZE' TEXT," + // 32: wheelSize
                "'BATTERY_NUM' TEXT," + // 33: batteryNum
                "'DIS_CHARGE_COEFFICIENT' TEXT," + // 34: dischargeCoefficient
                "'BATTERY_ATTENUATION_COEFFICIENT' TEXT," + // 35: batteryAttenuationCoefficient
                "'TEMPERATURE_COEFFICIENT' TEXT," + // 36: temperatureCoefficient
                "'EMPTY_UPPER_LIMIT_VOLTAGE' TEXT," + // 37: emptyUpperlimitVoltage
                "'EMPTY_LOWER_LIMIT_VOLTAGE' TEXT," + // 38: emptyLowerlimitVoltage
                "'EMPTY_WARN_VOLTAGE' TEXT);"); // 39: emptyWarnVoltage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS 'VehicleType410Param'. With false,
        // dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VehicleType410Param entity) {
        // The statement may be reused for many entities. Clearing first resets every parameter to
        // NULL, so a field skipped below because it is null is stored as NULL rather than as the
        // previous entity's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based and equal the Property ordinal plus one. A null id leaves
        // parameter 1 NULL, which lets SQLite choose the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Every String field below follows the same pattern: it is bound only when non-null, and
        // otherwise stays NULL from clearBindings.
        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(2, brandName);
        }
 
        String vehicleType = entity.getVehicleType();
        if (vehicleType != null) {
            stmt.bindString(3, vehicleType);
        }
 
        String highestSpeed = entity.getHighestSpeed();
        if (highestSpeed != null) {
            stmt.bindString(4, highestSpeed);
        }
 
        String pushSpeed = entity.getPushSpeed();
        if (pushSpeed != null) {
            stmt.bindString(5, pushSpeed);
        }
 
        String backSpeed = entity.getBackSpeed();
        if (backSpeed != null) {
            stmt.bindString(6, backSpeed);
        }
 
        String repairSpeed = entity.getRepairSpeed();
        if (repairSpeed != null) {
            stmt.bindString(7, repairSpeed);
        }
 
        String mileageSwitch = entity.getMileageSwitch();
        if (mileageSwitch != null) {
            stmt.bindString(8, mileageSwitch);
        }
 
        String gearsNum = entity.getGearsNum();
        if (gearsNum != null) {
            stmt.bindString(9, gearsNum);
        }
 
        String gearsName = entity.getGearsName();
        if (gearsName != null) {
            stmt.bindString(10, gearsName);
        }
 
        String gearsParameter = entity.getGearsParameter();
        if (gearsParameter != null) {
            stmt.bindString(11, gearsParameter);
        }
 
        String turbo = entity.getTurbo();
        if (turbo != null) {
            stmt.bindString(12, turbo);
        }
 
        String powerSaveSwitch = entity.getPowerSaveSwitch();
        if (powerSaveSwitch != null) {
            stmt.bindString(13, powerSaveSwitch);
        }
 
        String powerSaveCondition = entity.getPowerSaveCondition();
        if (powerSaveCondition != null) {
            stmt.bindString(14, powerSaveCondition);
        }
 
        String shakeLevel = entity.getShakeLevel();
        if (shakeLevel != null) {
            stmt.bindString(15, shakeLevel);
        }
 
        String shakeAlarmType = entity.getShakeAlarmType();
        if (shakeAlarmType != null) {
            stmt.bindString(16, shakeAlarmType);
        }
 
        String lcdDisplayType = entity.getLcdDisplayType();
        if (lcdDisplayType != null) {
            stmt.bindString(17, lcdDisplayType);
        }
 
        String autoHold = entity.getAutoHold();
        if (autoHold != null) {
            stmt.bindString(18, autoHold);
        }
 
        String autoFortify = entity.getAutoFortify();
        if (autoFortify != null) {
            stmt.bindString(19, autoFortify);
        }
 
        String pwmSwitchTime = entity.getPwmSwitchTime();
        if (pwmSwitchTime != null) {
            stmt.bindString(20, pwmSwitchTime);
        }
 
        String pwmDeadzoneTime = entity.getPwmDeadzoneTime();
        if (pwmDeadzoneTime != null) {
            stmt.bindString(21, pwmDeadzoneTime);
        }
 
        String motorHallAngle = entity.getMotorHallAngle();
        if (motorHallAngle != null) {
            stmt.bindString(22, motorHallAngle);
        }
 
        String motorPhaseSequence = entity.getMotorPhaseSequence();
        if (motorPhaseSequence != null) {
            stmt.bindString(23, motorPhaseSequence);
        }
 
        String motorMaxElectric = entity.getMotorMaxElectric();
        if (motorMaxElectric != null) {
            stmt.bindString(24, motorMaxElectric);
        }
 
        String batteryNominalVoltage = entity.getBatteryNominalVoltage();
        if (batteryNominalVoltage != null) {
            stmt.bindString(25, batteryNominalVoltage);
        }
 
        String batteryRatedCapacity = entity.getBatteryRatedCapacity();
        if (batteryRatedCapacity != null) {
            stmt.bindString(26, batteryRatedCapacity);
        }
 
        String lockSwitch = entity.getLockSwitch();
        if (lockSwitch != null) {
            stmt.bindString(27, lockSwitch);
        }
 
        // Unboxed to a long for bindLong; ordinal 27 maps to bind index 28.
        Integer alarmSwitch = entity.getAlarmSwitch();
        if (alarmSwitch != null) {
            stmt.bindLong(28, alarmSwitch);
        }
 
        String defaultCrusingDis = entity.getDefaultCrusingDis();
        if (defaultCrusingDis != null) {
            stmt.bindString(29, defaultCrusingDis);
        }
 
        String crusiseDisCpsParameter = entity.getCrusiseDisCpsParameter();
        if (crusiseDisCpsParameter != null) {
            stmt.bindString(30, crusiseDisCpsParameter);
        }
 
        String cruiseControl = entity.getCruiseControl();
        if (cruiseControl != null) {
            stmt.bindString(31, cruiseControl);
        }
 
        String polepairs = entity.getPolepairs();
        if (polepairs != null) {
            stmt.bindString(32, polepairs);
        }
 
        String wheelSize = entity.getWheelSize();
        if (wheelSize != null) {
            stmt.bindString(33, wheelSize);
        }
 
        String batteryNum = entity.getBatteryNum();
        if (batteryNum != null) {
            stmt.bindString(34, batteryNum);
        }
 
        String dischargeCoefficient = entity.getDischargeCoefficient();
        if (dischargeCoefficient != null) {
            stmt.bindString(35, dischargeCoefficient);
        }
 
        String batteryAttenuationCoefficient = entity.getBatteryAttenuationCoefficient();
        if (batteryAttenuationCoefficient != null) {
            stmt.bindString(36, batteryAttenuationCoefficient);
        }
 
        String temperatureCoefficient = entity.getTemperatureCoefficient();
        if (temperatureCoefficient != null) {
            stmt.bindString(37, temperatureCoefficient);
        }
 
        String emptyUpperlimitVoltage = entity.getEmptyUpperlimitVoltage();
        if (emptyUpperlimitVoltage != null) {
            stmt.bindString(38, emptyUpperlimitVoltage);
        }
 
        String emptyLowerlimitVoltage = entity.getEmptyLowerlimitVoltage();
        if (emptyLowerlimitVoltage != null) {
            stmt.bindString(39, emptyLowerlimitVoltage);
        }
 
        // Last column: ordinal 39 is bound at index 40, matching the forty columns that
        // createTable declares.
        String emptyWarnVoltage = entity.getEmptyWarnVoltage();
        if (emptyWarnVoltage != null) {
            stmt.bindString(40, emptyWarnVoltage);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 of this entity's block is _id. Checking isNull first returns null for
        // a missing key instead of relying on what getLong gives for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VehicleType410Param readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument overload, so both read
        // paths share one column mapping.
        VehicleType410Param entity = new VehicleType410Param();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleType410Param entity, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 0,
        // alarmSwitch comes from column 27; with offset 5, it comes from column 32. Every field
        // checks isNull first, so NULL columns become null fields rather than zero or empty
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBrandName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVehicleType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHighestSpeed(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushSpeed(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBackSpeed(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRepairSpeed(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMileageSwitch(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGearsNum(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGearsName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGearsParameter(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTurbo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPowerSaveSwitch(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPowerSaveCondition(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setShakeLevel(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setShakeAlarmType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLcdDisplayType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAutoHold(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAutoFortify(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPwmSwitchTime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPwmDeadzoneTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMotorHallAngle(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMotorPhaseSequence(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setMotorMaxElectric(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setBatteryNominalVoltage(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setBatteryRatedCapacity(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setLockSwitch(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // The only field read with getInt; the value is autoboxed to Integer, mirroring the
        // bindLong used on write.
        entity.setAlarmSwitch(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setDefaultCrusingDis(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCrusiseDisCpsParameter(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCruiseControl(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setPolepairs(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setWheelSize(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setBatteryNum(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setDischargeCoefficient(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setBatteryAttenuationCoefficient(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setTemperatureCoefficient(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setEmptyUpperlimitVoltage(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setEmptyLowerlimitVoltage(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        // Column offset + 39 is the last of the forty columns mapped here.
        entity.setEmptyWarnVoltage(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VehicleType410Param entity, long rowId) {
        // rowId is the row id SQLite reports for the insert. It is written back so the entity
        // carries its key afterwards, and the same value is returned as that key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VehicleType410Param entity) {
        // A null entity yields a null key instead of a NullPointerException; an entity that was
        // never inserted and has no id also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that rows of this table may be updated through this DAO.
        return true;
    }
    
    /**
     * Built on the first call to getVehicleTypeById and shared by all later callers; creation is
     * guarded by synchronizing on this DAO instance.
     */
    private Query<VehicleType410Param> vehicleTypeQuery;
    /**
     * Get VehicleTypeParam by id.
     * 
     * @param vehicleTypeId the id of VehicleTypeParam.
     *  
     * @return matched vehicleType corespond to the id.  
     */
    public VehicleType410Param getVehicleTypeById(int vehicleTypeId) {
    	// The lock makes sure only one thread builds and stores the query. The id given to the
    	// where clause only serves as the initial parameter value.
    	synchronized (this) {
			if(vehicleTypeQuery == null) {
				QueryBuilder<VehicleType410Param> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.Id.eq(vehicleTypeId));
				vehicleTypeQuery = queryBuilder.build();
			}
		}
    	
        // forCurrentThread gives this thread its own query instance, so setting the parameter
        // below does not disturb lookups running on other threads.
        Query<VehicleType410Param> query = vehicleTypeQuery.forCurrentThread();
        // The cached query was built with the first id; bind the requested one.
        query.setParameter(0, vehicleTypeId);
        
        // Because _id is the primary key, the list holds at most one row. For example, id 3 with a
        // stored row returns that row, while id 99 with no such row leaves the list empty and the
        // method returns null.
        List<VehicleType410Param> list = query.list();
        VehicleType410Param vehicleType = null;
        if(list != null && list.size() >= 1) {
        	vehicleType = list.get(0);
        }
        
        return vehicleType;
    }


 }
