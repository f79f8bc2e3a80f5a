/*
 * Holds one push message (alarm, request, response or system notice) and passes it between Android
 * components as a Parcelable. Static helpers classify an int message type: getMsgTypeGroup picks a
 * tab index, isAlarm picks out the four alarm types, and createAlarmDefaultTitle gives each alarm
 * a fixed title. isNotice checks a string notice code instead. writeToParcel and
 * CREATOR.createFromParcel must handle the ten fields in exactly the same order, since a parcel
 * carries values by position and not by name.
 */
package com.tallefen.car.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 推送消息：T21（震动告警）、T4（断电告警）、T8（越界告警）、T7（后备电池电量不足告警）
 */
public class PushMessage implements Parcelable {

    private Long id;

    private String uid;

    // 消息模板编码
    private String messageProducer;

    // 动态URL
    private String url;

    // 消息类型
    private int type;

    // 终端序列号
    private String ueSn;

    // 用于标记消息读取状态
    private int status;

    // 消息内容
    private String content;

    // 主机类型
    private String ueType;

    /**
     * Sent through the parcel as epoch milliseconds; a null value is written as 0 and so comes
     * back as new Date(0), not null.
     */
    private Date createTime;

    // 未做的业务
    public static final int NOT_DO_MSG = 0;
    // 已做的业务
    public static final int HAVE_DO_MSG = 1;

    /*-------------------- 告警提醒消息类型 --------------------*/
    public static final int MSG_TYPE_OTHER = 1;
    // 请求
    public static final int MSG_TYPE_REQUEST = 2;
    // 应答
    public static final int MSG_TYPE_RESPONSE = 3;
    // 震动告警
    public static final int MSG_TYPE_T21 = 4;
    // 主电断开告警
    public static final int MSG_TYPE_T4 = 5;
    // 后备电池电量不足告警
    public static final int MSG_TYPE_T7 = 7;
    // 越界告警
    public static final int MSG_TYPE_T8 = 6;

    // 告警类型
    public static final String TYPE_ALARM_T4 = "T4";
    public static final String TYPE_ALARM_T8 = "T8";
    public static final String TYPE_ALARM_T7 = "T7";
    public static final String TYPE_ALARM_T21 = "T21";

    /**
     * The *_VALUE codes equal the matching MSG_TYPE_* codes (T21 4, T4 5, T8 6, T7 7), so either
     * set can be passed to isAlarm or createAlarmDefaultTitle; note that T8 is 6 and T7 is 7.
     */
    public static final int TYPE_ALARM_T21_VALUE = 4;
    public static final int TYPE_ALARM_T4_VALUE = 5;
    public static final int TYPE_ALARM_T8_VALUE = 6;
    public static final int TYPE_ALARM_T7_VALUE = 7;

    // 系统-绑定请求成功
    public static final String TYPE_BIND_SUCCESS = "0";
    // 系统-授权邀请
    public static final String TYPE_AUTH_REQUEST = "1";
    // 授权结果通知
    public static final String TYPE_AUTH_RESULT = "2";
    // 授权回复
    public static final String TYPE_AUTH_ORIZE = "12";
    // 授权请求被拒
    public static final String TYPE_AUTH_REFUSE = "11";
    // 重要通知
    public static final String TYPE_AUTH_ATTENTION = "13";

    /**
     * Maps a message type to a tab index: 1 for MSG_TYPE_OTHER and the four alarm types, 0 for
     * requests and responses. Any value not listed keeps the starting 0, so type 3 and an unknown
     * type 9 both give 0, while type 6 (T8) gives 1.
     */
    public static int getMsgTypeGroup(int msgType) {
        int tab = 0;
        switch (msgType) {
            case MSG_TYPE_OTHER:
            case MSG_TYPE_T4:
            case MSG_TYPE_T7:
            case MSG_TYPE_T8:
            case MSG_TYPE_T21:
                tab = 1;
                break;
            case MSG_TYPE_REQUEST:
            case MSG_TYPE_RESPONSE:
                tab = 0;
                break;
        }
        return tab;
    }

    /**
     * 判断是否为告警消息
     */
    public static boolean isAlarm(int msgType) {
        // Only the four alarm codes 4 to 7 return true; MSG_TYPE_OTHER (1) is grouped with the
        // alarms by getMsgTypeGroup but is not an alarm here.
        switch (msgType) {
            case MSG_TYPE_T4:
            case MSG_TYPE_T7:
            case MSG_TYPE_T8:
            case MSG_TYPE_T21:
                return true;
        }
        return false;
    }

    /**
     * Calls equals on the argument, so notice must not be null; only TYPE_BIND_SUCCESS ("0")
     * counts, and other system codes such as "1" or "13" return false.
     */
    public static boolean isNotice(String notice) {
        if (notice.equals(TYPE_BIND_SUCCESS)) {
            return true;
        }
        return false;
    }

    /**
     * 获取告警消息对应的告警标题
     */
    public static String createAlarmDefaultTitle(int msgType) {
        // Starts empty, so a non-alarm type such as 2 returns "" rather than null; type 5 gives
        // the main-power-disconnected title.
        String title = "";
        switch (msgType) {
            case MSG_TYPE_T4:
                title = "主电断开报警";
                break;
            case MSG_TYPE_T7:
                title = "后备电池电量不足告警";
                break;
            case MSG_TYPE_T8:
                title = "越界告警";
                break;
            case MSG_TYPE_T21:
                title = "振动告警";
                break;
        }
        return title;
    }

    public PushMessage(Long id, String uid, String messageProducer, String url, int type,
            String ueSn, int status, String content, String ueType, Date createTime) {
        this.id = id;
        this.uid = uid;
        this.messageProducer = messageProducer;
        this.url = url;
        this.type = type;
        this.ueSn = ueSn;
        this.status = status;
        this.content = content;
        this.ueType = ueType;
        this.createTime = createTime;
    }

    /**
     * Sets only id; the strings and createTime stay null, and type and status stay 0.
     */
    public PushMessage(Long id) {
        this.id = id;
    }

    /**
     * Used by CREATOR, which then assigns every field directly.
     */
    public PushMessage() {
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel layout: id, uid, messageProducer, url, type, ueSn, status,
     * content, ueType, createTime. Adding or moving a field needs the same change in
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.messageProducer);
        dest.writeString(this.url);
        dest.writeInt(this.type);
        dest.writeString(this.ueSn);
        dest.writeInt(this.status);
        dest.writeString(this.content);
        dest.writeString(this.ueType);
        if (this.createTime != null) {
            dest.writeLong(createTime.getTime());
        } else {
            // keep the parcel layout in step with createFromParcel
            dest.writeLong(0);
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild a PushMessage from a Parcel.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            PushMessage message = new PushMessage();
            // Reads must follow writeToParcel's order one for one; a mismatch shifts every later
            // value into the wrong field.
            message.id = source.readLong();
            message.uid = source.readString();
            message.messageProducer = source.readString();
            message.url = source.readString();
            message.type = source.readInt();
            message.ueSn = source.readString();
            message.status = source.readInt();
            message.content = source.readString();
            message.ueType = source.readString();
            message.createTime = new Date(source.readLong());
            return message;
        }

        // Lets the platform allocate arrays of this type when unparcelling lists.
        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMessageProducer() {
        return this.messageProducer;
    }

    public void setMessageProducer(String messageProducer) {
        this.messageProducer = messageProducer;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUeSn() {
        return this.ueSn;
    }

    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getUeType() {
        return this.ueType;
    }

    public void setUeType(String ueType) {
        this.ueType = ueType;
    }
}
