/*
 * Manages a local SQLite database named carWizard with two tables, one for a user's login details
 * and one for GPS points. Init must be called once with a Context before getInstance returns
 * anything other than null. Each data method opens the database, runs one query, insert, update or
 * delete, then closes it, and catches exceptions so callers get a false or null result instead.
 * onUpgrade drops both tables and recreates them, so any change of DATABASE_VERSION clears the
 * stored user and GPS rows.
 */
package com.tallefen.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallefen.car.model.LocationInfo;

import java.util.ArrayList;
import java.util.Vector;

public class CarWizardDBHelper extends SQLiteOpenHelper {

    // 数据库名称
    public static final String DATABASE_NAME = "carWizard";
	// 数据库版本号
	public static final int DATABASE_VERSION = 22;
	
	/**
	 * Stays null until Init runs; getInstance returns this field as it is.
	 */
	private static CarWizardDBHelper instance = null;

	private String tableName_user = "carWizardUser";
	private String tableName_gps = "carWizardGps";
	
	// 创建用户表
	private String createTable_carWizardUser = "create table " +
			tableName_user +
			"(_id integer primary key autoincrement,"+
			"username TEXT,"+
			"password TEXT,"+ //密码
			"userid TEXT,"+
			"userkey TEXT"+
			")";
	
	// 创建GPS表
	private String createTable_carWizardGps = "create table " +
			tableName_gps +
			"(_id integer primary key autoincrement,"+
			"spiritsn TEXT," +
			"lon TEXT," +
			"lat TEXT," +
			"lt TEXT," +
			"createtime TEXT," +
			"baidulon TEXT" +
			")";
	
	/**
	 * The factory may be null to use the default cursor; the name and version decide which file is
	 * opened and whether onCreate or onUpgrade runs.
	 */
	public CarWizardDBHelper(Context context, String name,
              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public CarWizardDBHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call creates the helper, so later calls with a different Context are ignored.
     */
    public static void Init(Context context) {
    	if(instance == null)
    		instance = new CarWizardDBHelper(context);
    }

    public static CarWizardDBHelper getInstance() {
    	return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// SQLiteOpenHelper runs this once when the database file is first created, and onUpgrade
    	// calls it again after dropping the tables.
    	db.execSQL(createTable_carWizardUser);
    	db.execSQL(createTable_carWizardGps);
    }

	// 判断表是否存在
	public boolean isTableExists(String table) {
		boolean isTabExit = false;
		Cursor c;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// The table name is bound as a parameter and matched against sqlite_master; any row
			// returned means a table with that exact name exists.
			String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
			c = db.rawQuery(sql, new String[]{table});
			if (c.getCount() > 0) {
				isTabExit = true;
			} else {
				isTabExit = false;
			}
			c.close();
			db.close();
		} catch (Exception e) {
			// Any exception while checking is reported as false, so callers treat the table as
			// missing.
			return isTabExit;
		}
		return isTabExit;
	}
	
	public CarWizardUser getCarWizardUserFromTable() {
		
		// Last row read wins; stays null when the table has no rows
		CarWizardUser mCarWizardUser = null;
		try {
			// Without this check the SELECT would throw on a missing table; a missing table
			// returns null before any query runs.
			if(!isTableExists(tableName_user))
			{
				return null;
			}
			else
			{
				SQLiteDatabase db = this.getReadableDatabase();
				String sql = "SELECT * FROM " + tableName_user;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						CarWizardUser mAppUser = new CarWizardUser();
						mCarWizardUser = mAppUser;
						// Columns are looked up by name, so the row layout of SELECT * does not
						// matter.
						int userIdColumnIndex = cursor.getColumnIndex("userid");
						mAppUser.setUserId(cursor.getString(userIdColumnIndex));

						int SessionColumnIndex = cursor.getColumnIndex("userkey");
						mAppUser.setmUserKey(cursor.getString(SessionColumnIndex));

						int UserNameColumnIndex = cursor.getColumnIndex("username");
						mAppUser.setmUserName(cursor.getString(UserNameColumnIndex));

						int PasswordColumnIndex = cursor.getColumnIndex("password");
						mAppUser.setmPassword(cursor.getString(PasswordColumnIndex));
					}
				}
				cursor.close();
				db.close();
				return mCarWizardUser;
			}
		} catch (Exception e) {
			return mCarWizardUser;
		}
	}
	
	public void updateCarWizardUser(String oldPhoneNum,String newPhoneNum) {

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Every row whose username equals oldPhoneNum gets the new value; failures are
            // swallowed, so the caller gets no signal either way.
            String sql = "Update " + tableName_user + " set username" + " = ? where "+"username"+" = ?";
            db.execSQL(sql, new Object[]{newPhoneNum, oldPhoneNum});
            db.close();
        } catch (Exception e) {
        }
    }
	
	// Get the content values for an app user
	private ContentValues getUserValues(CarWizardUser carWizardUser) {

		// Keys are the user table's column names; _id is left out so that autoincrement assigns
		// it.
		ContentValues values = new ContentValues();

		values.put("userid", carWizardUser.getUserId());
		values.put("userkey", carWizardUser.getmUserKey());
		values.put("username", carWizardUser.getmUserName());
		values.put("password", carWizardUser.getmPassword());

		return values;
	}
	
	// Insert the the current app user into the database
	public boolean insertCarWizardUser(CarWizardUser carWizardUser) {

		SQLiteDatabase db = null;
		try {
			ContentValues values = getUserValues(carWizardUser); // Get contentValue
			db = this.getWritableDatabase();
			// The transaction commits when setTransactionSuccessful runs before endTransaction.
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and this
			// method returns true in that case.
			db.beginTransaction();
			db.insert(tableName_user, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}

		return true;
	}
	
	public boolean delectCarWizardUser()
	{
		SQLiteDatabase db = null;
		try
		{
			db = this.getWritableDatabase();
			// A null where clause deletes every row in the user table.
			db.delete(tableName_user, null, null);
		}
		catch (Exception e)
		{
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	// Get the content values for an GPS
	private ContentValues getGpsValues(LocationInfo locationInfo) {

		ContentValues values = new ContentValues();
		values.put("lon", locationInfo.getLon());
		values.put("lat", locationInfo.getLat());
		// SQLite column names are case-insensitive, so the key "baiduLon" fills the baidulon
		// column.
		values.put("baiduLon", locationInfo.getBaiduLon());
		values.put("lt", locationInfo.getLt());

		return values;
	}
	
	public boolean insertCarWizardGps(ArrayList<LocationInfo> gpsList) {

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();
			// All points are inserted inside one transaction, so a large list is committed in a
			// single write rather than one per row.
			for (int i = 0; i < gpsList.size(); i++) {
				ContentValues values = getGpsValues(gpsList.get(i));
				db.insert(tableName_gps, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		
		return true;
	}
	
	public Vector<LocationInfo> getCarWizardGpsFromTable(String SpiritSn) {
		// Results: null when the GPS table is missing, an empty vector when nothing matches or an
		// exception is caught, otherwise one LocationInfo per row.
		Vector<LocationInfo> gpsList = new Vector<LocationInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if(!isTableExists(tableName_gps))
			{
				return null;
			}
			else
			{
				LocationInfo mLocationInfo;
				db = this.getReadableDatabase();
				// SpiritSn matches the spiritsn column because SQLite compares column names
				// without regard to case.
				String sql = "select * from " + tableName_gps + " where SpiritSn = ?";
				cursor = db.rawQuery(sql, new String[]{SpiritSn});
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						mLocationInfo = new LocationInfo();
						
						int ltColumnIndex = cursor.getColumnIndex("lt");
						// Values are stored as TEXT; SQLite converts them when read with getInt
						// and getDouble, and a NULL comes back as 0.
						mLocationInfo.setLt( cursor.getInt(ltColumnIndex));										
					
						int lonColumnIndex = cursor.getColumnIndex("lon");
						mLocationInfo.setLon( cursor.getDouble(lonColumnIndex));

						int latColumnIndex = cursor.getColumnIndex("lat");
						mLocationInfo.setLat( cursor.getDouble(latColumnIndex));

						int BaiduLonColumnIndex = cursor.getColumnIndex("baidulon");
						double BaiduLon = cursor.getDouble(BaiduLonColumnIndex);
						mLocationInfo.setBaiduLon(BaiduLon);
						gpsList.add(mLocationInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return gpsList;
	}
	
	public boolean delectCarWizardGps(String SpiritSn)
	{
		boolean result = true;
		SQLiteDatabase db = null;
		try
		{
			db = this.getWritableDatabase();
			// Removes every GPS row whose spiritsn equals the argument.
			db.delete(tableName_gps, "SpiritSn=?", new String []{SpiritSn});
		}
		catch (Exception e)
		{
			result = false;
		} finally {
			db.close();
		}
		
		return result;
	}
	
	public void UpdateCarListItem(String spiritSn,int isBind) {
		
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql;
            	// isBind is inserted into the SQL text as a quoted literal, and only spiritSn is
            	// bound. Any error, such as a missing table, is swallowed.
            	sql = "Update " + "carWizardMessage set isBind" + " = '"+ isBind +"' where "+"SpiritSn" + " = ?";
            	db.execSQL(sql, new Object[]{spiritSn});
            db.close();
        } catch (Exception e) {
        }
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drops both tables for any version change, whatever oldVersion and newVersion are, then
		// rebuilds them through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + "carWizardUser");
		db.execSQL("DROP TABLE IF EXISTS " + "carWizardGps");
		onCreate(db);
	}

}
