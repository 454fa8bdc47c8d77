/*
 * Decodes an image file into a reduced-size Bitmap, and rotates a Bitmap upright using the EXIF
 * orientation stored in a file. rotateBitmap can take the decoded result and the same path, and it
 * hands a null bitmap straight back.
 */
package com.velleto.gyy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片文件处理
 */
public class BitmapFileUtils {
    /*  根据路径获得图片
     并压缩返回bitmap
    */
    public static Bitmap decodeSampledBitmap(String path) {
        // Stays null when the file is missing, when reading fails, or when the bytes do not
        // decode.
        Bitmap bitmap = null;
        try {
            FileInputStream in = new FileInputStream(path);
            BufferedInputStream buf = new BufferedInputStream(in);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is copied into memory in 2 KB chunks before decoding.
            byte[] temp = new byte[1024 * 2];
            int len;
            while ((len = buf.read(temp)) > 0) {
                out.write(temp, 0, len);
                out.flush();
            }
            out.close();

            in.close();
            buf.close();

            byte[] bytearray = out.toByteArray();

            final BitmapFactory.Options options = new BitmapFactory.Options();

            // Decodes at a reduced resolution instead of full size, which cuts memory use.
            options.inSampleSize = 3; //采样率3
            bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*  按照图片文件EXIF中的方向旋转bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped, so a missing tag, a normal orientation and
            // mirrored orientations all leave degree at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap, and the input is left as it is. For 90 or 270 degrees the sides
        // swap, so 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
