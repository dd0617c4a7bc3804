/*
 * Shows a full-screen camera preview clipped to a rectangle, with four buttons that start the
 * camera, stop it, save a still of the clipped area to a file, and log a flash tap. The start and
 * stop buttons use startButton's visibility to record whether the camera is running: stop acts
 * only while start is hidden, start acts only while it is shown, and each click swaps which
 * buttons are visible. Every button's primary touch-down sets skipNextTouch, so the node's own
 * onTouchDown declines the next primary touch it sees. Any other primary touch inside the clip
 * rectangle grabs a pixmap of that area once, and grabs again only after setIsChangeRect(true).
 */
package com.milarix.uiengine.backends.android.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;
import com.milarix.uiengine.Gdx;
import com.milarix.uiengine.backends.android.Camera.util.FileUtil;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.common.UIButton;

public abstract class UICameraTakePhotoNode extends UIView implements UITouchListener {
	public interface UICameraTakePhotoListener {
		public void onConfirmPixel(Color selectedColor);

		public void onGoBackPixel(Color preColor, Color selectedColor);
	}

	private UICameraTakePictureNode pictureNode;
	private UIButton stopButton;
	private UIButton takeButton;
	private UIButton flashButton;
	private UIButton startButton;
	/**
	 * Clip area in this node's local coordinates. The constructor copies the caller's rectangle,
	 * and touch hit-testing, the preview's clipping and the fractional grab region are all derived
	 * from it.
	 */
	private Rectangle clipRect;

	/**
	 * Pixels grabbed from the preview on the first qualifying touch. They are kept until the next
	 * grab or dispose, and lock guards them.
	 */
	private Pixmap pixmap;
	private Color color = new Color(1, 1, 1, 1);
	private Object lock = new Object();
	private UICameraTakePhotoListener listener;
	private Color colorCopy = new Color(1, 1, 1, 1);
	/**
	 * Together, captured and rectChanged decide whether a touch grabs again: only the first inside
	 * touch does, or the first one after setIsChangeRect(true).
	 */
	private boolean captured = false;
	private boolean rectChanged = false;
	/**
	 * Set by any button's primary touch-down and consumed by the node's next onTouchDown, which
	 * then returns false.
	 */
	private boolean skipNextTouch = false;

	public UICameraTakePhotoNode(Rectangle clipArea,
			Texture buttonStopNormalTexture, Rectangle buttonStopNormalArea,
			Texture buttonTakeNormalTexture, Rectangle buttonTakeNormalArea,
			Texture buttonFlashNormalTexture, Rectangle buttonFlashNormalArea,
			Texture buttonStartNormalTexture, Rectangle buttonStartNormalArea,
			UICameraTakePhotoListener listener, CameraInterface.CamOpenOverCallback camOpenOverCallback) {
		this.enableTouch();
		this.setOnTouchListener(this);
		this.clipRect = new Rectangle(clipArea);
		this.listener = listener;

		// The display size in physical pixels sizes the preview so that it covers the whole
		// screen, e.g. 1080×1920.
		DisplayMetrics dm = ((Context) Gdx.cntx.getApplicationContext()).getResources().getDisplayMetrics();

		pictureNode = new UICameraTakePictureNode(dm.widthPixels,
				dm.heightPixels, camOpenOverCallback);
		pictureNode.setSize(dm.widthPixels, dm.heightPixels);
		// The position is half the size, e.g. (540, 960) on a 1080×1920 display, which is the
		// screen centre.
		pictureNode.setPosition(pictureNode.getWidth() * 0.5f,
				pictureNode.getHeight() * 0.5f);
		pictureNode.setClippingToBounds(true);
		// Only the clip rectangle of the full-screen preview is drawn.
		pictureNode.setClippingRect(this.clipRect.x, this.clipRect.y,
				this.clipRect.width, this.clipRect.height);
		this.addChild(pictureNode);

		stopButton = new UIButton(buttonStopNormalTexture) {
			@Override
			public void onClick(UIView arg0, UIInputEvent event) {

				// A hidden start button means the camera is running, so stop acts only then.
				if (!startButton.isVisible()) {

					CameraInterface.getInstance().stopCamera();

					stopButton.setVisible(false);
					takeButton.setVisible(false);
					flashButton.setVisible(false);
					startButton.setVisible(true);
				}
			};

			@Override
			public boolean onTouchDown(UIView arg0, UIInputEvent event) {
				// Only pointer 0 is accepted; any extra finger gets false.
				if (event.getPointer() > 0) {
					return false;
				} else {
					skipNextTouch = true;
				}

				return true;
			}
		};
		stopButton.setSize(buttonStopNormalArea.getWidth(), buttonStopNormalArea.getHeight());
		Vector2 stopVec2 = new Vector2();
		buttonStopNormalArea.getPosition(stopVec2);
		stopButton.setPosition(stopVec2);
		this.addChild(stopButton);

		takeButton = new UIButton(buttonTakeNormalTexture) {
			@Override
			public void onClick(UIView arg0, UIInputEvent event) {
				Gdx.app.log("photo", "take");
				// getBitmap takes the region as fractions of the preview size from normalize. The
				// bitmap is saved under a timestamped name and then recycled, so it cannot be used
				// after this block.
				Bitmap bitmap = pictureNode.getBitmap(true,
						normalize(clipRect));
				FileUtil.saveBitmap(bitmap, "CameraTakePhotoTest", "TakePic"
						+ System.currentTimeMillis());
				bitmap.recycle();
				cancelOtherTouchFocus(null);
			}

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
		takeButton.setSize(buttonTakeNormalArea.getWidth(), buttonTakeNormalArea.getHeight());
		Vector2 takeVec2 = new Vector2();
		buttonTakeNormalArea.getPosition(takeVec2);
		takeButton.setPosition(takeVec2);
		this.addChild(takeButton);

		flashButton = new UIButton(buttonFlashNormalTexture) {
			@Override
			public void onClick(UIView arg0, UIInputEvent event) {
				Gdx.app.log("photo", "flash");
			}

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
		flashButton
				.setSize(buttonFlashNormalArea.getWidth(), buttonFlashNormalArea.getHeight());
		Vector2 flashVec2 = new Vector2();
		buttonFlashNormalArea.getPosition(flashVec2);
		flashButton.setPosition(flashVec2);
		this.addChild(flashButton);

		startButton = new UIButton(buttonStartNormalTexture) {
			@Override
			public void onClick(UIView arg0, UIInputEvent event) {

				// A shown start button means the camera is stopped. The click starts it and swaps
				// in the stop, take and flash buttons.
				if (startButton.isVisible()) {

					// 打开相机
					CameraInterface.getInstance().startCamera();

					startButton.setVisible(false);
					stopButton.setVisible(true);
					takeButton.setVisible(true);
					flashButton.setVisible(true);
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
		startButton
				.setSize(buttonStartNormalArea.getWidth(), buttonStartNormalArea.getHeight());
		Vector2 startVec2 = new Vector2();
		buttonStartNormalArea.getPosition(startVec2);
		startButton.setPosition(startVec2);
		this.addChild(startButton);
	}

	/**
	 * Turns a rectangle in preview pixels into fractions of the preview size, e.g. (270, 480, 540,
	 * 960) on a 1080×1920 preview gives (0.25, 0.25, 0.5, 0.5). A zero-sized preview gives
	 * infinities or NaN.
	 */
	protected Rectangle normalize(Rectangle r) {
		Rectangle result = new Rectangle(0, 0, 1, 1);
		result.x = r.getX() / pictureNode.getWidth();
		result.y = r.getY() / pictureNode.getHeight();
		result.width = r.getWidth() / pictureNode.getWidth();
		result.height = r.getHeight() / pictureNode.getHeight();

		return result;
	}

	private void releasePixmap() {
		if (null != pixmap) {
			pixmap.dispose();
			pixmap = null;
		}
	}

	private void releasePixmapIf(boolean cond) {
		if (cond) {
			releasePixmap();
		}
	}

	/**
	 * The pixmap held from the last grab is disposed with the node.
	 */
	@Override
	public void dispose() {
		// releasePixmap nulls the field, so a repeated dispose call does not dispose the pixmap
		// twice.
		releasePixmap();
		super.dispose();
	}

	@Override
	public void onTouchCancelled(UIView arg0, UIInputEvent event) {
		// Only the preview hold flag is cleared; the grabbed pixmap and the captured state are
		// kept.
		pictureNode.doHoldPicture(false);
	}

	@Override
	public boolean onTouchDown(UIView arg0, UIInputEvent event) {
		if (event.getPointer() > 0) {
			return false;
		}

		// A touch that a button already took is ignored once here, and the flag is cleared.
		if (skipNextTouch) {
			skipNextTouch = false;
			return false;
		}

		float x = event.getLocalX();
		float y = event.getLocalY();

		// x and y are local coordinates, tested against clipRect in the same space.
		if (clipRect.contains(x, y)) {

			// lock serialises the release and the new grab of pixmap.
			synchronized (lock) {

				if ((captured == false) || rectChanged) {
					releasePixmap();

					// Same fractions of the preview size that normalize computes.
					Rectangle rect = new Rectangle(clipRect);
					rect.x = clipRect.getX() / pictureNode.getWidth();
					rect.y = clipRect.getY() / pictureNode.getHeight();
					rect.width = clipRect.getWidth() / pictureNode.getWidth();
					rect.height = clipRect.getHeight() / pictureNode.getHeight();
					rectChanged = false;
					this.cancelOtherTouchFocus(null);
					pixmap = pictureNode.getPixmap(false, rect);
					colorCopy.set(color);// store the "ORI COLOR" inside
					releasePixmapIf(false);

					this.captured = true;
				}
			}

			// A touch inside the rectangle is claimed even when no new grab happens.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onTouchDragged(UIView arg0, UIInputEvent arg1) {
	}

	@Override
	public void onTouchUp(UIView arg0, UIInputEvent arg1) {
	}

	public void setButtonFlashPosition(float x, float y) {
		flashButton.setPosition(x, y);
	}

	public void setButtonStartPosition(float x, float y) {
		startButton.setPosition(x, y);
	}

	public void setButtonStopPosition(float x, float y) {
		stopButton.setPosition(x, y);
	}

	public void setButtonTakePosition(float x, float y) {
		takeButton.setPosition(x, y);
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
		// Unlike the four-float overload, which writes into the existing rectangle, this keeps r
		// itself. Later changes the caller makes to r reach hit-testing, but they reach the
		// preview clip only when this is called again.
		clipRect = r;
		pictureNode.setClippingToBounds(true);
		pictureNode.setClippingRect(this.clipRect.x, this.clipRect.y,
				this.clipRect.width, this.clipRect.height);
	}

	public void setIsChangeRect(boolean isChange) {
		// Forces the next touch inside the clip area to grab the pixmap again; that grab clears
		// the flag.
		this.rectChanged = isChange;
	}
}
