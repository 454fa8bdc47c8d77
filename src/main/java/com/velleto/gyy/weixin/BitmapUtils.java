package com.velleto.gyy.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils
{
  public static byte[] bitmapToByteArray(Bitmap paramBitmap, boolean paramBoolean)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);

    if (paramBoolean) {
      paramBitmap.recycle();
    }

    byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
    try {
      localByteArrayOutputStream.close();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    return arrayOfByte;
  }
}
