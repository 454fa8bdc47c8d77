// Stand-in for a JMessage user's public details: user name and nickname ("" when none is set).
// The stand-in's users have no avatar pictures.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    private final String userName;
    private final String nickname;

    UserInfo(String userName, String nickname) {
        this.userName = userName;
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public File getAvatarFile() {
        return null;
    }
}
