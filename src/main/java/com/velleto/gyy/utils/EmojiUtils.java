/*
 * Turns emoji tokens in chat text into inline images loaded from the app's assets; the paste
 * handler of the input box uses it too.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

    /**
     * Group 1 captures the asset path from face/png/ up to the first closing bracket; for
     * #[face/png/smile.png]# it is face/png/smile.png.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("#\\[(face/png/[^\\]]+)\\]#");

    /**
     * Keeps the text as it is and draws each "#[face/png/NAME]#" token as the asset face/png/NAME,
     * square at the TextView's text size. A token whose asset cannot be opened stays plain text.
     */
    public static SpannableStringBuilder buildEmojiText(Context context, TextView textView, String content) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        // getTextSize is in pixels, so a 54 px font gives 54x54 images.
        int size = (int) textView.getTextSize();
        Matcher matcher = FACE_PATTERN.matcher(content);
        while (matcher.find()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(matcher.group(1)));
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                // The span covers the whole token including #[ and ]#, so the characters stay in
                // the text but are drawn as one image.
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spannable;
    }
}
