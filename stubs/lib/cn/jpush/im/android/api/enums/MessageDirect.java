// Stand-in for JMessage's message direction: sent by the logged-in user or received by them.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
