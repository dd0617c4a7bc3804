/*
 * A ButtonWidget whose size is its content size plus padding on each side, with the label kept
 * centred. setPadding stores the four values and runs updateLayout, which resizes the view,
 * resizes the optional normalView and pressedView, and re-centres the label. Every constructor
 * installs gestureListener and finally applies padding of 2 on each side. onPress and onRelease
 * extend the base visibility swap with the second pair of views and, when changeFontColor is set,
 * switch the label's fill colour.
 */
package com.milarix.engine.framework.widget;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;

/**
 * 由一个按钮形式的正常状态的视图和按下状态的视图（如果没有按下状态，只有一个正常状态）组成一个的按钮，带调整大小的功能
 */
public class PaddedButton extends ButtonWidget {
	protected UINode normalView;
	protected UINode pressedView;

	protected float topPadding, bottomPadding, rightPadding, leftPadding;

	/**
	 * Parsed with libGDX Color.valueOf on every press and release; read only when changeFontColor
	 * is true.
	 */
	protected String normalFontColor;
	protected String pressedFontColor;

	protected boolean changeFontColor = false;

	public PaddedButton() {
		super();
		changeFontColor = false;
		enableTouch();
		setOnGestureListener(gestureListener);
		// With this constructor width and height are still 0, so padding 2 on each side gives a 4
		// by 4 button.
		setPadding(2, 2, 2, 2);
	}

	public PaddedButton(String text, float size, UINineSprite normalBg, UINineSprite pressedBg) {
		// The label sets width and height to its measured size; the padding applied next adds 4 to
		// each, so a 100 by 30 label gives a 104 by 34 button.
		super(text, size);
		changeFontColor = false;
		enableTouch();
		setOnGestureListener(gestureListener);
		setNineSpriteNodes(normalBg, pressedBg);

		setPadding(2, 2, 2, 2);
	}

	public PaddedButton(UINode normalView, UINode pressedView) {
		this();
		changeFontColor = false;
		// this() already applied padding once; applying it again after the nodes are added is not
		// cumulative, because updateLayout adds padding to the stored content size.
		setNodes(normalView, pressedView);

		setPadding(2, 2, 2, 2);
	}

	@Override
	protected void onPress() {
		super.onPress();

		// Only pressedView is checked, so normalView must be set whenever pressedView is.
		if (pressedView != null) {
			normalView.setVisible(false);
			pressedView.setVisible(true);
		}

		if (changeFontColor && label != null) {
			label.setFontFillColor(Color.valueOf(pressedFontColor));
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		if (normalView != null) {
			normalView.setVisible(true);
		}
		if (pressedView != null) {
			pressedView.setVisible(false);
		}
		if (changeFontColor && label != null) {
			label.setFontFillColor(Color.valueOf(normalFontColor));
		}
	}

	public void setPadding(float topPadding, float bottomPadding, float rightPadding, float leftPadding) {
		this.topPadding = topPadding;
		this.bottomPadding = bottomPadding;
		this.rightPadding = rightPadding;
		this.leftPadding = leftPadding;

		updateLayout();
	}

	protected void updateLayout() {
		// For example, content 100 by 30 with top 2, bottom 2, right 3 and left 5 gives 108 by 34.
		this.setSize(width + rightPadding + leftPadding, height + topPadding + bottomPadding);

		if (normalView != null) {
			normalView.setSize(getWidth(), getHeight());
		}

		if (pressedView != null) {
			pressedView.setSize(getWidth(), getHeight());
		}

		if (label != null) {
			// A centre anchor lets the half-size position centre the label whatever its own size.
			label.ignoreAnchorPointForPosition(false);
			label.setAnchorPoint(0.5f, 0.5f);
			label.setPosition(getWidth() / 2, getHeight() / 2);
		}
	}

	/**
	 * Only the base pressedNode is moved. It is centred in the given box and shifted left by
	 * leftNumber, so width 100, height 40 and leftNumber 10 place it at (40, 20).
	 */
	public void layoutPressedView(float width, float height, float leftNumber) {
		if (pressedNode != null) {
			pressedNode.setSize(width, height);
			pressedNode.ignoreAnchorPointForPosition(false);
			pressedNode.setAnchorPoint(0.5f, 0.5f);
			pressedNode.setPosition(width / 2 - leftNumber, height / 2);
		}
	}
}
