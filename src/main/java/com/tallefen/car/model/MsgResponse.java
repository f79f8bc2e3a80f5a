/*
 * Wraps the server's list of MsgBean records and can replace the local message table with them.
 * saveInDB first calls convertJson2Bean to build PushMessage entities. Only when that result is
 * non-null does it open "messages-db", clear MessageDao, and insert the entities in one
 * transaction. The database is closed in finally, and exceptions are only printed.
 */
package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgResponse extends BaseResponse {

    private List<MsgBean> data;

    public List<MsgBean> getData() {
        return data;
    }

    public void setData(List<MsgBean> data) {
        this.data = data;
    }

    public void saveInDB(Context c) {
        // convertJson2Bean returns null only for a null or empty data list. In that case the
        // stored messages are left unchanged.
        List<PushMessage> messages = this.convertJson2Bean();
        if (messages != null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(c, "messages-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                MessageDao messageDao = daoSession.getMessageDao();
                // The delete runs before insertInTx and outside its transaction. An insert failure
                // is printed after the old rows have been removed.
                messageDao.deleteAll();
                messageDao.insertInTx(messages);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }

            }

        }
    }

    public List<PushMessage> convertJson2Bean() {
        // A new formatter is created on each call, so none is shared between calls. createTime
        // strings must match this pattern to parse.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (this.data != null && this.data.size() > 0) {
            List<PushMessage> messages = new ArrayList<PushMessage>();
            Iterator<MsgBean> iterator = this.data.iterator();

            while(iterator.hasNext()) {
                MsgBean msg = iterator.next();
                PushMessage message = new PushMessage();
                // Fields are copied one to one from each MsgBean, and the output keeps the input
                // order.
                message.setUid(msg.getUid());
                message.setMessageProducer(msg.getMessageProducer());
                message.setUrl(msg.getUrl());
                message.setType(msg.getType());
                message.setUeSn(msg.getUeSn());
                message.setStatus(msg.getStatus());
                message.setContent(msg.getContent());
                message.setUeType(msg.getUeType());

                try {
                    // A null or empty createTime leaves the time unset. A string that fails to
                    // parse is printed and the message is still added without a time, so a bad
                    // timestamp never drops the message.
                    if (!TextUtils.isEmpty(msg.getCreateTime())) {
                        message.setCreateTime(df.parse(msg.getCreateTime()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                messages.add(message);
            }

            return messages;
        } else {
            return null;
        }
    }
}
