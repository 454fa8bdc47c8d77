// Stand-in for JMessage's image content: a picture file (shared by sender and receiver in this
// in-process stand-in); the async factory checks the file off the main thread and answers on it.
package cn.jpush.im.android.api.content;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.JMessageService;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageContent extends MessageContent {
    private final String localPath;

    public ImageContent(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        this.localPath = file.getAbsolutePath();
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    public static void createImageContentAsync(final File file, final CreateImageContentCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageContent content = null;
                int status = 0;
                String desc = "Success";
                try {
                    content = new ImageContent(file);
                } catch (FileNotFoundException e) {
                    status = JMessageService.ERROR_FILE_NOT_FOUND;
                    desc = "file not found: " + file;
                }
                final ImageContent result = content;
                final int resultStatus = status;
                final String resultDesc = desc;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.gotResult(resultStatus, resultDesc, result);
                    }
                });
            }
        }, "jmessage-image").start();
    }

    public static abstract class CreateImageContentCallback {

        public abstract void gotResult(int responseCode, String responseMessage, ImageContent imageContent);
    }
}
