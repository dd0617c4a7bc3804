/*
 * These tests show toasts through the UIToastMaster queue, with frames of 0.1 s. Only the first
 * toast that was shown is added to the running scene, and the next one waits until the first is
 * removed. A toast shown before any scene runs is added once a scene runs.
 */
package com.milarix.uiengine.widgets.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	@Test
	public void aToastShowsItsTextAndGoesAway() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		host.run(scene);

		UIToast first = UIToast.make("Saved", 1f);
		UIToast second = UIToast.make("Done", 1f);
		first.show();
		second.show();
		host.frames(1, 0.1f);
		assertSame(scene, first.getParentNode());
		assertEquals("Saved", ((UITextLabelTTF) first.getContent()).getString());
		// The second toast waits in the queue without a parent while the first one shows.
		assertFalse(second.hasParent());

		// fade in 0.7 s, 1 s shown, fade out 0.7 s; then the next toast in the queue
		host.frames(27, 0.1f);
		assertFalse(scene.getChildren().contains(first));
		assertSame(scene, second.getParentNode());
		host.frames(27, 0.1f);
		assertFalse(scene.getChildren().contains(second));
		// Both toasts are gone and nothing is left queued.
		assertTrue(UIToastMaster.getInstance().getSizeQueue() == 0);
	}

	@Test
	public void aToastShownBeforeAnySceneRunsShowsOnceOneDoes() {
		host = new EngineHost().start();
		UIToast toast = UIToast.make("Saved", 1f);
		toast.show();
		// No scene is running yet, so this frame leaves the toast waiting.
		host.frames(1);

		UIScene scene = new UIScene();
		host.run(scene);
		host.frames(1, 0.1f);
		assertSame(scene, toast.getParentNode());
	}
}
