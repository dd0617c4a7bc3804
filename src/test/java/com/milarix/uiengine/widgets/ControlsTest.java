/*
 * Tests three input paths in a running scene. A touch down and up fires a button's click, and
 * event bits sent by a control reach the handlers registered for them. Text typed into the Android
 * backend's edit text reaches a text field attached to the IME. Each test starts its own host and
 * logs what arrives in events.
 */
package com.milarix.uiengine.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.backends.android.UIAndroidEmbeddedApplication;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UIIMEDispatcher;
import com.milarix.uiengine.widgets.common.UIButton;
import com.milarix.uiengine.widgets.common.UIControl;
import com.milarix.uiengine.widgets.common.UIControlHandler;
import com.milarix.uiengine.widgets.textlabels.UITextFieldTTF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private EngineHost host;
	private final List<String> events = new ArrayList<String>();

	@After
	public void tearDown() {
		host.dispose();
	}

	@Test
	public void buttonAndControlHandlersFireForTheirEvents() {
		host = new EngineHost().start();
		UIButton button = new UIButton(EngineHost.texture(Color.RED)) {
			@Override
			public void onClick(UIView view, UIInputEvent event) {
				events.add("click");
			}
		};
		button.setSize(100, 60);
		// Placed at 240, 400, the button lies under the touch below.
		button.setPosition(240, 400);
		final UIControl control = new UIControl();
		control.setSize(50, 50);
		UIControlHandler handler = new UIControlHandler() {
			@Override
			public void onControlEvent(UIControl sender, int event) {
				assertSame(control, sender);
				events.add("event " + event);
			}
		};
		// One handler covers two event bits, and it is called once per bit sent.
		control.addHandlerForEvents(UIControl.EVENT_TOUCH_DOWN | UIControl.EVENT_VALUE_CHANGED, handler);
		UIScene scene = new UIScene();
		scene.addChild(button);
		scene.addChild(control);
		host.run(scene);

		long down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, 240, 400, down);
		host.frames(1);
		// Up at the same point as the down, with a frame in between, makes a click; the control,
		// away from the touch, logs nothing.
		host.touch(MotionEvent.ACTION_UP, 240, 400, down);
		host.frames(1);
		assertEquals(Arrays.asList("click"), events);

		// Each event bit reaches the handlers added for it, lowest bit first; others none.
		control.sendEvents(UIControl.EVENT_VALUE_CHANGED | UIControl.EVENT_TOUCH_DOWN | UIControl.EVENT_TOUCH_UP_INSIDE);
		// The handler gets each bit's value alone, 1 then 256; the touch-up-inside bit has no
		// handler and logs nothing.
		assertEquals(Arrays.asList("click", "event 1", "event 256"), events);
		control.removeHandlerForEvents(UIControl.EVENT_TOUCH_DOWN, handler);
		control.sendEvents(UIControl.EVENT_TOUCH_DOWN | UIControl.EVENT_VALUE_CHANGED);
		// After removal only the value-changed bit, 256, reaches the handler.
		assertEquals(Arrays.asList("click", "event 1", "event 256", "event 256"), events);
	}

	@Test
	public void aTextFieldTakesTypedTextThroughTheIME() {
		host = new EngineHost().start();
		UITextFieldTTF field = new UITextFieldTTF("Name", "Helvetica", 24);
		UIScene scene = new UIScene();
		scene.addChild(field);
		host.run(scene);
		// Attaching succeeds and makes the field the dispatcher's listener, so IME text goes to
		// it.
		assertTrue(field.attachToIME());
		assertSame(field, UIIMEDispatcher.getInstance().getListener());

		// The keyboard types into the backend's edit text; its watcher hands the text on.
		UIAndroidEmbeddedApplication app = (UIAndroidEmbeddedApplication) host.app;
		EditText edit = new EditText(app.getContext());
		// The backend's text watcher, getTextInputWraper, forwards each change of the edit text.
		edit.addTextChangedListener(app.getTextInputWraper());
		edit.setText("Al");
		edit.append("ex");
		host.frames(1);
		// The typed text shows in the field only after a frame has run.
		assertEquals("Alex", field.getString());
		edit.setText("Ale");
		host.frames(1);
		// Setting shorter text replaces the field's content, so the field mirrors the whole edit
		// text, deletions included.
		assertEquals("Ale", field.getString());
	}
}
