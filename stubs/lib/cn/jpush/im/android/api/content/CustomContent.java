// Stand-in for JMessage's custom content: string and boolean values by key.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

public class CustomContent extends MessageContent {
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Boolean> booleans = new HashMap<>();

    public void setStringValue(String key, String value) {
        strings.put(key, value);
    }

    public String getStringValue(String key) {
        return strings.get(key);
    }

    public void setBooleanValue(String key, boolean value) {
        booleans.put(key, value);
    }

    public Boolean getBooleanValue(String key) {
        return booleans.get(key);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
