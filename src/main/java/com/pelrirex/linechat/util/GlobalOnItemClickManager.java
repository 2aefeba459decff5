/*
 * Supplies a click listener for emoji picker grids that edits one attached EditText. Clicking the
 * last cell sends a delete key. Clicking a named emoji inserts its code at the cursor and
 * re-renders the whole text through FaceConversionUtil. attachToEditText must be called before any
 * click, because the listener reads mEditText directly.
 */
package com.pelrirex.linechat.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pelrirex.linechat.ui.adapter.EmotionAdapter;
import com.pelrirex.linechat.ui.model.ChatEmotion;

public class GlobalOnItemClickManager {
    private static GlobalOnItemClickManager instance = null;
    private static Context mContext;
    private EditText mEditText;

    public static GlobalOnItemClickManager getInstance(Context context) {
        // Every call replaces the static context with the application context, not the caller's
        // context.
        mContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (GlobalOnItemClickManager.class) {
                if (instance == null) {
                    instance = new GlobalOnItemClickManager();
                }
            }
        }
        return instance;
    }

    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // Adapters other than EmotionAdapter are ignored.
                if (adapter instanceof EmotionAdapter) {
                    EmotionAdapter emotionAdapter = (EmotionAdapter) adapter;
                    // Matches the delete key that FaceConversionUtil appends as the last entry of
                    // each page.
                    if (position == emotionAdapter.getCount() - 1) {
                        //如果点击了最后一个消除按钮,则执行按键删除的动作
                        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        return;
                    }
                    ChatEmotion chatEmotion = emotionAdapter.getItem(position);
                    // Blank padding entries have no name, so clicks on them are ignored.
                    if (chatEmotion.getName() == null) {
                        return;
                    }

                    //如果不是,则可以根据表情的名称在EditText中插入指定表情
                    int curPosition = mEditText.getSelectionStart();
                    // For example, text "hi" with the cursor at 2 and the name "/ok" becomes
                    // "hi/ok", and the cursor moves to 5.
                    StringBuilder sb = new StringBuilder(mEditText.getText().toString());
                    sb.insert(curPosition, chatEmotion.getName());

                    //特殊文字处理,将表情等转换一下
                    mEditText.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, sb.toString()));

                    //将光标设置到新增完表情的右侧
                    mEditText.setSelection(curPosition + chatEmotion.getName().length());
                }
            }
        };
    }

}
