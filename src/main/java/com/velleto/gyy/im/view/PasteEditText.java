/*
 * EditText whose paste action inserts the clipboard's first item, with emoji tokens drawn as
 * images, in place of the current selection.
 */
package com.velleto.gyy.im.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velleto.gyy.utils.EmojiUtils;

/**
 * 粘贴时把文字里的表情代码"#[face/png/...]#"显示成表情图片
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				// Selection ends can be -1 when there is no cursor and can run backwards, so they
				// are clamped to 0 and ordered; a selection from 8 back to 3 replaces 3..8.
				int start = Math.max(Selection.getSelectionStart(getText()), 0);
				int end = Math.max(Selection.getSelectionEnd(getText()), 0);
				getText().replace(Math.min(start, end), Math.max(start, end),
						EmojiUtils.buildEmojiText(getContext(), this, text.toString()));
			}
			// Returns true even on an empty clipboard, so the default paste never runs.
			return true;
		}
		return super.onTextContextMenuItem(id);
	}
}
