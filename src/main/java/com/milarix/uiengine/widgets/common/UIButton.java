/*
 * Shows a texture as a touchable view: the constructor sizes the view to the texture, centres its
 * anchor point, and adds a child sprite anchored at its bottom-left corner so the image covers the
 * view. Both setSize overrides pass the new size on to the sprite, so the image keeps matching the
 * view. Touch and click callbacks are registered on the button itself but do nothing, and
 * onTouchDown returns false.
 */
package com.milarix.uiengine.widgets.common;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;

public class UIButton extends UIView implements UIClickListener, UITouchListener{
	/**按钮图片sprite*/
	private UISprite sprite;
	public UIButton(Texture texture) {
		super();
		setupTouch();
		
		ignoreAnchorPointForPosition(false);
        setAnchorPoint(new Vector2(0.5f, 0.5f));
        
        // This runs before sprite is assigned, so the null check in the setSize overrides is what
        // stops this call from reaching a missing sprite.
        setSize(texture.getWidth(), texture.getHeight());
		
		sprite = new UISprite(texture);
		sprite.ignoreAnchorPointForPosition(false);
		sprite.setAnchorPoint(new Vector2(0f, 0f));//忽略父类锚点
		addChild(sprite);
	}

	private void setupTouch() {
		enableTouch();
		setOnTouchListener(this);
		setOnClickCaptureListener(this);
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if(sprite != null){
			sprite.setSize(width, height);
		}
	}
	
	@Override
	public void setSize(float width,float height,float angle){
		super.setSize(width,height,angle);
		if(sprite !=null){
			sprite.setSize(width,height,angle);
		}
	}

	@Override
	public void onTouchCancelled(UIView view, UIInputEvent event) {

	}

	@Override
	public boolean onTouchDown(UIView view, UIInputEvent event) {
		return false;
	}

	@Override
	public void onTouchDragged(UIView view, UIInputEvent event) {

	}

	@Override
	public void onTouchUp(UIView view, UIInputEvent event) {

	}

	@Override
	public void onClick(UIView view, UIInputEvent event) {

	}
}
