/*
 * Holds one chat message as a plain mutable record: a type code, sender name, id and avatar, then
 * text, or an image URL and local path, or a voice path, URL and duration, plus read, failed and
 * response flags. The four argument-taking constructors each fill one content shape and stamp id
 * with the current time in milliseconds. messageId and userType are set only by the eight-argument
 * constructor or by their setters.
 */
package com.velleto.gyy.chat;

/**
 * 聊天实体
 * 
 */
public class ChatMessageBean {

	private String time;
    private String UserName;
    private String UserId;
    private String UserHeadIcon;
    private String UserContent;
    private String UserVoicePath;
    private String UserVoiceUrl;
    
    private int userType;
    private int type;//消息类型
    private float UserVoiceTime;//语音时长
    private int messageId;//消息ID
    
    /**
     * A local timestamp from System.currentTimeMillis(), separate from messageId; two beans built
     * in the same millisecond get the same id.
     */
    private long id;
    private String imageUrl;
    private String imageLocal;
    /**
     * The three flags default to false. Only the voice constructors set isread; the other two come
     * only from their setters.
     */
    private boolean isread;
    private boolean isfail;
    private boolean isresponse;
    
    /**
     * 获取聊天对象的ID
     */
    public long getId() {
        return id;
    }

    /**
     * The int argument is widened into the long field, so an id outside the int range can only
     * come from the constructors.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
	 * @return the UserId
	 */
	public String getUserId() {
		return UserId;
	}

	/**
	 * @param UserId the UserId to set
	 */
	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	/**
	 * @return the UserName
	 */
	public String getUserName() {
		return UserName;
	}

	/**
	 * @param UserName the UserName to set
	 */
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	/**
	 * @return the UserHeadIcon
	 */
	public String getUserHeadIcon() {
		return UserHeadIcon;
	}

	/**
	 * @param UserHeadIcon the UserHeadIcon to set
	 */
	public void setUserHeadIcon(String UserHeadIcon) {
		this.UserHeadIcon = UserHeadIcon;
	}

	/**
	 * Leaves id and messageId at 0 and every string null until the setters fill them.
	 */
	public ChatMessageBean() {
        super();
    }

    /**
     * Text message: only type, content and time are set, and the image and voice fields stay null
     * or 0.
     */
    public ChatMessageBean(int type, String UserContent, String time) {
        super();
        this.type = type;
        this.time = time;
        this.UserContent = UserContent;
        id = System.currentTimeMillis();
    }
    
    /**
     * Image message, keeping the remote URL and the local path separately.
     */
    public ChatMessageBean(int type, String imageUrl, String imageLocal, String time) {
        super();
        this.type = type;
        this.time = time;
        this.imageUrl = imageUrl;
        this.imageLocal = imageLocal;
        id = System.currentTimeMillis();
    }
    
    /**
     * Voice message; UserVoiceTime keeps the duration exactly as passed, and the read flag is set
     * at creation.
     */
    public ChatMessageBean(int type, String UserVoicePath, String voiceUrl,
			float UserVoiceTime, String time, boolean isread) {
		super();
        this.type = type;
        this.time = time;
        this.UserVoicePath = UserVoicePath;
        this.UserVoiceUrl = voiceUrl;
        this.UserVoiceTime = UserVoiceTime;
        this.isread = isread;
        id = System.currentTimeMillis();
	}
    
    /**
     * Same as the voice constructor, but it also stores ID into messageId and sets userType; ID
     * has no effect on id.
     */
    public ChatMessageBean(int ID,int userType, int type, String UserVoicePath, String voiceUrl,
			float UserVoiceTime, String time, boolean isread) {
		super();
		this.messageId = ID;
        this.userType = userType;
        this.type = type;
        this.time = time;
        this.UserVoicePath = UserVoicePath;
        this.UserVoiceUrl = voiceUrl;
        this.UserVoiceTime = UserVoiceTime;
        this.isread = isread;
        id = System.currentTimeMillis();
	}
    

	/**
     * 获取聊天内容
     */
    public String getUserContent() {
        return UserContent;
    }

    public void setUserContent(String content) {
        this.UserContent = content;
    }

    /**
     * 获取聊天时间
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 获取聊天类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

	public float getUserVoiceTime() {
		return UserVoiceTime;
	}

	public void setUserVoiceTime(float UserVoiceTime) {
		this.UserVoiceTime = UserVoiceTime;
	}

	public String getUserVoicePath() {
		return UserVoicePath;
	}

	public void setUserVoicePath(String UserVoicePath) {
		this.UserVoicePath = UserVoicePath;
	}

	public String getUserVoiceUrl() {
		return UserVoiceUrl;
	}

	public void setUserVoiceUrl(String UserVoiceUrl) {
		this.UserVoiceUrl = UserVoiceUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageLocal() {
		return imageLocal;
	}

	public void setImageLocal(String imageLocal) {
		this.imageLocal = imageLocal;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public boolean isIsfail() {
		return isfail;
	}

	public void setIsfail(boolean isfail) {
		this.isfail = isfail;
	}

	public boolean isIsresponse() {
		return isresponse;
	}

	public void setIsresponse(boolean isresponse) {
		this.isresponse = isresponse;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
    
}
