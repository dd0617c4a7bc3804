/*
 * Builds a self-updating clock block: the constructor formats the current time and date once,
 * stacks the labels with fixed density-scaled gaps, sizes the view and starts a one-second
 * ClockTimer whose ticks call onTick. onTick rewrites the text of the existing labels without
 * moving them, so positions stay as the constructor computed them even if text widths change.
 * onPause and onResume stop and restart the timer, and setCity replaces the location button's
 * text.
 */
package com.milarix.plugin.weather.view;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.plugin.weather.timer.ClockTickListener;
import com.milarix.plugin.weather.timer.ClockTimer;
import com.milarix.plugin.weather.widget.StateButton;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Stacks, from the bottom up, a location button, a month/weekday row and the clock, with an AM/PM
 * marker beside the clock. onTick refreshes every label from the current time.
 */
public class TimeDateView extends UIView implements ClockTickListener {
	/**
	 * These are static, so they are computed once when the class is first initialised, and
	 * Gdx.graphics must already be available then.
	 */
	private static final float smallGap = Gdx.graphics.getDensity() * 2f;
	private static final float smallVerticalGap = Gdx.graphics.getDensity() * 2f;
	private static final float itemMarginX = Gdx.graphics.getDensity() * 7f;
	private static final float itemMarginY = Gdx.graphics.getDensity() * 7f;
	private static final float weekMonthGap = 40f * Gdx.graphics.getDensity();
	private static final float rowPadding = Gdx.graphics.getDensity() * 2f;

	private ResourceProvider resourceManager;
	private TextureAtlas textureAtlas;
	private UIView timeView;
	private String timeText;
	private UITextLabelTTF timeLabel;
	private UITextLabelTTF ampmLabel;
	private StateButton locationWidget;
	private UITextLabelTTF weekLabel;
	private UITextLabelTTF monthLabel;
	private UIView dateView;
	private ClockTimer updateTimer;

	@SuppressLint("NewApi")
	public TimeDateView(ResourceProvider resourceManager,
			TextureAtlas textureAtlas) {
		enableTouch();

		this.resourceManager = resourceManager;
		this.textureAtlas = textureAtlas;

		// Reads the device's 24-hour setting: HH gives 00-23, while hh gives 01-12 and pairs with
		// the AM/PM label set further down.
		final boolean is24 = DateFormat.is24HourFormat(resourceManager
				.getWidgetContext());
		if (is24)
			timeText = new SimpleDateFormat("HH:mm", Locale.CHINA)
					.format(new Date());
		else
			timeText = new SimpleDateFormat("hh:mm", Locale.CHINA)
					.format(new Date());
		timeView = new UIView();
		timeView.enableTouch();
		// The clock label sits at its own bottom-left (anchor ignored, at 0,0), and timeView is
		// sized to it, so timeView's width and height equal the text's.
		UITextLabelTTF sprite = new UITextLabelTTF(timeText,
				"GeosansLight.ttf", WeatherConfig.clockNumberSize);
		timeLabel = sprite;
		sprite.enableShadow(0.5f, -0.5f, 0.5f, 1f);
		sprite.ignoreAnchorPointForPosition(true);
		sprite.setPosition(0, 0);

		timeView.setSize(sprite.getSize());
		timeView.ignoreAnchorPointForPosition(true);
		timeView.addChild(sprite);

		addChild(timeView);

		// location
		TextureRegion backRegion = this.textureAtlas.findRegion("location");
		UISprite sprite2 = new UISprite(backRegion);
		sprite2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// "?..." is placeholder text until setCity supplies a name.
		IconLabelView iconLabelView = new IconLabelView(sprite2, "?...",
				WeatherConfig.currentFontSize);

		int ninePatchPadding = WeatherConfig.ninePadding;
		TextureRegion backgroundRegion = this.textureAtlas.findRegion("background");
		UINineSprite pressedView = new UINineSprite(backgroundRegion,
				ninePatchPadding, ninePatchPadding, ninePatchPadding,
				ninePatchPadding);

		locationWidget = new StateButton(iconLabelView, pressedView);
		locationWidget
				.setPadding(smallGap, smallVerticalGap, itemMarginX, itemMarginY);
		locationWidget.ignoreAnchorPointForPosition(true);
		// Bottom row: the location button's bottom-left corner is at x 5, y 0 of this view.
		locationWidget.setPosition(5, 0);
		addChild(locationWidget);

		// week / month
		Date date = new Date();
		String language = this.resourceManager.getString("language");
		String week;
		if (language.equals("zh")) {
			week = new SimpleDateFormat("EEEE").format(date);
		} else {
			week = new SimpleDateFormat("EEEE").format(date);
		}
		UITextLabelTTF weekTextLabel = new UITextLabelTTF(week,
				WeatherConfig.currentFontSize);
		weekLabel = weekTextLabel;
		weekTextLabel.enableShadow(0.5f, -0.5f, 0.5f, 1f);
		weekTextLabel.ignoreAnchorPointForPosition(true);

		String month;
		if (language.equals("zh")) {
			month = new SimpleDateFormat("MM月dd日").format(date);
		} else {
			month = new SimpleDateFormat("MM-dd").format(date);
		}
		UITextLabelTTF monthTextLabel = new UITextLabelTTF(month,
				WeatherConfig.currentFontSize);
		monthLabel = monthTextLabel;
		monthTextLabel.enableShadow(0.5f, -0.5f, 0.5f, 1f);
		monthTextLabel.ignoreAnchorPointForPosition(true);

		dateView = new UIView();
		dateView.enableTouch();
		// The month is drawn first at x 0 and the weekday after a weekMonthGap; rowPadding on both
		// sides of the month label sets the row height.
		dateView.setSize(weekTextLabel.getWidth() + monthTextLabel.getWidth()
				+ weekMonthGap, monthTextLabel.getHeight() + rowPadding * 2);
		monthTextLabel.setPosition(0, rowPadding);
		weekTextLabel.setPosition(monthTextLabel.getWidth() + weekMonthGap,
				rowPadding);
		dateView.addChild(monthTextLabel);
		dateView.addChild(weekTextLabel);
		addChild(dateView);

		dateView.ignoreAnchorPointForPosition(true);
		// Stacks the rows upward: with a 30-high location button, rowPadding 2 and a 20-high
		// weekday label, the date row starts at y 32 and the clock at y 52.
		dateView.setPosition(0, locationWidget.getHeight() + rowPadding);
		timeView.setPosition(0, locationWidget.getHeight() + rowPadding
				+ weekTextLabel.getHeight());

		ampmLabel = new UITextLabelTTF("", WeatherConfig.numberFontSize);
		ampmLabel.enableShadow(0.5f, -0.5f, 0.5f, 1f);
		addChild(ampmLabel);

		// Anchor (0, 1) pins the marker's top-left corner just right of the clock by
		// weekMonthGap/16 and weekMonthGap/4 below its top, which is 2.5 and 10 at density 1.
		ampmLabel.setAnchorPoint(0, 1);
		ampmLabel.setPosition(
				timeView.getWidth() + weekMonthGap / 16f,
				timeView.getHeight()
						+ timeView.getY() - weekMonthGap / 4f);

		// In 12-hour mode the marker shows AM or PM from the current calendar; in 24-hour mode it
		// stays hidden until a tick sees the setting change.
		if (!is24) {
			String ampmStr = null;
			// AM_PM is AM or PM, taken from the current time.
			int ampm = ((GregorianCalendar) GregorianCalendar.getInstance())
					.get(GregorianCalendar.AM_PM);
			if (ampm == GregorianCalendar.AM) {
				ampmStr = "AM";
			} else if (ampm == GregorianCalendar.PM) {
				ampmStr = "PM";
			}
			ampmLabel.setString(ampmStr);
		} else {
			if (ampmLabel != null) {
				ampmLabel.setVisible(false);
			}
		}

		// Width comes from the clock label alone. Height adds the clock, the location button, the
		// weekday label and two rowPadding, so the clock's top sits rowPadding below this view's
		// top edge.
		setSize(sprite.getWidth(), sprite.getHeight()
				+ locationWidget.getHeight() + 2 * rowPadding
				+ weekTextLabel.getHeight());

		// Starts ticking at the end of construction, after every label exists, because onTick
		// writes to all of them.
		startUpdates();
	}

	public StateButton getLocationWidget() {
		return locationWidget;
	}

	public UIView getDateView(){
		return dateView;
	}
	
	public UIView getTimeView(){
		return timeView;
	}
	@Override
	public void onTick() {
		// Re-reads the 24-hour setting on each tick, so switching it takes effect within one tick
		// and toggles the AM/PM marker's visibility.
		final boolean is24 = DateFormat.is24HourFormat(resourceManager
				.getWidgetContext());
		if (is24)
			timeText = new SimpleDateFormat("HH:mm", Locale.CHINA)
					.format(new Date());
		else
			timeText = new SimpleDateFormat("hh:mm", Locale.CHINA)
					.format(new Date());
		timeLabel.setString(timeText);

		Date date = new Date();
		String week;
		String language = this.resourceManager.getString("language");
		if (language.equals("zh")) {
			week = new SimpleDateFormat("EEEE").format(date);
		} else {
			week = new SimpleDateFormat("EEEE").format(date);
		}
		weekLabel.setString(week);

		String month;
		if (language.equals("zh")) {
			month = new SimpleDateFormat("MM月dd日").format(date);
		} else {
			month = new SimpleDateFormat("MM-dd").format(date);
		}
		monthLabel.setString(month);

		if (!is24) {
			ampmLabel.setVisible(true);
			String ampmStr = null;
			int ampm = ((GregorianCalendar) GregorianCalendar.getInstance())
					.get(GregorianCalendar.AM_PM);
			if (ampm == GregorianCalendar.AM) {
				ampmStr = "AM";
			} else if (ampm == GregorianCalendar.PM) {
				ampmStr = "PM";
			}
			ampmLabel.setString(ampmStr);
		} else {
			if (ampmLabel != null) {
				ampmLabel.setVisible(false);
			}
		}
		// Asks for a redraw, which a non-continuous rendering loop needs before it shows the new
		// text; this is skipped if no graphics backend is set.
		if (Gdx.graphics != null) {
			Gdx.graphics.requestRendering();
		}
	}

	@Override
	public void onPause() {
		stopUpdates();
	}

	@Override
	public void onResume() {
		startUpdates();
	}

	@Override
	public UIView getView() {
		return this;
	}

	/**
	 * String concatenation turns a null location into the text "null"; IconLabelView re-lays
	 * itself out for the new text width.
	 */
	public void setCity(String location) {
		locationWidget.setText("" + location);
	}

	/**
	 * Refreshes the labels at once instead of waiting a full second with stale time, then reuses
	 * or creates the one-second timer.
	 */
	private void startUpdates() {
		onTick();
		if (updateTimer == null) {
			updateTimer = new ClockTimer(this, 1f);
		}
		updateTimer.start();
	}

	private void stopUpdates() {
		if (updateTimer != null) {
			updateTimer.stop();
		}
	}

	/**
	 * Icon on the left and text on the right, both vertically centred; x values are half widths,
	 * so the children are placed by their centres. Width is icon + iconGap + text, and height is
	 * the taller of the two.
	 */
	public static class IconLabelView extends UIView {
		private float iconGap = Gdx.graphics.getDensity() * 3f;

		private UISprite icon;
		private UITextLabelTTF label;

		public IconLabelView(UISprite icon, String text, float textSize) {
			enableTouch();
			this.icon = icon;

			this.label = new UITextLabelTTF(text, textSize);
			label.enableShadow(0.5f, -0.5f, 0.5f, 1f);

			float height = Math.max(icon.getHeight(), label.getHeight());
			float width = icon.getWidth() + iconGap + label.getWidth();
			setSize(width, height);

			icon.setPosition(icon.getWidth() / 2, height / 2);
			label.setPosition(icon.getWidth() + iconGap + label.getWidth() / 2,
					height / 2);

			addChild(icon);
			addChild(label);
		}

		/**
		 * New text changes the label width, so the layout and this view's size are recomputed.
		 */
		public void setText(String text) {
			label.setString(text);
			updateLayout();
		}

		private void updateLayout() {
			icon.setPosition(icon.getWidth() / 2, this.getHeight() / 2);
			label.setPosition(icon.getWidth() + iconGap + label.getWidth() / 2,
					this.getHeight() / 2);
			float height = Math.max(icon.getHeight(), label.getHeight());
			float width = icon.getWidth() + iconGap + label.getWidth();
			setSize(width, height);
		}
	}
}
