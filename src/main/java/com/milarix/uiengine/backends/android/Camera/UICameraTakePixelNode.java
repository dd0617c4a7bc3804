/*
 * Lets the user pick a colour from a live camera preview. A primary touch inside the clip
 * rectangle holds the preview, grabs its clipped pixels into a pixmap and shows the save and
 * cancel buttons. Dragging then samples the pixel under a clamped marker, reports it through the
 * abstract onFetchColor and onSetBackgroundVisible hooks, and draws a magnifier above the finger
 * that uses the same pixmap as its texture. Save keeps the sampled colour and calls
 * onConfirmPixel. Cancel restores the colour saved at grab time and calls onGoBackPixel; both
 * restart the camera, drop the hold, release the pixmap and clear captured, so the next inside
 * touch grabs again.
 */
package com.milarix.uiengine.backends.android.Camera;

import android.content.Context;
import android.util.DisplayMetrics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;
import com.milarix.uiengine.Gdx;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.common.UIButton;

public abstract class UICameraTakePixelNode extends UIView implements UITouchListener {
	public interface UICameraTakePixelListener {
		public void onConfirmPixel(Color selectedColor);

		public void onGoBackPixel(Color preColor, Color selectedColor);
	}

	private UICameraTakePictureNode pictureNode;
	private UIButton saveButton;
	private UIButton cancelButton;
	/**
	 * positionSprite marks the sampled point; ampSprite and ampEffect form the magnifier drawn
	 * above it.
	 */
	private UISprite positionSprite;
	private UISprite ampSprite;
	private UIAdobeColorAmpSprite ampEffect;
	private Rectangle clipRect;

	/**
	 * Clipped preview pixels, shared with ampEffect as its texture. lock guards them, and they are
	 * released whenever the controls are hidden.
	 */
	private Pixmap pixmap;
	/**
	 * color is the last sampled colour. oriColor is the value color had at the last grab, and
	 * cancel restores it.
	 */
	private Color color = new Color(1, 1, 1, 1);
	private Object lock = new Object();
	private UICameraTakePixelListener listener;
	private Color oriColor = new Color(1, 1, 1, 1);
	private boolean captured = false;
	private boolean rectChanged = false;
	/**
	 * Extra gap, in local units, between the top of the marker and the bottom of the magnifier.
	 */
	private int fingerAmpGap = 30;
	/**
	 * Set by a button's primary touch-down; the node's next onTouchDown consumes it and returns
	 * false.
	 */
	private boolean skipNextTouch = false;
	/**
	 * Fractional part of half the magnifier width, added to the magnifier's x and y.
	 */
	private float ampOffset = 0;
	/**
	 * Set true only by save. Once it is set, cancel leaves the background shown.
	 */
	private boolean confirmed = false;

	public UICameraTakePixelNode(Rectangle clipRect,
			Texture buttonSaveNormalTexture, Rectangle buttonSaveNormalArea,
			Texture buttonCancelNormalTexture, Rectangle buttonCancelNormalArea,
			UICameraTakePixelListener listener,
			CameraInterface.CamOpenOverCallback camOpenOverCallback) {
		// Uses the marker and magnifier images bundled in internal assets.
		this(clipRect, buttonSaveNormalTexture, buttonSaveNormalArea,
				buttonCancelNormalTexture, buttonCancelNormalArea,
				new UITexture(
						Gdx.files.internal("lqengineres/pic/takepixelpos.png")),
				new UITexture(
						Gdx.files.internal("lqengineres/pic/takepixelamp.png")),
				listener, camOpenOverCallback);
	}

	public UICameraTakePixelNode(Rectangle clipRect,
			Texture buttonSaveNormalTexture, Rectangle buttonSaveNormalArea,
			Texture buttonCancelNormalTexture, Rectangle buttonCancelNormalArea,
			Texture positionSpriteTexture, Texture ampSpriteTexture,
			UICameraTakePixelListener listener,
			CameraInterface.CamOpenOverCallback camOpenOverCallback) {
		this.enableTouch();
		this.setOnTouchListener(this);
		this.clipRect = new Rectangle(clipRect);
		this.listener = listener;

		DisplayMetrics dm = ((Context) Gdx.cntx.getApplicationContext()).getResources().getDisplayMetrics();

		pictureNode = new UICameraTakePictureNode(dm.widthPixels,
				dm.heightPixels, camOpenOverCallback);
		pictureNode.setSize(dm.widthPixels, dm.heightPixels);
		pictureNode.setPosition(pictureNode.getWidth() * 0.5f,
				pictureNode.getHeight() * 0.5f);
		pictureNode.setClippingToBounds(true);
		pictureNode.setClippingRect(this.clipRect.x, this.clipRect.y,
				this.clipRect.width, this.clipRect.height);
		this.addChild(pictureNode);

		saveButton = new UIButton(buttonSaveNormalTexture) {
			@Override
			public void onClick(UIView arg0, UIInputEvent event) {

				// Hiding the controls also releases the pixmap, and clearing captured makes the
				// next inside touch grab again.
				setControlsHidden(true);

				CameraInterface.getInstance().startCamera();
				captured = false;

				setSpritesVisible(false);
				confirmed = true;
				pictureNode.doHoldPicture(false);

				if (UICameraTakePixelNode.this.listener != null) {
					// color still holds the last sampled value.
					UICameraTakePixelNode.this.listener.onConfirmPixel(color);
				}
			};

			@Override
			public boolean onTouchDown(UIView arg0, UIInputEvent event) {
				if (event.getPointer() > 0) {
					return false;
				} else {
					skipNextTouch = true;
					// A primary press on save also makes the magnifier effect fully opaque.
					ampEffect.setAlpha(1.0f);
				}

				return true;
			}
		};
		saveButton.setSize(buttonSaveNormalArea.getWidth(), buttonSaveNormalArea.getHeight());
		Vector2 saveVec2 = new Vector2();
		buttonSaveNormalArea.getPosition(saveVec2);
		saveButton.setPosition(buttonSaveNormalArea.x,
				buttonSaveNormalArea.y);
		saveButton.setVisible(false);
		this.addChild(saveButton);

		cancelButton = new UIButton(buttonCancelNormalTexture) {
			@Override
			public void onClick(UIView arg0, UIInputEvent event) {
				// preColor copies the sampled colour before color is reset to the grab-time value
				// and reported through onFetchColor.
				Color preColor = new Color(color);
				color.set(oriColor);
				FetchColor(color);
				// The background is hidden only if save has never been pressed on this node.
				if (confirmed == false) {
					setBackgroundVisible(false);
				}

				setControlsHidden(true);

				CameraInterface.getInstance().startCamera();
				captured = false;

				setSpritesVisible(false);
				pictureNode.doHoldPicture(false);
				if (UICameraTakePixelNode.this.listener != null) {
					// The listener gets the colour being discarded and the restored one.
					UICameraTakePixelNode.this.listener.onGoBackPixel(preColor, oriColor);
				}
			};

			@Override
			public boolean onTouchDown(UIView arg0, UIInputEvent event) {
				if (event.getPointer() > 0) {
					return false;
				} else {
					skipNextTouch = true;
				}

				return true;
			}
		};
		cancelButton.setSize(buttonCancelNormalArea.getWidth(),
				buttonCancelNormalArea.getHeight());
		Vector2 cancelVec2 = new Vector2();
		buttonCancelNormalArea.getPosition(cancelVec2);
		cancelButton.setPosition(buttonCancelNormalArea.x,
				buttonCancelNormalArea.y);
		cancelButton.setVisible(false);
		this.addChild(cancelButton);

		positionSprite = new UISprite(positionSpriteTexture);
		this.addChild(positionSprite);

		ampSprite = new UISprite(ampSpriteTexture);
		// For example, a magnifier 101 units wide gives 50.5, then 0.5 after the modulo; an even
		// integer width gives 0.
		ampOffset = ampSprite.getWidth();
		ampOffset *= 0.5f;
		ampOffset %= 1;
		ampEffect = new UIAdobeColorAmpSprite(0.95f, 0.8f);
		// The effect takes the magnifier sprite's size, so the two overlap once both are moved to
		// the same position.
		ampEffect.setSize(ampSprite.getSize());

		this.addChild(ampEffect);
		this.addChild(ampSprite);

		// The marker and magnifier start hidden and appear on drag.
		setSpritesVisible(false);
	}

	/**
	 * Keeps a node's centre far enough from the clip edges for the whole node to fit. For example,
	 * clip x 0, width 1080 and a node 40 wide give bounds 20 to 1060, so x 1075 becomes 1060.
	 * Bounds and result are truncated to int, and when the node is wider than the clip, right
	 * falls below left and wins for any x above it.
	 */
	private int clampHorizontal(float x, UINode relative) {
		int right = (int) (clipRect.x + clipRect.width - relative.getWidth() * 0.5f);
		int left = (int) (clipRect.x + relative.getWidth() * 0.5f);

		if (x > right) {
			x = right;
		} else if (x < left) {
			x = left;
		}

		return (int) x;
	}

	private void releasePixmap() {
		if (null != pixmap) {
			pixmap.dispose();
			pixmap = null;

			// The effect's texture is cleared together with the pixmap it was built from.
			if (ampEffect != null && ampEffect.getTexture() != null) {
				ampEffect.setTexture(null);
			}
		}
	}

	/**
	 * The pixmap held from the last grab is disposed with the node.
	 */
	@Override
	public void dispose() {
		releasePixmap();
		super.dispose();
	}

	public abstract void onFetchColor(Color color);

	public abstract void onSetBackgroundVisible(boolean visible);

	@Override
	public void onTouchCancelled(UIView arg0, UIInputEvent event) {
		// A cancelled touch hides the marker and magnifier and releases the hold, but keeps the
		// pixmap and the controls.
		setSpritesVisible(false);
		pictureNode.doHoldPicture(false);
	}

	@Override
	public boolean onTouchDown(UIView arg0, UIInputEvent event) {
		if (event.getPointer() > 0) {
			return false;
		}

		if (skipNextTouch) {
			skipNextTouch = false;
			return false;
		}

		float x = event.getLocalX();
		float y = event.getLocalY();

		// The hold is set before the bounds check, so it is also set for a primary touch outside
		// the clip area.
		pictureNode.doHoldPicture(true);
		// screen cliprect
		if (clipRect.contains(x, y)) {
			synchronized (lock) {
				// A new grab happens only for the first inside touch after save or cancel, or
				// after setIsChangeRect(true).
				if ((captured == false) || rectChanged) {
					releasePixmap();

					Rectangle rect = new Rectangle(clipRect);
					rect.x = clipRect.getX() / pictureNode.getWidth();
					rect.y = clipRect.getY() / pictureNode.getHeight();
					rect.width = clipRect.getWidth() / pictureNode.getWidth();
					rect.height = clipRect.getHeight() / pictureNode.getHeight();
					rectChanged = false;
					this.cancelOtherTouchFocus(null);
					pixmap = pictureNode.getPixmap(false, rect);
					// The effect samples the same pixmap that updateSelection reads, which is why
					// releasePixmap clears it too.
					ampEffect.setTexture(new UITexture(pixmap));
					// oriColor is fixed here at each grab, and cancel later restores it.
					oriColor.set(color);// store the "ORI COLOR" inside
					ampEffect.setOricolor(oriColor);

					// Save and cancel appear once a grab has been made.
					setControlsHidden(false);

					this.captured = true;
				}
			}

			// Inside touches are claimed even when no new grab happens.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onTouchDragged(UIView view, UIInputEvent event) {
		float x = event.getLocalX();
		float y = event.getLocalY();

		pictureNode.doHoldPicture(true);
		synchronized (lock) {
			// No pixmap means there has been no grab since the last save or cancel, so the drag
			// only sets the hold.
			if (null == pixmap) {
				return;
			}
			updateSelection(x, y);
			setSpritesVisible(true);
		}
	}

	@Override
	public void onTouchUp(UIView view, UIInputEvent event) {
		// Only the sprites are hidden; the hold, the pixmap and the shown controls stay until save
		// or cancel.
		setSpritesVisible(false);
	}

	public int getFingerAmpGap() {
		return fingerAmpGap;
	}

	public void FetchColor(Color color) {
		onFetchColor(color);
	}

	public void setBackgroundVisible(boolean visible) {
		onSetBackgroundVisible(visible);
	}

	public void setButtonCancelPosition(float x, float y) {
		cancelButton.setPosition(x, y);
	}

	public void setButtonSavePosition(float x, float y) {
		saveButton.setPosition(x, y);
	}

	public void setCameraTakePixelClippingRect(float x, float y, float width,
			float height) {
		clipRect.x = x;
		clipRect.y = y;
		clipRect.width = width;
		clipRect.height = height;
		pictureNode.setClippingToBounds(true);
		pictureNode.setClippingRect(this.clipRect.x, this.clipRect.y,
				this.clipRect.width, this.clipRect.height);
	}

	public void setCameraTakePixelClippingRect(Rectangle r) {
		clipRect = r;
		// Keeps r itself, unlike the four-float overload, which writes into the existing
		// rectangle. Later edits to r change hit-testing and sampling, but they reach the preview
		// clip only on another call.
		pictureNode.setClippingToBounds(true);
		pictureNode.setClippingRect(this.clipRect.x, this.clipRect.y,
				this.clipRect.width, this.clipRect.height);
	}

	public void setFingerAmpGap(int fingerAmpGap) {
		this.fingerAmpGap = fingerAmpGap;
	}

	public void setIsChangeRect(boolean isChange) {
		// Makes the next inside touch grab again; that grab clears the flag.
		this.rectChanged = isChange;
	}

	/**
	 * Hiding releases the pixmap; showing keeps it.
	 */
	private void setControlsHidden(boolean hidden) {

		saveButton.setVisible(!hidden);
		cancelButton.setVisible(!hidden);

		if (hidden) {
			releasePixmap();
		}
	}

	private void setSpritesVisible(boolean visible) {
		positionSprite.setVisible(visible);
		ampSprite.setVisible(visible);
		ampEffect.setVisible(visible);
	}

	/**
	 * The marker centre is clamped inside the clip area, and its offset from the clip origin
	 * indexes the pixmap at one pixel per local unit. For example, a marker at (120, 200) with
	 * clip origin (0, 0) reads pixel (120, 200).
	 */
	private void updateSelection(float x, float y) {
		int px, py;
		px = clampHorizontal(x, positionSprite);
		py = clampVertical(y, positionSprite);

		// Pixmap.getPixel returns RGBA8888, which the Color(int) constructor decodes.
		int colorInt = pixmap.getPixel(
				(int) (px - clipRect.x), (int) (py - clipRect.y));
		color.set(new Color(colorInt));

		FetchColor(color);
		setBackgroundVisible(true);

		positionSprite.setPosition(px, py);

		px = clampHorizontal(x, ampSprite);
		// The magnifier sits above the marker. For example, marker y 200 and height 40, magnifier
		// height 100 and gap 30 give 200 + 20 + 50 + 30 = 300.
		py = (int) (positionSprite.getPosition().y + positionSprite.getHeight()
				* 0.5f + ampSprite.getHeight() * 0.5f + fingerAmpGap);
		ampSprite.setPosition(px + ampOffset, py + ampOffset);

		// The texture region is the marker's footprint as fractions of the pixmap, with v1 from
		// its top edge and v2 from its bottom. For example, a 40×40 marker at (120, 200), clip
		// origin (0, 0) and a 1080×960 pixmap give u from 100/1080 to 140/1080 and v from 220/960
		// to 180/960.
		ampEffect.setTextureCoords(
				(positionSprite.getPosition().x - clipRect.x
						- positionSprite.getWidth() * 0.5f / 1.0f)
						/ pixmap.getWidth(),
				(positionSprite.getPosition().y - clipRect.y
						+ positionSprite.getHeight() * 0.5f / 1.0f)
						/ pixmap.getHeight(),
				(positionSprite.getPosition().x - clipRect.x
						+ positionSprite.getWidth() * 0.5f / 1.0f)
						/ pixmap.getWidth(),
				(positionSprite.getPosition().y - clipRect.y
						- positionSprite.getHeight() * 0.5f / 1.0f)
						/ pixmap.getHeight());
		// The effect follows the magnifier sprite's position, offset included.
		ampEffect.setPosition(ampSprite.getPosition());
	}

	/**
	 * Same clamp as clampHorizontal, on the vertical axis and using the node's height.
	 */
	private int clampVertical(float y, UINode relative) {
		int top = (int) (clipRect.y + clipRect.height - relative.getHeight() * 0.5f);
		int bottom = (int) (clipRect.y + relative.getHeight() * 0.5f);

		if (y > top) {
			y = top;
		} else if (y < bottom) {
			y = bottom;
		}

		return (int) y;
	}
}
