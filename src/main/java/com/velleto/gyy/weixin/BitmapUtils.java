/*
 * Encodes a Bitmap as PNG bytes, optionally recycling it afterwards.
 */
package com.velleto.gyy.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils
{
  public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

    // Recycling must come after compress, because a recycled bitmap can no longer be encoded.
    if (recycle) {
      bitmap.recycle();
    }

    byte[] bytes = out.toByteArray();
    try {
      out.close();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    return bytes;
  }
}
