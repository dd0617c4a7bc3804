/*
 * Two other hosts, the keyguard application and an activity subclass, are each wrapped in an
 * EngineHost with their view and must run a stage as the embedded host does. runsAStage starts the
 * surface, runs a scene and checks that the frames moved its node. Each test then checks that
 * Gdx.cntx gives back the context that host was given.
 */
package com.milarix.uiengine.backends.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.Gdx;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostsTest {
	private EngineHost host;

	/** A plain UIAndroidActivity host, set up as the activity subclasses do. */
	public static class StageActivity extends UIAndroidActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This uses the same listener as EngineHost, set after super.onCreate, so the stage is
			// made the same way in every host.
			initialize(new EngineHost.StageListener());
		}
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	/** Runs a scene whose node moves, and checks the frames moved it. */
	private void runsAStage() {
		host.start();
		UIScene scene = new UIScene();
		UINode node = new UINode();
		scene.addChild(node);
		host.run(scene);
		node.runAction(UIMoveToAction.obtain(0.5f, 30, 40));
		// Eight frames of 0.1 s outlast the 0.5 s move, so the node ends exactly on (30, 40).
		host.frames(8, 0.1f);
		assertSame(scene, UIStage.getInstance().getRunningScene());
		assertEquals(30, node.getX(), 0.01f);
		assertEquals(40, node.getY(), 0.01f);
	}

	@Test
	public void theKeyguardHostRunsAStage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UIAndroidKeyguardApplication keyguard = new UIAndroidKeyguardApplication(activity,
				RuntimeEnvironment.getApplication());
		View view = keyguard.initializeForView(new EngineHost.StageListener());
		activity.setContentView(view);
		keyguard.onResume();
		host = new EngineHost(keyguard, view);
		runsAStage();
		assertSame(RuntimeEnvironment.getApplication(), Gdx.cntx.getKeyguardContext());
	}

	@Test
	public void theActivityHostRunsAStage() {
		StageActivity activity = Robolectric.buildActivity(StageActivity.class).setup().get();
		// The activity builds its own view, so the view is taken from the activity's
		// AndroidGraphics.
		host = new EngineHost(activity, ((AndroidGraphics) activity.getGraphics()).getView());
		runsAStage();
		assertSame(activity, Gdx.cntx.getActivityContext());
	}
}
