/*
 * Persists device lists into the local greenDAO database named CGApp-db. The static saveRK600
 * replaces every stored RK600 row with a new list, but first carries over the online and service
 * status already held locally. saveInDB replaces every stored CGDevice row with this bean's data.
 * Each call opens its own writable database, prints and swallows any exception, and closes the
 * database in a finally block.
 */
package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.RK600Dao;

import java.util.ArrayList;
import java.util.List;

public class UEListBean {
	private String message;
	private int state;
	private ArrayList<CGDevice> data;

	/**
	 * Null or empty input takes the else branch and only clears the RK600 table. Otherwise the
	 * status merge must run before deleteAll, because once the rows are deleted the lookups by
	 * serial would find nothing.
	 */
	public static void saveRK600(Context context, List<RK600> rk600List) {
		if (rk600List != null && rk600List.size() > 0) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
					"CGApp-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				DaoMaster daoMaster = new DaoMaster(db);
				DaoSession daoSession = daoMaster.newSession();
				RK600Dao rk600Dao = daoSession.getRk600Dao();
				for (RK600 item : (rk600List)) {
					List<RK600> list = rk600Dao.queryRK600ByRK600Sn(item.getRk600Sn());
					if (list == null || list.size() <= 0) {
						continue;
					}
					// Only the first stored match is used, and its non-empty values win. For
					// example, an incoming service status of "0" with a stored "1" is saved as
					// "1".
					RK600 temp = list.get(0);
					if (!TextUtils.isEmpty(temp.getRk600OnLine())) {
						item.setRk600OnLine(temp.getRk600OnLine());
					}
					if (!TextUtils.isEmpty(temp.getRk600ServiceStatus())) {
						item.setRk600ServiceStatus(temp.getRk600ServiceStatus());
					}
				}
				rk600Dao.deleteAll();
				rk600Dao.insertInTx(rk600List);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
					"CGApp-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				DaoMaster daoMaster = new DaoMaster(db);
				DaoSession daoSession = daoMaster.newSession();
				RK600Dao rk600Dao = daoSession.getRk600Dao();
				rk600Dao.deleteAll();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * A null data list leaves the CGDevice table untouched, while an empty list clears it and
	 * inserts nothing.
	 */
	public void saveInDB(Context context) {
		if (this != null && getData() != null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
					"CGApp-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				DaoMaster daoMaster = new DaoMaster(db);
				DaoSession daoSession = daoMaster.newSession();
				CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
				cgDeviceDao.deleteAll();
				cgDeviceDao.insertInTx(getData());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<CGDevice> getData() {
		return data;
	}

	public void setData(ArrayList<CGDevice> data) {
		this.data = data;
	}
}
