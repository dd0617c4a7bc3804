/*
 * Checks that launcher widgets reach the engine's scene graph. An Android app widget is bound,
 * hosted in a LauncherWidgetHostView inside an Android CellLayout, mirrored as an AppWidgetNode on
 * a DashCellLayout page, drawn into a texture and resized through a ResizeFrameView. A plugin
 * WidgetView is checked to centre its content within its cells. The host view and the node are
 * linked both ways, through info.hostView and setWidgetView, and a resize is expected to update
 * the Android layout params, the item info and the node together. tearDown switches remote
 * updating off again, because that setting is set through a static method and would otherwise
 * carry into later tests.
 */
package com.milarix.launcherframework.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.android.launcher.sdk10.CellLayout;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.android.launcher.sdk10.ModelHost;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.plugins.widget.WidgetView;
import com.milarix.launcherframework.views.widget.Activatable;
import com.milarix.launcherframework.views.widget.ResizeFrameView;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class WidgetHostingTest {
	/**
	 * Each test assigns it as its first step, and tearDown tears it down.
	 */
	private ModelHost host;

	@After
	public void tearDown() {
		LauncherWidgetHostView.setRemoteUpdating(false);
		host.tearDown();
	}

	/**
	 * The Activatable handed to AppWidgetNode; it reports inactive every time.
	 */
	private static final Activatable IDLE = new Activatable() {
		@Override
		public boolean isActive() {
			return false;
		}
	};

	/**
	 * Returns the first direct child sprite that has a texture, or null if there is none;
	 * grandchildren are not searched.
	 */
	private static UISprite drawnSprite(UINode node) {
		for (UINode child : node.getChildren()) {
			if (child instanceof UISprite && ((UISprite) child).getTexture() != null) {
				return (UISprite) child;
			}
		}
		return null;
	}

	@Test
	public void appWidgetIsBoundHostedDrawnAndResized() throws Exception {
		host = new ModelHost();
		AppWidgetManager manager = AppWidgetManager.getInstance(host.app);
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName(host.app, "com.example.ClockWidget");
		// Reusing the toast layout as the initial layout gives the RemoteViews below a TextView
		// with a known id to fill.
		provider.initialLayout = R.layout.lf_toast_layout;
		provider.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
		shadowOf(manager).addInstalledProvider(provider);

		// bound
		int id = host.launcher.getAppWidgetHost().allocateAppWidgetId();
		assertTrue(LauncherUtils.bindWidgetId(manager, id, provider.provider));
		assertEquals(provider.provider, manager.getAppWidgetInfo(id).provider);

		// hosted: the host view lives in the launcher's cell layout, the node on a page
		CellLayoutConfig.initialize();
		// Cells of 100 by 100 make a 2×1 span 200×100 pixels, which matches the measure and layout
		// of the host view below.
		CellLayoutConfig.getInstance().setCellSizes(0, 0, 100, 100, 100, 100);
		LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(id, provider.provider);
		info.spanX = 2;
		info.spanY = 1;
		LauncherWidgetHostView hostView = (LauncherWidgetHostView) host.launcher.getAppWidgetHost()
				.createView(host.app, id, manager.getAppWidgetInfo(id));
		RemoteViews clock = new RemoteViews(host.app.getPackageName(), R.layout.lf_toast_layout);
		clock.setTextViewText(R.id.txt_dashbox_toast, "12:00");
		hostView.updateAppWidget(clock);
		info.hostView = hostView;
		// The resize later is expected to change cellHSpan on this same object from 2 to 3.
		CellLayout.CellLayoutParams lp = new CellLayout.CellLayoutParams(new ViewGroup.LayoutParams(200, 100));
		lp.cellHSpan = 2;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CellLayout androidCells = new CellLayout(activity);
		activity.setContentView(androidCells);
		androidCells.addView(hostView, lp);
		hostView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		hostView.layout(0, 0, 200, 100);

		AppWidgetNode node = new AppWidgetNode(info, IDLE);
		node.setLayoutParams(0, 0, 2, 1);
		hostView.setWidgetView(node);
		DashCellLayout page = new DashCellLayout(400, 400, 0, 0, 0, 0, 4, 4, 100, 100, 0, 0, 0, 0);
		assertTrue(page.addViewToCellLayout(node, -1, "clock", true));
		UIScene scene = new UIScene();
		scene.addChild(page);
		host.engine.run(scene);

		// drawn into the scene
		LauncherWidgetHostView.setRemoteUpdating(true);
		// With remote updating on, dispatchDraw and two engine frames are expected to give the
		// node a sprite whose texture has the host view's 200×100 size.
		hostView.dispatchDraw(null);
		host.engine.frames(2);
		UISprite drawn = drawnSprite(node);
		assertNotNull("the widget's picture reaches the node", drawn);
		assertEquals(200, drawn.getTexture().getWidth());
		assertEquals(100, drawn.getTexture().getHeight());

		// resized: the right handle dragged one cell wider
		ResizeFrameView frame = new ResizeFrameView(host.app, info, hostView, page, node, new int[] {1, 1});
		scene.addChild(frame);
		// x 195 lies near the right edge of the 200-pixel-wide widget, so the hit test is expected
		// to find the border there.
		assertTrue(frame.hitTestBorders(195, 50));
		// Ending the drag 100 pixels to the right, one cell width, widens the span from 2 to 3 in
		// lp, info and the node. With the widget at column 0 it now covers columns 0 to 2, so cell
		// (2, 0) is occupied.
		frame.endDrag(100, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lp.cellHSpan);
		assertEquals(3, info.spanX);
		assertEquals(3, node.mSpanX);
		assertTrue(page.isOccupied(2, 0));
	}

	@Test
	public void pluginWidgetViewIsHostedInTheMiddleOfItsCell() {
		host = new ModelHost();
		WidgetView widget = new WidgetView();
		UIView pluginView = new UIView();
		pluginView.setSize(120, 60);
		widget.addChild(pluginView);
		// At cell (1, 1) with a 2×1 span, the widget is 200 wide on this page of 100-pixel cells.
		// The plugin view is expected at x 100, half of 200, and y 50, half of one 100-pixel row.
		// The span covers columns 1 and 2, so (2, 1) is occupied.
		widget.setLayoutParams(1, 1, 2, 1);
		DashCellLayout page = new DashCellLayout(400, 400, 0, 0, 0, 0, 4, 4, 100, 100, 0, 0, 0, 0);
		assertTrue(page.addViewToCellLayout(widget, -1, "weather", true));

		assertEquals(200, widget.getWidth(), 0);
		assertEquals(100, pluginView.getX(), 0);
		assertEquals(50, pluginView.getY(), 0);
		assertTrue(page.isOccupied(2, 1));
	}
}
