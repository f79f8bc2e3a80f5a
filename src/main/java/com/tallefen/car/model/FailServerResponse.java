/*
 * Response wrapper whose payload is a list of FailServerAddress records. saveInDB replaces the
 * whole local table with that list. It opens "CGApp-db" through the greenDAO DevOpenHelper,
 * deletes all rows via FailServerDao, inserts the list in one transaction, and closes the database
 * in finally.
 */
package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.FailServerDao;

import java.util.List;

public class FailServerResponse extends BaseResponse {
    private List<FailServerAddress> data;

    public void saveInDB(Context c) {
        if (this != null) {
            // A null or empty list returns before the database is opened, so the rows already
            // stored stay in place.
            if (this.getData() != null && this.getData().size() != 0) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(c, "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();

                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    FailServerDao failServerDao = daoSession.getFailServerDao();
                    // The delete runs before, and separately from, insertInTx's transaction. If
                    // the insert throws, the exception is only printed, and the old rows are
                    // already gone.
                    failServerDao.deleteAll();
                    failServerDao.insertInTx(this.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }

                }

            }
        }
    }

    public List<FailServerAddress> getData() {
        return this.data;
    }

    public void setData(List<FailServerAddress> data) {
        this.data = data;
    }
}
