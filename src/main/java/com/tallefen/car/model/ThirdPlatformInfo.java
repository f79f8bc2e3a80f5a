/*
 * Carries a third-party login profile (uid, access token, platform, gender, avatar URL and
 * nickname) between Android components as a Parcelable. The string constants name each of those
 * values. The int constants give platform codes 0 to 2 and gender codes 0 and 1, while the fields
 * themselves hold strings, so callers convert between codes and text. writeToParcel and the
 * protected Parcel constructor handle the six strings in the same order, and CREATOR links them.
 */
package com.tallefen.car.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPlatformInfo implements Parcelable {
    // 第三方登录信息
    public static final String THIRD_PLATFORM_INFO = "ThirdPlatformInfo";
    // 第三方登录ID
    public static final String UID = "UID";
    // token
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    // 第三方登录平台，0微博，1QQ，2微信
    public static final String THIRD_PLATFORM = "THIRD_PLATFORM";
    /**
     * Platform codes: 0 for SINA, 1 for QQ, 2 for WX; the platform field itself is stored as a
     * String.
     */
    public static final int SINA = 0;
    public static final int QQ = 1;
    public static final int WX = 2;
    // 性别
    public static final String GENDER = "GENDER";
    // 头像
    public static final String HEAD_IMG_URL = "HEAD_IMG_URL";
    // 昵称
    public static final String NICK_NAME = "NICK_NAME";
    /**
     * Display text for the two genders; MAN (0) and WOMAN (1) are the numeric codes of the same
     * names.
     */
    public static final String MAN_TEXT = "男";
    public static final String WOMAN_TEXT = "女";
    // 0男 1女
    public static final int MAN = 0;
    public static final int WOMAN = 1;
    private String uid;
    private String accessToken;
    // 平台
    private String platform;
    // 性别
    private String gender;
    // 头像
    private String headImgUrl;
    // 用户昵称
    private String nickName;

    /**
     * Every field starts as "", so a new object returns no null from a getter until a setter
     * stores one.
     */
    public ThirdPlatformInfo() {
        uid = "";
        accessToken = "";
        platform = "";
        gender = "";
        headImgUrl = "";
        nickName = "";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout; the Parcel constructor must read the same six
        // strings in the same order, or values shift into the wrong fields.
        dest.writeString(this.uid);
        dest.writeString(this.accessToken);
        dest.writeString(this.platform);
        dest.writeString(this.gender);
        dest.writeString(this.headImgUrl);
        dest.writeString(this.nickName);
    }

    /**
     * A null written by writeString reads back as null, so fields can be null after unparcelling
     * even though the public constructor uses "".
     */
    protected ThirdPlatformInfo(Parcel in) {
        this.uid = in.readString();
        this.accessToken = in.readString();
        this.platform = in.readString();
        this.gender = in.readString();
        this.headImgUrl = in.readString();
        this.nickName = in.readString();
    }

    public static final Creator<ThirdPlatformInfo> CREATOR = new Creator<ThirdPlatformInfo>() {
        @Override
        public ThirdPlatformInfo createFromParcel(Parcel source) {
            return new ThirdPlatformInfo(source);
        }

        @Override
        public ThirdPlatformInfo[] newArray(int size) {
            return new ThirdPlatformInfo[size];
        }
    };

    /**
     * Prints every field in declaration order, each wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "ThirdPlatformInfo{" +
                "uid='" + uid + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", platform='" + platform + '\'' +
                ", gender='" + gender + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
