/*
 * Holds fixed folder paths under external storage that the recorders build on, plus small file
 * helpers. The helpers create a folder, write a Bitmap as PNG, resolve a gallery Uri to a path and
 * check files.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件处理：应用目录、录音目录、图片保存
 */
public class FileUtils {
    /**
     * Ends in a slash, so callers append names directly, as recordDir and the video folder do.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xlyh/";
    public static final String recordDir = baseDir + "audio/";

    public static void createDir(String path) throws IOException {
        File dir = new File(path);
        // An existing folder is accepted; a missing one that mkdirs cannot create becomes an
        // IOException.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("创建目录失败：" + path);
        }
    }

    /**
     * 把图片以png格式保存到path
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 is ignored by the encoder; the return
            // value is the compress result.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 相册返回的Uri转成文件路径，找不到时返回""
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // file Uris already carry the path; any other Uri is looked up through the content
        // resolver's DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        // Stays empty when the query gives no cursor or no rows.
        return path;
    }

    public static boolean isValidFile(File file) {
        // A file that exists but has zero bytes does not count as valid.
        return file.exists() && file.length() > 0;
    }

    public static boolean exists(File file) {
        return file.exists();
    }
}
