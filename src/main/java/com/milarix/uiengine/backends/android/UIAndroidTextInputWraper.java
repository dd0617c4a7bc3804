/*
 * Turns Android EditText edits into UIIMEDispatcher calls on the libGDX thread. beforeTextChanged
 * saves the old text, and afterTextChanged compares lengths and posts one backward delete per
 * removed character or one insert of the appended characters. In full-screen IME mode that path is
 * skipped, and onEditorAction instead deletes the original text and inserts the final text with a
 * trailing newline. Each posted runnable runs later through Gdx.app.postRunnable and is dropped if
 * the application has been collected or replaced.
 */
package com.milarix.uiengine.backends.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.utils.UIIMEDispatcher;

import java.lang.ref.WeakReference;

/**
 * This class calls back a {@link UIIMEDispatcher} with some key events
 * received by the EditText 
 */
public final class UIAndroidTextInputWraper implements TextWatcher, TextView.OnEditorActionListener {

	private String previousText;
	private String originText;
	
	/**
	 * Weak, so this listener does not keep the application alive.
	 */
	private final WeakReference<UIAndroidApplicationBase> applicationRef;
	
	public UIAndroidTextInputWraper(UIAndroidApplicationBase app) {
		applicationRef = new WeakReference<UIAndroidApplicationBase>(app);
	}
	
	@Override
	public void afterTextChanged(final Editable s) {
		final UIAndroidApplicationBase app = applicationRef.get();
		if (app == null) {
			return;
		}
		
    	if (isInFullscreenMode(app.getContext())) {
    		return;
    	}

    	// previousText must already be set by beforeTextChanged, which Android calls before each
    	// afterTextChanged.
    	int nModify = s.length() - previousText.length();
    	
    	// E.g. "abc" to "ab" gives -1 and one delete; an edit that keeps the length posts nothing.
    	if (nModify <= 0) {
    		for ( ; nModify < 0; ++nModify) {
    			Gdx.app.postRunnable(new Runnable() {

					public void run() {
						UIAndroidApplicationBase currentApp = applicationRef.get();
						if (currentApp == null || currentApp != app) {
							return;
						}
						
						UIIMEDispatcher.getInstance().dispatchDeleteBackward();					
					}
    				
    			});
    		}
    	} else {
    		// Treats everything past the old length as new text, e.g. "ab" to "abcd" inserts "cd".
    		final String insertText = s.subSequence(previousText.length(), s.length()).toString();
    		Gdx.app.postRunnable(new Runnable() {

				public void run() {
					UIAndroidApplicationBase currentApp = applicationRef.get();
					if (currentApp == null || currentApp != app) {
						return;
					}
					
					UIIMEDispatcher.getInstance().dispatchInsertText(insertText);					
				}
			
			});
    	}
    	previousText = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		previousText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// nothing
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		final UIAndroidApplicationBase app = applicationRef.get();
		if (app == null) {
			return false;
		}
		
		Context context = app.getContext();
		if (app.getEditText() == v) {
	    	if (isInFullscreenMode(context)) {
	    		// originText must have been set with setOriginText before this runs; one delete is
	    		// posted per original character to clear it.
	    		for (int n = originText.length(); n > 0; --n) {
	    			Gdx.app.postRunnable(new Runnable() {

						public void run() {
							UIAndroidApplicationBase currentApp = applicationRef.get();
							if (currentApp == null || currentApp != app) {
								return;
							}
							
							UIIMEDispatcher.getInstance().dispatchDeleteBackward();
						}
	    				
	    			});
	    		}
	    		String text = v.getText().toString();
	    		// E.g. empty text becomes "\n" and "hi" becomes "hi\n", so the dispatcher always
	    		// gets a trailing newline.
	    		if ("".compareTo(text) == 0) {
	    			text = "\n";
	    		}
		        if ('\n' != text.charAt(text.length() - 1)) {
		            text += '\n';
		        }
	    		final String insertText = text;
	    		Gdx.app.postRunnable(new Runnable() {

					public void run() {
						UIAndroidApplicationBase currentApp = applicationRef.get();
						if (currentApp == null || currentApp != app) {
							return;
						}
						
						UIIMEDispatcher.getInstance().dispatchInsertText(insertText);
					}
    				
    			});
	    	}
	    }

	    // Done returns focus to the libGDX view; returning false lets the editor's default action
	    // run too.
	    if(actionId == EditorInfo.IME_ACTION_DONE) {
	        ((AndroidGraphics)Gdx.graphics).getView().requestFocus();
	    }
		return false;
	}
	
	public void setOriginText(String text) {
		originText = text;
	}
	
	private boolean isInFullscreenMode(Context context) {
		InputMethodManager ime = (InputMethodManager)context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		return ime.isFullscreenMode();
	}
}
