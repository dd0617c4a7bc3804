/*
 * A touchable view that shows a normal background node while at rest and swaps in an optional
 * pressed node while touched, with an optional text label drawn above both. The text constructors
 * build an ellipsizing label, and its measured size (or the given label size) becomes the button
 * size. setNodes and setNineSpriteNodes add the background nodes behind the label, sized to the
 * view. The single gestureListener drives onPress and onRelease from touch down, up and cancel,
 * and passes taps and long presses to whichever listeners are set. dispose releases the label and
 * both nodes before the view itself.
 */
package com.milarix.engine.framework.widget;

import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.widget.listener.LongPressListener;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * 由一个按钮形式的正常状态的视图和按下状态的视图（如果没有按下状态，只有一个正常状态）组成一个的按钮
 */
public class ButtonWidget extends UIView {
	/**
	 * Background shown at rest and hidden by onPress; it may be null, and every use checks for
	 * that.
	 */
	protected UINode normalNode;
	/**
	 * Added hidden, so it is visible only between onPress and the next onRelease.
	 */
	protected UINode pressedNode;

	private UIClickListener clickListener;
	private LongPressListener longPressListener;

	/**
	 * Stays null unless a text constructor ran initLabel; z-order 3 keeps it above the background
	 * nodes, which are added at -1.
	 */
	protected UITextLabelTTF label = null;

	/**
	 * Content size recorded by initLabel before any padding; PaddedButton adds its padding to
	 * these values rather than to the current size.
	 */
	protected float height;
	protected float width;

	public ButtonWidget() {
	}

	public ButtonWidget(String text, float fontSize) {
		this(text, fontSize, UIFont.HAlignment.CENTER, UIFont.VAlignment.CENTER);
	}

	public ButtonWidget(String text, float fontSize, UIFont.HAlignment hAlignment, UIFont.VAlignment vAlignment) {
		this(text, fontSize, hAlignment, vAlignment, 0, 0);
	}

	/**
	 * A label width or height of 0 or less means the button takes the label's measured size in
	 * that dimension.
	 */
	public ButtonWidget(String text, float fontSize, UIFont.HAlignment hAlignment, UIFont.VAlignment vAlignment, float labelWidth, float labelHeight) {
		this();

		CustomTrueTypeFont factory = new CustomTrueTypeFont();
		factory.setEllipsize(true, "...");
		initLabel(text, fontSize, hAlignment, vAlignment, labelWidth, labelHeight, factory);
	}

	@Override
	public void setOnClickListener(UIClickListener listener) {
		clickListener = listener;
		// A null listener only clears the field; touch stays enabled and the gesture listener
		// stays installed.
		if (listener != null) {
			enableTouch();
			// The identity check keeps the shared adapter from being installed again when both
			// listener setters are called.
			if (getOnGestureListener() != gestureListener) {
				setOnGestureListener(gestureListener);
			}
		}
	}

	public void setOnLongPressListener(LongPressListener listener) {
		longPressListener = listener;
		if (listener != null) {
			enableTouch();
			if (getOnGestureListener() != gestureListener) {
				setOnGestureListener(gestureListener);
			}
		}
	}

	@Override
	public void setSize(float width, float height) {
		// The superclass is resized first so the view's size is current, and then both backgrounds
		// follow it so they keep filling the view.
		super.setSize(width, height);
		if (normalNode != null) {
			normalNode.setSize(width, height);
		}

		if (pressedNode != null) {
			pressedNode.setSize(width, height);
		}
	}

	public void setNodes(UINode normal, UINode pressed) {
		normalNode = normal;
		if (normalNode != null) {
			// Z-order -1 puts the background behind the label, which sits at 3.
			addChild(normalNode, -1);
			normalNode.ignoreAnchorPointForPosition(true);
			// Sized to the current view size; a later setSize resizes it again, so it can be added
			// before or after sizing.
			normalNode.setSize(getWidth(), getHeight());
		}

		pressedNode = pressed;
		if (pressedNode != null) {
			pressedNode.setVisible(false);
			addChild(pressedNode, -1);
			pressedNode.ignoreAnchorPointForPosition(true);
			pressedNode.setSize(getWidth(), getHeight());
		}
	}

	/**
	 * Same steps as setNodes, but typed for nine-sprite backgrounds.
	 */
	public void setNineSpriteNodes(UINineSprite normal, UINineSprite pressed) {
		normalNode = normal;
		if (normalNode != null) {
			addChild(normalNode, -1);
			normalNode.ignoreAnchorPointForPosition(true);
			normalNode.setSize(getWidth(), getHeight());
		}

		pressedNode = pressed;
		if (pressedNode != null) {
			pressedNode.setVisible(false);
			addChild(pressedNode, -1);
			pressedNode.ignoreAnchorPointForPosition(true);
			pressedNode.setSize(getWidth(), getHeight());
		}
	}

	protected void onPress() {
		if (normalNode != null) {
			normalNode.setVisible(false);
		}

		if (pressedNode != null) {
			pressedNode.setVisible(true);
		}
	}

	/**
	 * Also called at the end of a handled tap, so the normal look returns even if no separate
	 * touch-up arrives.
	 */
	protected void onRelease() {
		if (normalNode != null) {
			normalNode.setVisible(true);
		}

		if (pressedNode != null) {
			pressedNode.setVisible(false);
		}
	}

	@Override
	public void dispose() {

		// Each child is detached before it is disposed, so the view holds no disposed nodes when
		// super.dispose runs last.
		if (label != null) {
			label.removeFromParent();
			label.dispose();
		}

		if (normalNode != null) {
			normalNode.removeFromParent();
			normalNode.dispose();
		}

		if (pressedNode != null) {
			pressedNode.removeFromParent();
			pressedNode.dispose();
		}

		super.dispose();
	}

	protected void initLabel(String text, float fontsize, UIFont.HAlignment hAlignment, UIFont.VAlignment vAlignment, float labelWidth, float labelHeight,
			CustomTrueTypeFont factory) {
		label = new UITextLabelTTF(text, "Droid Sans Fallback", fontsize, labelWidth, labelHeight, hAlignment, vAlignment, factory);
		label.ignoreAnchorPointForPosition(true);

		addChild(label, 3);

		// For example, labelWidth 0 with text measuring 80 gives width 80, while labelWidth 120
		// gives 120 whatever the text measures.
		width = labelWidth <= 0 ? label.getWidth() : labelWidth;
		height = labelHeight <= 0 ? label.getHeight() : labelHeight;
		// Resizes any background nodes that were already added.
		this.setSize(width, height);
	}

	/**
	 * Touch down shows the pressed state through onPress, and touch up or cancel restores it
	 * through onRelease. This instance field is initialised before any constructor body runs, so
	 * it is ready when constructors pass it to setOnGestureListener.
	 */
	protected final UIGestureAdapter gestureListener = new UIGestureAdapter() {
		@Override
		public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button) {
			onPress();
		}

		@Override
		public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
			onRelease();
		}

		@Override
		public void onTouchCancelled(UIInputEvent event, int pointer, int button) {
			onRelease();
		}

		@Override
		public void onTap(UIInputEvent event, float x, float y, int count, int button) {
			// Taps with no click listener do nothing here; press visuals still come from touch
			// down and up.
			if (clickListener != null) {
				cancelOtherTouchFocus(gestureListener);

				clickListener.onClick(ButtonWidget.this, event);

				onRelease();
			}
		}

		@Override
		public boolean onLongPress(UIInputEvent event, float x, float y) {
			// Returns true only when a long-press listener was called, and false otherwise.
			boolean ret = false;
			
			if(longPressListener != null){
				cancelOtherTouchFocus(gestureListener);

				longPressListener.onLongPress(ButtonWidget.this, event);
				ret = true;
			}else{
				ret = false;
			}
			return ret;
		}
	};
}
