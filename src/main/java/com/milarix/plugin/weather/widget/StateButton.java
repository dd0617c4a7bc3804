/*
 * Builds a button whose normal node stays visible while pressed, with the pressed node drawn
 * behind it, and whose size can follow a text label. The constructor keeps its own reference to
 * the normal node so that setText can relabel an IconLabelView, re-measure it and call
 * updateLayout. updateLayout adds the padding and stretches the pressed node to the result.
 */
package com.milarix.plugin.weather.widget;

import com.milarix.engine.framework.widget.PaddedButton;
import com.milarix.plugin.weather.view.TimeDateView.IconLabelView;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

public class StateButton extends PaddedButton {

	private UINode normalNode2;

	public StateButton(UINode normalNode2, UINode pressedNode) {
		super(normalNode2, pressedNode);

		this.normalNode2 = normalNode2;
	}

	@Override
	protected UIView hitSelf(float localX, float localY, boolean touchable) {
		UIView view = super.hitSelf(localX, localY, touchable);

		return view;
	}

	@Override
	protected void onPress() {
		super.onPress();

		// Keeps the normal node showing during a press, drawn over the pressed node that setNodes
		// placed at a lower z-order.
		if (normalNode != null) {
			normalNode.setVisible(true);
			normalNode.setVisible(true);
		}
	}

	@Override
	public void setNodes(UINode normal, UINode pressed) {
		// The normal node goes at z-order 3 and sets the content size; the pressed node starts
		// hidden at -1, behind it.
		normalNode = normal;
		if (normalNode != null) {
			this.addChild(normalNode, 3);
			normalNode.ignoreAnchorPointForPosition(true);
			this.width = normalNode.getWidth();
			this.height = normalNode.getHeight();
		}

		pressedNode = pressed;

		if (pressedNode != null) {
			pressedNode.setVisible(false);
			this.addChild(pressedNode, -1);
			pressedNode.ignoreAnchorPointForPosition(true);
		}
	}
	
	@Override
	protected void updateLayout() {
		// Example: a 100×40 label with padding 8 on each side gives a 116×56 button, and the
		// pressed node is stretched to 116×56.
		setSize(width + leftPadding + rightPadding,
				height + topPadding + bottomPadding);

		if (pressedNode != null) {
			pressedNode.setSize(getWidth(), getHeight());
		}

	}

	public void setText(String text) {
		if (normalNode2 != null
				&& (normalNode2 instanceof IconLabelView)) {
			IconLabelView lb = (IconLabelView) normalNode2;
			lb.setText(text);
			this.width = lb.getWidth();
			this.height = lb.getHeight();
			updateLayout();
		}
	}
}
