// Stand-in for JMessage's result callback: gotResult(status, description), 0 meaning success; the
// IM stand-in calls it on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
