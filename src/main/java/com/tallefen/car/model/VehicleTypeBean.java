package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.VehicleTypeDao;

import java.io.Serializable;
import java.util.List;

/**
 * Response carrying a list of vehicle types, with helpers that replace the locally stored copy.
 */
public class VehicleTypeBean extends BaseResponse implements Serializable {

    private List<VehicleTypeData> data;

    /**
     * Replaces the whole vehicle type table with this response's list: all rows are deleted first
     * and then the list is inserted in one transaction. A null list returns early, before anything
     * is deleted, leaving the stored rows untouched. An empty list clears the table. Exceptions
     * are printed and swallowed; a failed insert rolls back the delete, keeping the stored rows.
     */
    public void saveInDB(Context context) {
        if (this == null || getData() == null) {
            return;
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession session = daoMaster.newSession();
            VehicleTypeDao dao = session.getVehicleTypeDao();
            dao.deleteAll();
            dao.insertInTx(getData());
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            // The database is closed on every path, so each call opens a new helper and
            // connection.
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Clears the stored vehicle types; errors are printed and swallowed rather than thrown to the
     * caller.
     */
    public void deleteAll(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession session = daoMaster.newSession();
            VehicleTypeDao dao = session.getVehicleTypeDao();
            dao.deleteAll();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public List<VehicleTypeData> getData() {
        return data;
    }

    public void setData(List<VehicleTypeData> data) {
        this.data = data;
    }
}
