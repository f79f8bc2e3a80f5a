/*
 * Carries a server reply's list of SiteBean sites and can store it locally for one city. saveInDB
 * opens the "CGApp-db" database, has setValue tag each bean, then replaces that city's stored
 * sites with the list, inserting it in one transaction.
 */
package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.SiteDao;

import java.util.List;

public class SiteResponse extends BaseResponse {
    private List<SiteBean> data;

    public List<SiteBean> getData() {
        return data;
    }

    public void setData(List<SiteBean> data) {
        this.data = data;
    }

    public void saveInDB(Context context, String currentCity) {
        if (this != null && this.getData() != null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                SiteDao siteDao = daoSession.getSiteDao();
                // An empty list skips both the delete and the insert, so the city's earlier rows
                // stay rather than being cleared.
                if (this.getData() != null && this.getData().size() > 0) {
                    siteDao.deleteSiteByCity(currentCity);
                    siteDao.insertInTx(setValue(currentCity, this.getData()));
                }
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
     * 把查询得到的站点列表跟采集城市相关联
     */
    public List<SiteBean> setValue(String cityName, List<SiteBean> data) {
        // Changes the beans in place and returns the same list; a bean whose brandNames is null or
        // empty keeps its brandName, and ["A","B"] sets brandName to "A".
        for (SiteBean bean : data) {
            bean.setCity(cityName);
            List<String> brandNames = bean.getBrandNames();
            if (brandNames != null && brandNames.size() > 0) {
                bean.setBrandName(brandNames.get(0));
            }
        }
        return data;
    }
}
