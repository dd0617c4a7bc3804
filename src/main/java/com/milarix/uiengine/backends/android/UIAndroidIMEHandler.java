/*
 * Turns open-keyboard and close-keyboard messages into soft-keyboard actions on the application's
 * edit text, running on the Looper of the thread that created the handler. It holds the
 * application only through a weak reference, so a pending message never keeps the application
 * alive and is dropped once it has been collected.
 */
package com.milarix.uiengine.backends.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.ref.WeakReference;

/**
 * Input Method Editor控制器
 * 
 */
public final class UIAndroidIMEHandler extends Handler
{
    private final WeakReference<UIAndroidApplicationBase> baseRef;
    /**
     * 唤起IME
     */
    public static final int HANDLER_OPEN_IME_KEYBOARD = 0;
    /**
     * 收起IME
     */
    public static final int HANDLER_CLOSE_IME_KEYBOARD = 1;

    /**
     * 构造方法，保存UI上下文
     * @param base UI上下文
     */
    public UIAndroidIMEHandler(UIAndroidApplicationBase base)
    {
        this.baseRef = new WeakReference<UIAndroidApplicationBase>(base);
    }

    /**
     * 封装IME能力到一个Handler中
     */
    @Override
    public void handleMessage(Message msg)
    {
        // If the application was collected, or it has no edit text, the message does nothing.
        UIAndroidApplicationBase base = baseRef.get();
        if (base != null)
        {
            Context context = base.getContext();
            UIAndroidEditText editText = base.getEditText();
            UIAndroidTextInputWraper inputWraper = base.getTextInputWraper();

            switch (msg.what)
            {
                case HANDLER_OPEN_IME_KEYBOARD:
                    if (editText != null && editText.requestFocus())
                    {
                        String tempString = (String) msg.obj;
                        // The watcher is detached while the text is cleared and refilled, so the
                        // refill is not reported as typing. The same text is recorded as the
                        // origin text before the watcher is reattached.
                        editText.removeTextChangedListener(inputWraper);
                        editText.setText("");
                        editText.append(tempString);
                        inputWraper.setOriginText(tempString);
                        editText.addTextChangedListener(inputWraper);
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                    break;
                case HANDLER_CLOSE_IME_KEYBOARD:
                    if (null != editText)
                    {
                        // Detaching the watcher stops further edits from reaching the engine once
                        // the keyboard closes; focus then returns to the render view taken from
                        // libGDX's own Gdx.graphics.
                        editText.removeTextChangedListener(inputWraper);
                        InputMethodManager imm1 = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        AndroidGraphics mGraphics = (AndroidGraphics) Gdx.graphics;
                        mGraphics.getView().requestFocus();
                    }
                    break;
            }
        }
    }
}
