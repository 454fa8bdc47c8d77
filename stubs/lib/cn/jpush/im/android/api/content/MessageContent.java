// Stand-in for JMessage's message content base: its kind and string extras kept with it.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {
    private final Map<String, String> extras = new HashMap<>();

    public abstract ContentType getContentType();

    public void setStringExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getStringExtra(String key) {
        return extras.get(key);
    }
}
