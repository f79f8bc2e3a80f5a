package com.tallefen.car.model;

/**
 * type holds an MSG_* code and actionID holds an ACTION_* code; the two sets overlap in value, so
 * each must be read from its own field.
 */
public class MyEvent {
    /**
     * MSG_* codes 1 to 10 describe what happened and go in type.
     */
    public static final int MSG=1;
    public static final int MSG_MAIN = 2;
    public static final int MSG_SESSION_OUT = 3;
    public static final int MSG_AUTO_LOGIN_SUCCESS = 4;
    //刷新车辆界面
    public static final int MSG_REFRESH_UE = 5;
    //车辆故障信息
    public static final int MSG_NO_FAULT = 6;
    public static final int MSG_HAVE_FAULT = 7;
    public static final int MSG_UPDATE_SUCCESS=8;
    public static final int MSG_LOAD_UE_LIST=9;
    public static final int MSG_CHECK_PUSH=10;

    /**
     * ACTION_DEFAULT, -1, means no action and matches the default of actionID.
     */
    public static final int ACTION_DEFAULT=-1;
    /**
     * ACTION_* codes 0 to 33 name the request the event belongs to and go in actionID.
     */
    public static final int ACTION_getAuthorizeCode=0; //【D】初始化获取授权 读 OK
    public static final int ACTION_checkUe=1; //【D】检查车辆 写 OK
    public static final int ACTION_UEList=2; //【D】车辆列表 读
    public static final int ACTION_authRecords=3; //【D】授权记录 读 OK
    public static final int ACTION_Calender=4; //【D】日历 读
    public static final int ACTION_UeStatus=5;//车辆状态
    public static final int ACTION_ProtectSetting=6;//防护设置 OK
    public static final int ACTION_bindUe=7;//根据SN绑定车辆 写 OK
    public static final int ACTION_reqAttentionResult=8;//关注结果请求 读 插入 OK
    public static final int ACTION_reqAuthResult=9;//授权结果请求 读 插入 OK
    public static final int ACTION_reqRefuseResult=10;//拒绝结果请求 读 插入 OK
    public static final int ACTION_checkSimNum=11;//检查Sim号码 写 OK
    public static final int ACTION_MODIFY_PSW=12;//修改密码
    public static final int ACTION_getBTKeyInfo=13;//BTKey信息
    public static final int ACTION_UPDATE=14;//升级
    public static final int ACTION_deleteUE=15;//删除车辆
    public static final int ACTION_fconfirm=16;//送检确认
    public static final int ACTION_queryUE=17;//已绑定的车辆列表
    public static final int ACTION_btkey_getAuthorizeCode=18;//BT钥匙-用户授权操作
    /**
     * Codes 12 and 19 carry the same comment but are separate values, so a handler for one does
     * not catch the other.
     */
    public static final int ACTION_changePWD =19;//修改密码
    public static final int ACTION_changeGUSTPWD =20;//修改密码
    public static final int ACTION_addUserDetail =21;//完善详细信息
    public static final int ACTION_getPushMsg =22;//获取推送信息
    public static final int ACTION_sendMsgToPage0 =23;//向page0发送消息
    public static final int ACTION_sendMsgToPage1 =24;//向page l发送消息
    public static final int ACTION_deleteMsg =25;//删除推送消息
    public static final int ACTION_bindThirdAccount =26;//绑定第三方账户
    public static final int ACTION_unbindThirdAccount =27;//解绑第三方账户
    public static final int ACTION_updateHeadImg =28;//更新头像
    public static final int ACTION_updateSex =29;//更新性别
    public static final int ACTION_updateNickName =30;//更新昵称
    public static final int ACTION_getUserDetail=31;//获取昵称,性别,头像
    public static final int ACTION_yun=32;
    public static final int ACTION_site=33;

    private int actionID=-1;
    private int type;

    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    /**
     * This constructor leaves actionID at -1.
     */
    public MyEvent(int type) {
        this.type=type;
    }

    public MyEvent(int actionID, int type) {
        this.actionID = actionID;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
