/*
 * Holds one chat message: sender fields, text, image paths, voice recording data,
 * read/failed/response flags, a type code and a time string. Four constructors each fill only the
 * fields for one kind of content: text, image or voice. The last also takes a message id and a
 * user type. All four stamp id with System.currentTimeMillis(), while the no-argument constructor
 * sets nothing and leaves id at 0. Fields a constructor skips keep Java defaults (null, false, 0)
 * until a setter fills them, and the class gives no meaning to type, so callers must agree on its
 * values.
 */
package com.velleto.gyy.bean;

public class ChatMessageBean {
    private String UserName;
    private String UserId;
    private String UserHeadIcon;
    private String UserContent;
    private boolean isread;
    private boolean isfail;
    private String UserVoicePath;
    /**
     * Voice length as a float; only the voice constructors and setUserVoiceTime set it, otherwise
     * it stays 0.0.
     */
    private float UserVoiceTime;
    private String UserVoiceUrl;
    private String imageUrl;
    private String imageLocal;
    private int type;
    private String time;
    public ChatMessageBean(){}

    public ChatMessageBean(int type, String UserContent, String time) {
        this.type = type;
        this.time = time;
        this.UserContent = UserContent;
        // Epoch milliseconds at construction, so two messages built within the same millisecond
        // get the same id.
        id=System.currentTimeMillis();
    }

    public ChatMessageBean(int type, String imageUrl, String imageLocal, String time) {
        this.type = type;
        this.time = time;
        this.imageUrl = imageUrl;
        this.imageLocal = imageLocal;
        id=System.currentTimeMillis();
    }

    /**
     * Voice message: UserContent and the image fields stay null, and messageId and userType stay
     * 0.
     */
    public ChatMessageBean(int type, String voicePath, String voiceUrl, float voiceTime, String time, boolean isread) {
        this.type = type;
        this.time = time;
        UserVoicePath = voicePath;
        UserVoiceUrl = voiceUrl;
        UserVoiceTime = voiceTime;
        this.isread = isread;
        id=System.currentTimeMillis();
    }

    /**
     * Same as the previous constructor but also records messageId and userType; Java tells the two
     * apart by argument count, six versus eight.
     */
    public ChatMessageBean(int messageId, int userType, int type, String voicePath, String voiceUrl, float voiceTime, String time, boolean isread) {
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

    private int userType;


    private int messageId;
    private boolean isresponse;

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
     * Takes an int, which widens into the long id and replaces the timestamp a constructor stored.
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

    /**
     * The parameter differs from the field only in case, so the plain assignment reaches the field
     * without this.
     */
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
}
