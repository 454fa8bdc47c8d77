/*
 * Holds one instant-messaging entry: sender fields, text, image URL and local path, a thumbnail
 * URL, voice recording data, read/failed/response flags, a type code and a time string. Six
 * constructors cover text, image and voice content. Three of them also take a messageId, and one
 * of those also takes a userType. Every constructor except the no-argument form stamps id with
 * System.currentTimeMillis(). Fields a constructor does not take keep Java defaults (null, false,
 * 0) until a setter fills them, thumbUrl is set only through setThumbUrl, and the type code is
 * stored with no meaning attached here.
 */
package com.velleto.gyy.bean;

public class IMMessage {
    private String UserName;
    private String UserId;
    private String UserHeadIcon;
    private String UserContent;
    private boolean isread;
    private boolean isfail;
    private String UserVoicePath;
    private float UserVoiceTime;
    private String UserVoiceUrl;
    private String imageUrl;
    private String imageLocal;
    private String thumbUrl;
    private int type;
    private String time;
    public IMMessage(){}

    /**
     * Text message; messageId stays 0. new IMMessage(2, "hi", "t") selects this form, while new
     * IMMessage(5, 2, "hi", "t") selects the messageId text form below, because its second
     * argument is an int.
     */
    public IMMessage(int type, String UserContent, String time) {
        this.type = type;
        this.time = time;
        this.UserContent = UserContent;
        id=System.currentTimeMillis();
    }

    /**
     * Image message; its second argument is a String, which separates it from the four-argument
     * text form that takes messageId.
     */
    public IMMessage(int type, String imageUrl, String imageLocal, String time) {
        this.type = type;
        this.time = time;
        this.imageUrl = imageUrl;
        this.imageLocal = imageLocal;
        id=System.currentTimeMillis();
    }

    public IMMessage(int type, String voicePath, String voiceUrl, float voiceTime, String time, boolean isread) {
        this.type = type;
        this.time = time;
        UserVoicePath = voicePath;
        UserVoiceUrl = voiceUrl;
        UserVoiceTime = voiceTime;
        this.isread = isread;
        id=System.currentTimeMillis();
    }

    public IMMessage(int messageId, int userType, int type, String voicePath, String voiceUrl, float voiceTime, String time, boolean isread) {
        this.messageId = messageId;
        this.userType = userType;
        this.type = type;
        this.time = time;
        UserVoicePath = voicePath;
        UserVoiceUrl = voiceUrl;
        UserVoiceTime = voiceTime;
        this.isread = isread;
        id=System.currentTimeMillis();
    }

    /**
     * Like the three-argument text constructor but also records messageId; userType stays 0.
     */
    public IMMessage(int messageId, int type, String UserContent, String time) {
        this.messageId = messageId;
        this.type = type;
        this.time = time;
        this.UserContent = UserContent;
        id=System.currentTimeMillis();
    }
    /**
     * Image form with messageId; it needs all five arguments, so a four-argument call whose second
     * argument is an int goes to the text form instead.
     */
    public IMMessage(int messageId, int type, String imageUrl, String imageLocal, String time) {
        this.messageId = messageId;
        this.type = type;
        this.time = time;
        this.imageUrl = imageUrl;
        this.imageLocal = imageLocal;
        id=System.currentTimeMillis();
    }


    private int userType;


    private int messageId;
    private boolean isresponse;

    /**
     * Every constructor with arguments sets this from the clock, so two messages created in the
     * same millisecond share an id; setId overwrites it.
     */
    private long id;
    public long getId() {
        return id;
    }

    public String getImageLocal() {
        return imageLocal;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUserContent() {
        return UserContent;
    }

    public String getUserHeadIcon() {
        return UserHeadIcon;
    }

    public String getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserVoicePath() {
        return UserVoicePath;
    }

    public float getUserVoiceTime() {
        return UserVoiceTime;
    }

    public String getUserVoiceUrl() {
        return UserVoiceUrl;
    }

    public boolean isIsfail() {
        return isfail;
    }

    public boolean isIsread() {
        return isread;
    }

    public boolean isIsresponse() {
        return isresponse;
    }

    /**
     * Widens the int into the long id, replacing the constructor's timestamp.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setImageLocal(String imageLocal) {
        this.imageLocal = imageLocal;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsfail(boolean isfail) {
        this.isfail = isfail;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public void setIsresponse(boolean isresponse) {
        this.isresponse = isresponse;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserContent(String userContent) {
        UserContent = userContent;
    }

    public void setUserHeadIcon(String userHeadIcon) {
        UserHeadIcon = userHeadIcon;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserVoicePath(String userVoicePath) {
        UserVoicePath = userVoicePath;
    }

    public void setUserVoiceTime(float userVoiceTime) {
        UserVoiceTime = userVoiceTime;
    }

    public void setUserVoiceUrl(String userVoiceUrl) {
        UserVoiceUrl = userVoiceUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * The only way to set thumbUrl; no constructor fills it, so it is null until this is called.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
