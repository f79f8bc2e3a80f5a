/*
 * Holds integer status codes, grouped by feature, that request handlers compare against the status
 * field of server replies. Values are only unique within one request: 0 marks success for most
 * calls, and 2, 3, 4 and 6 each carry different meanings depending on the request. A status must
 * therefore be checked against the constants for the call that produced it.
 */
package com.tallefen.car.model;

/**
 * http请求响应处理
 */
public class RespState {

	/*-----------------register block-----------------------------*/
	/**注册成功登录*/
	public static final int REGISTER_SUCCESS = 0;
	/**手机号为空*/
	public static final int PHONE_NUM_IS_NULL = 1;
	/**手机号注册*/
	public static final int PHONE_NUM_REGISTER = 2;
	/**密码空，或者密码长度不符合，密码格式不对*/
	public static final int PASSWORD_IS_NULL = 3;
	/**随机码正确*/
	public static final int VERI_CODE_CORRECT = 0;
	/**随机码错误*/
	public static final int VERI_CODE_ERROR = 1;
	/**手机号格式不正确*/
	public static final int PHONE_NUM_ERROR = 2;
	/**
	 * Value 1, unlike PHONE_NUM_ERROR (2); it equals VERI_CODE_ERROR and PHONE_NUM_IS_NULL.
	 */
	public static final int PHONE_NUM_ERROR_1 = 1;
	/**参数类型不正确*/
	public static final int TYPE_PARA_INVALID = 3;
	/**
	 * Same value as TYPE_PARA_INVALID, so the two are interchangeable in comparisons.
	 */
	public static final int TYPE_PARA_INVALID_1 = 3;
	/**验证码发送中*/
	public static final int VERI_CODE_SENDING = 0;
	/**获取验证码成功*/
	public static final int GET_AUTH_CODE_SUCCESS = 0;
	/**手机号已注册*/
	public static final int PHONE_NUM_REGISTERED = 2;

	/*------------------login block-----------------------------*/
	/**登陆成功0*/
	public static final int LOGIN_SUCCESS = 0;
	/**
	 * Both name checks reuse the values 0 and 1 that also mean success and failure elsewhere.
	 */
	public static final int ACCOUNT_EXIST = 0; 		//用户名存在
	public static final int ACCOUNT_NOT_EXIST = 1; 	//用户名不存在

	/**修改密码返回的status*/
	public static final int CHANGE_PWD_SUCCESS = 0;

	/*--------------------mainPage block----------------------*/
	/**错误，所发的请求为过期请求 */
	public static final int SESSION_TIME_OUT = -2;
	/** 随机码24小时内错误5次*/
	public static final int VERI_CODE_ERROR_1 = 5;
	//get ue list
	/**获取终端列表成功*/
	public static final int GET_UE_LIST_SUCCESS = 0;
	/** 解绑终端成功 */
	public static final int DELETE_UE_SUCCESS = 0;

	//update car params
	/**  修改车辆参数成功*/
	public static final int UPDATE_CAR_PARAMS_SUCCESS = 0;
	/**
	 * Another success code at 0; only the request type tells these success codes apart.
	 */
	public static final int GET_UE_DETAIL_SUCCESS = 0;
	/**  绑定车辆后6位验证*/
	public static final int BIND_LAST_SIX_SUCCESS = 0;
	/**第一次请示授权 和   重要通知 返回  status0**/
	public static final int REQUEST_AUTH_SUCCESS = 0;
	/**授权回复*/
	public static final int RESPONSE_AUTH_SUCCESS = 0;

	public static final int GET_AUTHORIZE_RECORD_SUCCESS = 0;
	/**
	 * 请求参数错
	 */
	public static final int PARAS_ERROR = 2;

	/**终端序列号错误*/
	public static final int UE_SN_NUM_ERROR = 2;
	/**
	 * Equal to UE_SN_NUM_ERROR and PARAS_ERROR, all 2.
	 */
	public static final int UE_SN_NUM_ERROR_1 = 2;

	/**
	 * UE_UNBIND and UE_BIND_BY_OTHER are both 3, so a comparison with either one matches the same
	 * status, and they cannot both be case labels of one switch.
	 */
	public final static int UE_UNBIND = 3;// 手机序列号未被绑定，可绑定	
	/**
	 * 4 is also REQUESTER_BINDED_THE_UE and REQUEST_TOO_OFTEN.
	 */
	public final static int UE_BIND_BY_YOU = 4;// 手机序列号已被自己绑定
	public final static int UE_BIND_BY_OTHER = 3;// 手机序列号已被他人绑定，不可绑定 
	/**
	 * 6 is also UE_ATTEN_BY_YOU and REQUESTER_OVER_MAX.
	 */
	public final static int UE_NEED_REAL_NAME = 6;//设备需要实名

	/**请求者已绑定该终端**/
	public static final int REQUESTER_BINDED_THE_UE = 4;
	/**被请求者没有该终端**/
	public static final int NOT_OWNER_NOT_AUTH = 3;
	/**请求次数过多**/
	public static final int REQUEST_TOO_OFTEN = 4;
	/**发送指令到终端成功**/
	public static final int CMD_TO_UE_SUCCESS = 0;

	/**
	 * 5 and 6 follow the bind codes 3 and 4 above, and 6 overlaps UE_NEED_REAL_NAME.
	 */
	public static final int UE_UNATTEN_BY_YOU = 5;//终端未关注
	public static final int UE_ATTEN_BY_YOU = 6;//终端已关注
	public static final int BIND_UE_SUCCESS = 0;

	/**获取key列表成功**/
	public static final int QUERY_KEY_LIST_SUCCESS = 0;
	/**设置密码成功*/
	public static final int SET_PWD_SUCCESS = 0;

	/**同步key列表成功**/
	public static final int SYNC_KEY_LIST_SUCCESS = 0;

	/**请求过期**/
	public static final int REQUEST_MSG_HAVE_EXPIRED = 7;

	public static final int REQUESTER_OVER_MAX = 6;

	/********************蓝牙钥匙********************************/

	/**确认蓝牙钥匙成功*/
	public static final int CONFIRM_BTKEY_SUCCESS = 0;
	/**获取蓝牙钥匙信息成功**/
	public static final int GET_BTKEY_INFO_SUCCESS = 0;
	/**获取轨迹日历成功**/
	public static final int GET_PATH_CALENDAR_SUCCESS = 0;


	/*
	 * 个人信息
	 */
	/**添加用户详细信息成功**/
	public static final int ADD_USER_DETAIL_SUCCESS = 0;

	public static final int GET_MSG_SUCCESS = 0;

	//获取车辆类型
	public static final int GET_VEHICLE_TYPE_SUCCESS = 0;
	public static final int GET_UE_STATUS_SUCCESS = 0;

	/**需要验证后6位 */
	public static final int UE_NEED_CHECK_LAST_SIX = 9;

	/**实名认证中 */
	public static final int UE_REAL_NAMING = 11;

	/**  绑定成功，实名认证中*/
	public static final int BIND_UE_SUCCESS_REALING = 10;

	/**   获取车辆路径数据  status(0成功)*/
	public static final int GET_PATH_DATA_SUCCESS = 0;

	/**    获取固件版本  status(0成功)*/
	public static final int GET_fIRMWARE_VERSION_SUCCESS = 0;

}
