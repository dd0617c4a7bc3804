package com.milarix.uiengine.backends.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.Gdx;

/**
 * Invisible EditText used for text input. It consumes key presses and gives
 * the focus back to the graphics view when back is pressed.
 */
public final class UIAndroidEditText extends EditText {

	public UIAndroidEditText(Context context) {
		super(context);
	}

	public UIAndroidEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIAndroidEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super runs first so the key still edits the text.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((AndroidGraphics)Gdx.graphics).getView().requestFocus();
		}

		// Every key is reported as consumed, back included, so no key passes on from here.
		return true;
	}

	/**
	 * Drawing nothing keeps the field invisible while it still takes input.
	 */
	@Override
	public void draw(Canvas canvas) {
		// draw nothing
	}
}
