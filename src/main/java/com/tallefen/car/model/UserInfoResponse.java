/*
 * Response carrying a UserInfo as data, plus local persistence for it. saveInDB converts the data
 * with toUserInfoData and replaces every stored UserInfoData row with the result. It uses its own
 * database connection and closes it in a finally block. toUserInfoData copies the profile fields
 * and reduces the third-party binding list to three flags of 0 or 1.
 */
package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UserInfoDao;

import java.util.List;

public class UserInfoResponse extends BaseResponse {

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}

    public void saveInDB(Context context){
        // Null data skips the write entirely and keeps the stored row. On success, the delete
        // followed by a single insert leaves exactly one row.
        if(this != null && this.getData() != null){
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();

                UserInfoDao userInfoDao = daoSession.getUserInfoDao();
                UserInfoData userInfoData = toUserInfoData(this.getData());
                userInfoDao.deleteAll();
                userInfoDao.insertInTx(userInfoData);
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if(db != null){
                    db.close();
                }
            }
        }
    }

    public UserInfoData toUserInfoData(UserInfo info){
        UserInfoData userInfoData = new UserInfoData();
        userInfoData.setGener(info.getGender());
        userInfoData.setNickname(info.getNickname());
        userInfoData.setHeadImgUrl(info.getHeadImgUrl());
        userInfoData.setMobile(info.getMobile());

        List<PlatformBindState> thirdpartList = info.getThirdpartList();
        boolean bindWX = false;
        boolean bindQQ = false;
        boolean bindSINA = false;
        // A null thirdpartList throws here; a non-numeric type throws NumberFormatException.
        // Inside saveInDB either one is caught before deleteAll runs.
        for(PlatformBindState state : thirdpartList){
            if(!TextUtils.isEmpty(state.getThirdpartType())) {
                // Type 2 marks WX, 1 marks QQ and 0 marks SINA; any other number and empty types
                // are ignored. For types "1" and "2" the result is bindQQ 1, bindWX 1 and bindSINA
                // 0, and repeated types change nothing.
                if (Integer.parseInt(state.getThirdpartType()) == 2) {
                    bindWX = true;
                } else if (Integer.parseInt(state.getThirdpartType()) == 1) {
                    bindQQ = true;
                } else if (Integer.parseInt(state.getThirdpartType()) == 0) {
                    bindSINA = true;
                }
            }
        }
        // Each flag is 1 only if a matching entry was seen, so an empty list gives 0 for all
        // three.
        if(bindWX){
            userInfoData.setBindWX(1);
        }else{
            userInfoData.setBindWX(0);
        }
        if(bindQQ){
            userInfoData.setBindQQ(1);
        }else{
            userInfoData.setBindQQ(0);
        }
        if(bindSINA){
            userInfoData.setBindSINA(1);
        }else{
            userInfoData.setBindSINA(0);
        }

        return userInfoData;
    }
}
