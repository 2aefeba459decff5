/*
 * Turns taps on an emoji grid into edits of one EditText. setEditText must be called before any
 * tap. A tap on the last cell of the grid sends a delete key. Any other tap inserts the emoji's
 * code at the cursor and re-renders the whole text with image spans through EmojiManager.
 */
package com.pelrirex.linechat.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pelrirex.linechat.adapter.EmotionAdapter;
import com.pelrirex.linechat.model.ModelBase;

public class EmojiInputHelper {

	/**
	 * Shared by every user of the singleton; the most recent setEditText wins.
	 */
	private EditText editText;

	/**
	 * Static and overwritten on every getInstance call, so spans are built with the most recent
	 * caller's context.
	 */
	private static Context context;

	private static EmojiInputHelper instance;

	public static EmojiInputHelper getInstance(Context context) {
		EmojiInputHelper.context = context;
		if (instance == null)
			synchronized (EmojiInputHelper.class) {
				if (instance == null)
					instance = new EmojiInputHelper();
			}
		return instance;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * 创建表情点击监听
	 * @return
	 */
	public AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Adapter adapter = parent.getAdapter();
				if (adapter instanceof EmotionAdapter) {
					EmotionAdapter adp = (EmotionAdapter) adapter;
					// EmojiManager's page builder puts a delete cell last on every page, so
					// tapping it sends DEL instead of inserting text.
					int lastPos = adp.getCount() - 1;
					if (pos == lastPos) {
						editText.dispatchKeyEvent(new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						return;
					}
					ModelBase emotion = adp.getEmotion(pos);
					// Inserts at the selection start, then moves the cursor past the inserted
					// code. For example, cursor 3 plus a three-character code gives 6.
					int index = editText.getSelectionStart();
					StringBuilder builder = new StringBuilder(editText.getText()
							.toString());
					builder.insert(index, emotion.getMessage());
					editText.setText(EmojiManager.getInstance()
							.addEmojiSpans(context, builder.toString()));
					editText.setSelection(index + emotion.getMessage().length());
				}
			}
		};
	}

}
