/*
 * Shows the live camera preview as a sprite. A static helper opens the camera before the
 * superclass constructor runs and creates an external OES texture sized to the preview. The
 * constructor binds a SurfaceTexture to that texture and starts the preview into it. Each new
 * frame requests a libGDX render, and onRender latches the frame and forwards the SurfaceTexture
 * transform to this sprite and to registered listener sprites. onPause releases the camera,
 * onResume reopens it and restarts the preview, and dispose frees camera, SurfaceTexture and
 * texture.
 */
package com.milarix.uiengine.backends.android.Camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.graphics.UIDummyTexture;
import com.milarix.uiengine.graphics.UISpriteBatch;

import java.util.ArrayList;

/**
 * 用于显示相机预览的sprite
 */ 
public class UICameraPreviewNode extends UICameraPreviewSprite implements SurfaceTexture.OnFrameAvailableListener{
	
	private SurfaceTexture surfaceTexture;
	/**
	 * Static because the factory that fills them runs before any instance exists.
	 */
	private static int previewWidth = 0;
	private static int previewHeight = 0;
	private int textureHandle = -1;
	private boolean textureSet = false;
	/**
	 * Placeholder until the constructor stores the real screen size, which onResume reuses to
	 * reopen the camera.
	 */
	private int windowWidth = 720;
	private int windowHeight = 1280;
	
	private ArrayList<UICameraPreviewSprite> uvListeners = new ArrayList<UICameraPreviewSprite>();
	/** 若为true则不更新预览纹理 */
	protected boolean  isHold = false;
	private static UIDummyTexture createCameraTexture(int screenWidth, int screenHeight, CameraInterface.CamOpenOverCallback camOverCb) {
		CameraInterface.getInstance().doOpenCamera(camOverCb, screenWidth, screenHeight); 
		
		// 获取预览大小 
		try{
		    // If opening failed, getParams is null and the NullPointerException is caught, leaving
		    // the sizes at their previous values (0 on first use).
		    previewWidth = CameraInterface.getInstance().getParams().getPreviewSize().width; 
		    previewHeight = CameraInterface.getInstance().getParams().getPreviewSize().height;
		} catch(NullPointerException e){
		    e.printStackTrace();
		}
        
        // An external OES target is what a SurfaceTexture writes camera frames into.
        UIDummyTexture dummyTex = new UIDummyTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, previewWidth, previewHeight);

        return dummyTex;
    }    

	public UICameraPreviewNode(int screenWidth, int screenHeight, CameraInterface.CamOpenOverCallback camOverCb) {
		super(createCameraTexture(screenWidth, screenHeight, camOverCb));
		windowWidth = screenWidth;
		windowHeight = screenHeight;
		
		textureHandle = mTexture.getTextureObjectHandle();
            // The SurfaceTexture uses this EGL texture.
        	// 绑定texture to SurfaceTexture
            surfaceTexture = new SurfaceTexture(textureHandle);
        
        surfaceTexture.setOnFrameAvailableListener(this);  
        initCamera(CameraInterface.getInstance());
        // Starts only if no preview runs, since a call while previewing would stop it instead.
        if(!CameraInterface.getInstance().isPreviewing()){
       	 	// 绑定 surfaceTexture to camera
       		CameraInterface.getInstance().doStartPreview(surfaceTexture);
        }
	}
	
	public void addUVTransformMatrixListener(UICameraPreviewSprite listener) {
		if (uvListeners.contains(listener) == false) {
			uvListeners.add(listener);
		}
	}
	
	@Override
	public void dispose() {
		CameraInterface.getInstance().doStopCamera();
		
		if (null != surfaceTexture) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
		if (null != mTexture) {
			mTexture.dispose();
			mTexture = null;
		}
		
		super.dispose();
	}
	
    public void focusOnTouch(float x, float y) {
        focusOnTouch(x, y, 500);
    }
	
	/**
	 * 根据touchX和touchY来对焦
	 * @param touchX
	 * @param touchY
	 */
	public void focusOnTouch(float touchX, float touchY, int focusArea) {
		try {
			int previewWidth = CameraInterface.getInstance().getParams().getPreviewSize().width;
			int previewHeight = CameraInterface.getInstance().getParams().getPreviewSize().height;
			// Swaps axes for the 90-degree preview rotation: with preview 1280x720, node 720x1280
			// and touch (360, 640), relocateX is 1279 - 639 = 640 and relocateY is 359, which
			// CameraInterface then scales against the window size.
			int relocateX = previewWidth - 1 - (int)(1.f * touchY * (previewWidth - 1) / getHeight());
			int relocateY = (int)(1.f * touchX * (previewHeight - 1) / getWidth()); 
			CameraInterface.getInstance().focusOnTouch(relocateX, relocateY, focusArea);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public int getWindowHeight() {
		return windowHeight;
	}
	
	public int getWindowWidth() {
		return windowWidth;
	}
	
	public void initCamera(CameraInterface ci) {

	}
    @Override 
    public void onFrameAvailable(SurfaceTexture st){
    	// Lets rendering be driven by camera frames rather than a fixed loop.
    	Gdx.graphics.requestRendering();
    }
	@Override
	public void onPause() {
		super.onPause();
		// The camera is released only if a preview was running.
		if(CameraInterface.getInstance().isPreviewing()){
			CameraInterface.getInstance().doStopCamera();
		}
	}
	@Override
	public void onRender(UISpriteBatch batch) {
		if(CameraInterface.getInstance().isPreviewing()){
			if (!isHold) {
				// updateTexImage latches the newest camera frame; while isHold is true the last
				// frame stays on screen.
				surfaceTexture.updateTexImage();
			}
			
	    		// The same array goes to every listener, and each copies it into its own matrix.
	    		float[] mTransformMatrix = new float[16];
	    	    surfaceTexture.getTransformMatrix(mTransformMatrix);
	    	    this.updateUVTransformMatrix(mTransformMatrix);
	    	    
	    	    for (UICameraPreviewSprite sprite : this.uvListeners) {
	    	    	sprite.updateUVTransformMatrix(mTransformMatrix);
	    	    }
			super.onRender(batch);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		if (CameraInterface.getInstance().getCamera() == null) {
			// Reopened without a callback, so a failure here is only logged.
			CameraInterface.getInstance().doOpenCamera(null, getWindowWidth(), getWindowHeight());
		}
		
		if (!CameraInterface.getInstance().isPreviewing()) {
			CameraInterface.getInstance().doStartPreview(surfaceTexture); 
		}
	}
	public void removeUVTransformMatrixListener(UICameraPreviewSprite listener) {
		if (uvListeners.contains(listener) == true) {
			uvListeners.remove(listener);
		}
	}
	@Override
	public void setTexture(Texture texture) {
		// Only the first texture reaches the superclass; later calls are ignored, so the texture
		// set first stays bound.
		if(textureSet == false){
			super.setTexture(texture);
			textureSet = true;
		}
	}
	
	@Override
	public void setTexture(Texture texture, int u, int v, int u2, int v2) {
		super.setTexture(texture, u, v, u2, v2); 
	}
	
	@Override
	public void setTextureRegion(TextureRegion textureRegion) {
		// 此处做空操作，不使用外界给的geo 
	}
	
	@Override
	public void setTextureRegion(TextureRegion textureRegion, int u,
			int v, int u2, int v2) {
		// 此处做空操作，不使用外界给的geo 
	}
}
