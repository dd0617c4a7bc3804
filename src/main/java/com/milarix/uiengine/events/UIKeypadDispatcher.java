/*
 * Sends back and menu key presses to the registered UIKeypadListeners of one UIStage, unless that
 * stage intercepts the keypad. dispatchKeypadMessage maps the key code per platform and calls the
 * matching down or up method on each listener, with a dispatching flag raised meanwhile. Listeners
 * added or removed during that loop are queued in pendingAdds and pendingRemoves and applied after
 * it, removals first, so the listener array is not changed while it is iterated. setStage must be
 * called before dispatching, since the stage is dereferenced unconditionally and dispose sets it
 * back to null.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.nodes.UIStage;

public class UIKeypadDispatcher implements Disposable
{

    /**
     * Created on first add; duplicates are kept out by identity.
     */
    private Array<UIKeypadListener> listeners;

	private Array<UIKeypadListener> pendingRemoves;
	private Array<UIKeypadListener> pendingAdds;

	private UIStage stage;

	/**
	 * Set whenever an entry is queued, so dispatch only walks a pending list that has content.
	 */
	private boolean hasPendingRemoves;
	private boolean hasPendingAdds;
	/**
	 * True only while listeners are being called.
	 */
	private boolean dispatching;

	public void addListener (UIKeypadListener listener) {
		if (listener == null) return;

		if (!dispatching) {
			forceAddListener(listener);
		} else {
			if (pendingAdds == null) {
				pendingAdds = new Array<UIKeypadListener>();
			}

			pendingAdds.add(listener);

			hasPendingAdds = true;
		}
	}

	public void dispatchKeypadMessage(int keyCode, InputEvent.Type keyEventType) {
		// Intercepting stops the message before any listener is called or any queued change is
		// applied.
		if (stage.isInterceptKeypad()) {
            return;
        }

        boolean menuPressed = false;
	    boolean backPressed = false;
	    // On Android, BACK and MENU map to the two actions; elsewhere ESCAPE and SPACE stand in
	    // for them.
	    if (Gdx.app.getType() == Application.ApplicationType.Android) {
	        if (keyCode == Keys.BACK) {
	            backPressed = true;
            } else if (keyCode == Keys.MENU) {
	            menuPressed = true;
            }
        } else {
            // 非 Android 平台上用 ESCAPE 代替返回键，SPACE 代替菜单键
            if (keyCode == Keys.ESCAPE) {
                backPressed = true;
            } else if (keyCode == Keys.SPACE) {
                menuPressed = true;
            }
        }

		dispatching = true;

		// Keys that are neither back nor menu, and event types other than keyDown and keyUp, still
		// pass through the loop but call nothing.
		if (listeners!=null && listeners.size > 0) {
			for (UIKeypadListener listener : listeners) {
			    if (backPressed) {
			        if (keyEventType == InputEvent.Type.keyDown) {
			            listener.onKeyBackDown();
                    } else if (keyEventType == InputEvent.Type.keyUp) {
                        listener.onKeyBackUp();
                    }
                } else if (menuPressed) {
                    if (keyEventType == InputEvent.Type.keyDown) {
			            listener.onKeyMenuDown();
                    } else if (keyEventType == InputEvent.Type.keyUp) {
                        listener.onKeyMenuUp();
                    }
                }
			}
		}

		dispatching = false;

		// Removals run before additions, so a listener removed and then re-added during one
		// dispatch stays registered, and so does one added and then removed.
		if (hasPendingRemoves) {
			hasPendingRemoves = false;

			for (UIKeypadListener listener : pendingRemoves) {
				forceRemoveListener(listener);
			}

			pendingRemoves.clear();
		}

		if (hasPendingAdds) {
			hasPendingAdds = false;

			for (UIKeypadListener listener : pendingAdds) {
				forceAddListener(listener);
			}

			pendingAdds.clear();
		}
	}

	@Override
	public void dispose () {
		stage = null;

		hasPendingRemoves = false;
		hasPendingAdds = false;

		if (listeners != null)
		{
			listeners.clear();
			listeners = null;
		}

		if (pendingAdds != null)
		{
			pendingAdds.clear();
			pendingAdds = null;
		}

		if (pendingRemoves != null)
		{
			pendingRemoves.clear();
			pendingRemoves = null;
		}
	}

	public void forceAddListener (UIKeypadListener listener) {
		if (listener == null) return;

		if (listeners == null)
		{
			listeners = new Array<UIKeypadListener>();
		}

		// Identity check; adding the same listener twice leaves one entry.
		if (!listeners.contains(listener, true)) {
			listeners.add(listener);
		}
	}

    public void forceRemoveListener (UIKeypadListener listener) {
        if (listener == null) return;

        if ( listeners == null ) return;

        // Removes by identity; a listener that is not present is ignored.
        listeners.removeValue(listener, true);
    }

	public void removeListener (UIKeypadListener listener) {
		if (listener == null) return;

		// 如果不在处理状态，直接移除
		if (!dispatching) {
			forceRemoveListener(listener);
		} else { // 如果在处理中，移除要延后
			if (pendingRemoves == null) {
				pendingRemoves = new Array<UIKeypadListener>();
			}

			pendingRemoves.add(listener);
			hasPendingRemoves = true;
		}
	}

	/** Set the {@link UIStage} this {@link UIKeypadDispatcher} is for. */
	public void setStage (UIStage stage) {
		this.stage = stage;
	}
}
