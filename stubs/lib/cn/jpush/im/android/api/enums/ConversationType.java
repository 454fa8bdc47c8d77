// Stand-in for JMessage's conversation kinds: the IM stand-in has one-to-one conversations only.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single
}
