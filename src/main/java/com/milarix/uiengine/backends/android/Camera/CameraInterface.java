/*
 * Wraps a single android.hardware.Camera behind a process-wide singleton that holds the open
 * device, a cached Camera.Parameters copy and a previewing flag. The usual order is getInstance,
 * then doOpenCamera, which picks preview and picture sizes and orientation into params without
 * applying them. Then doStartPreview with a holder or texture binds the surface and calls
 * applyParameters to push params and start the preview. Flash, size and focus calls act on the
 * live device in between, and doStopCamera releases it and resets state so doOpenCamera can run
 * again. Many getters re-read params from the device as a side effect.
 */
package com.milarix.uiengine.backends.android.Camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.backends.android.Camera.util.CamParaUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机接口控制类
 */ 
public class CameraInterface { 
    /**
     * Null whenever no device is held; every public method checks it before touching the hardware.
     */
    private Camera camera; 
    /**
     * Cached parameters: null until doOpenCamera succeeds, then refreshed by most getters and
     * setters, so getParams returns whatever was read last.
     */
    private Camera.Parameters params; 
    
    /**
     * Set only by startCamera and cleared by stopCamera or a failed setPreviewSize; focusOnTouch
     * and doTakePicture need it true.
     */
    private boolean previewing = false; 
    /**
     * Reports the outcome of doOpenCamera: error code 1 means Camera.open gave no device, 2 means
     * a camera was already held and has now been released.
     */
    public interface CamOpenOverCallback {  
        public void cameraHasOpened(); 
        public void cameraOpenFailed(int errorCode); 
    }  
    private static CameraInterface instance; 
    // 相机的回调函数 
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {   
        @Override  
        public void onAutoFocus(boolean success, Camera camera) {   
            // Only logs, so the focus result requested by focusOnTouch is not acted on.
            Log.e("CameraInterface", "onAutoFocus()");
        }
    };
    
    private CameraInterface() {  
        
    } 
    
    /**
     * 将value限制在width和height之间
     */
    private int clampToRange(int value, int width, int height) {
    	// Bounds are inclusive; with bounds -1000 and 500, a value of 700 gives 500 and -1200
    	// gives -1000.
    	int x = value;
    	if (x > height) {
    		x = height;
    	} else if (x < width) {
        	x = width;
        }
        
        return x;
    }
    private Rect calculateFocusRect(float x, float y, int cameraSize) {
    	// Maps a window coordinate onto the camera's -1000..1000 area space using the libGDX
    	// window size, e.g. x 360 on a 720-wide window gives 360/720*2000-1000 = 0.
    	int focusTouchY = Float.valueOf(y / Gdx.graphics.getHeight() * 2000 - 1000).intValue();
    	int focusTouchX = Float.valueOf(x / Gdx.graphics.getWidth() * 2000 - 1000).intValue();
    	// Clamped to [-1000, 1000 - cameraSize], so with cameraSize 500 a value of -1000 stays -1000
    	// and the rect is (-1000, -1000, -500, -500).
    	focusTouchY = clampToRange(focusTouchY, -1000, 1000 - cameraSize);
    	focusTouchX = clampToRange(focusTouchX, -1000, 1000 - cameraSize);

         return new Rect(focusTouchX, focusTouchY, focusTouchX + cameraSize, focusTouchY + cameraSize);
    }

    private void applyParameters() {
    	if (camera != null) {
    		// Pushes the staged parameters, then starts the preview.
    		camera.setParameters(params);
    		startCamera();
    		// Re-read after starting so the cache and the logged sizes reflect what the device
    		// accepted.
    		params = camera.getParameters();
    		Log.i("CameraInterface", "PreviewSize--Width = " + params.getPreviewSize().width + "," + "Height = " + params.getPreviewSize().height);    
    		Log.i("CameraInterface", "PictureSize--Width = " + params.getPictureSize().width + "," + "Height = " + params.getPictureSize().height);
    	}
    }

    private void configureCamera(int screenWidth, int screenHeight) {
    	if (camera != null) {
    		// Only stages values in params; nothing reaches the device until applyParameters runs
    		// from doStartPreview.
    		params = camera.getParameters();   
    		//设置预览照片的大小 
    		Point previewPoint = CamParaUtil.getInstance().findBestPreviewResolution(params, screenWidth, screenHeight);
    		params.setPreviewSize(previewPoint.x, previewPoint.y);
    		//设置拍照图片的大小 
    		Point pictureSizePoint = CamParaUtil.getInstance().findBestPictureResolution(params, screenWidth, screenHeight);
    		params.setPictureSize(pictureSizePoint.x, pictureSizePoint.y);
    		// setRotation marks captured JPEGs as rotated 90 degrees, and setDisplayOrientation
    		// rotates the on-screen preview the same way.
    		params.setRotation(90);
    		camera.setDisplayOrientation(90);
    		// Continuous video focus is chosen only if the device lists it; otherwise the device's
    		// current focus mode stays.
    		if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
    	}
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static CameraInterface getInstance(){   
        if (instance == null) {   
            instance = new CameraInterface();   
        }   
        return instance;   
    }  
    
    public void doCancelAutoFoucs() { 
    	if (camera != null) {
    		camera.cancelAutoFocus(); 
    	}
    } 
    
    public void doOpenCamera(CamOpenOverCallback callback, int screenWidth, int screenHeight) {   
        Log.i("CameraInterface", "Camera open....");  
        if (camera == null) {
	        // Camera.open opens the first back-facing camera and returns null when the device has
	        // none.
	        camera = Camera.open();
	        if (camera != null) {
	        	configureCamera(screenWidth, screenHeight);
		        Log.i("CameraInterface", "Camera open over....");
		        if (callback != null) {
		        	callback.cameraHasOpened();
		        }
	        } else {
	        	Log.i("CameraInterface", "We didn't find any camera on device. Consequentlly we can see nothing from camera");  
	        	if (callback != null) {
	        		callback.cameraOpenFailed(1);
	        	}
	        }
        } else {
        	// Reached when a camera is already held: it is released and failure code 2 is
        	// reported, so a second call is needed to open it again.
        	Log.i("CameraInterface", "Camera null in doOpenCamera!!!");  
            doStopCamera();
            if (callback != null) {
            	callback.cameraOpenFailed(2);
            }
        }
    } 

    public boolean isPreviewing() {
		return previewing;
	}

    // 创建预览 
    public void doStartPreview(SurfaceHolder holder) { 
        Log.i("CameraInterface", "doStartPreview...");  
        // A call while previewing only stops the preview and does not rebind the surface; the next
        // call performs the start.
        if(previewing) {
            stopCamera(); 
        } else if(camera != null) { 
            try { 
                camera.setPreviewDisplay(holder);
            } catch (IOException e) { 
                e.printStackTrace(); 
                // The camera is released on failure, so the applyParameters call below finds no
                // camera and does nothing.
                doStopCamera();
            } 
            applyParameters();
        }
    }     
    public void doStartPreview(SurfaceTexture st) { 
        Log.i("CameraInterface", "doStartPreview...");  
        if(previewing) {
            stopCamera(); 
        } else if(camera != null) { 
            try { 
            	camera.setPreviewTexture(st);
            	// Binds the texture, stops any running preview and resets orientation before
            	// binding again; applyParameters then restarts the preview.
            	camera.stopPreview();
            	camera.setDisplayOrientation(90);
            	camera.setPreviewTexture(st);
            } catch (IOException e) { 
                e.printStackTrace(); 
                doStopCamera();
            } 
            applyParameters();
        }
    } 
    
    // 停止预览，释放Camera 
    public void doStopCamera(){
        if(camera != null){
        	// The frame callback is cleared before stopping and releasing; with no camera held the
        	// call does nothing.
        	camera.setPreviewCallback(null);
            stopCamera();
            camera.release();
            camera = null;
        }
    }
    // 拍照瞬间调用 
    public void doTakePicture(Camera.ShutterCallback shutterCallback, final Camera.PictureCallback rawCallback,final Camera.PictureCallback jpegCallback){
    	// Pictures are taken only from a running preview; a RuntimeException from the driver
    	// releases the camera.
    	if (previewing && camera != null){    
    		try {    
    			camera.takePicture(shutterCallback, rawCallback, jpegCallback);    
    		}catch (RuntimeException e){
    			doStopCamera();    
    			e.printStackTrace();     
    		}       
    	} 
    }

	public void startCamera() {
		if (camera != null) {
			camera.startPreview();
			previewing = true;
		}
	}
	public void stopCamera() {
        if(camera != null){
            camera.stopPreview();
            previewing = false;
        }
    }

	public void flashOn() {
        if(camera != null){
            Gdx.app.log("TAG", "flashOn");
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            camera.setParameters(params);
        }
    }

	public void flashOff() {
        if(camera != null){
            Gdx.app.log("TAG", "flashOff");
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        }
    }
	
	/**
	 * Returns 0 when no camera is open, whereas getPictureSize and the preview getters return
	 * null.
	 */
	public int getPictureHeight() {
		if (camera != null) {
			params = camera.getParameters();
			return params.getPictureSize().height;
		} else {
			return 0;
		}
	}
	
	public int getPictureWidth() {
		if (camera != null) {
			params = camera.getParameters();
			return params.getPictureSize().width;
		} else {
			return 0;
		}
	}
	
	public android.hardware.Camera.Size getPictureSize() {
		if (camera != null) {
			params = camera.getParameters();
			return params.getPictureSize();
		} else {
			return null;
		}
	}
	public void focusOnTouch(float x, float y, int cameraSize) {
		if (camera != null && previewing) {
			// Any running autofocus is cancelled before the areas change.
			camera.cancelAutoFocus();
			Rect focusRect = calculateFocusRect(x, y, cameraSize);

			// The metering area is the same square as the focus area, and each gets weight 100.
			Rect meteringRect = calculateFocusRect(x, y, cameraSize);

			// Uses a fresh local Parameters copy, so the cached params field is not updated here.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			focusAreas.add(new Camera.Area(focusRect, 100));
			List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
			meteringAreas.add(new Camera.Area(meteringRect, 100));
			parameters.setFocusAreas(focusAreas);
			parameters.setMeteringAreas(meteringAreas);
			camera.setParameters(parameters);
			// Triggers a one-shot focus on the new area in FOCUS_MODE_AUTO.
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Restarts the preview. A failure is logged and swallowed, which may leave the preview stopped
	 * with previewing reading false.
	 */
	public void setPreviewSize(int w, int h) {
		if (camera != null) {
			Gdx.app.log("TAG", "setPreviewSize (w,h)=(" + w + "," + h + ")");
			try {
				// Android requires the preview to be stopped before its size changes.
				camera.stopPreview();
				params = camera.getParameters();
				params.setPreviewSize(w, h);
				camera.setParameters(params);
				// Restarts the device preview but does not touch previewing, which keeps its
				// earlier value.
				camera.startPreview();
			} catch (Exception ex) {
				Gdx.app.log("TAG", "setPreviewSize failed");
				previewing = false;
				params = camera.getParameters();
			}
		}
	}

	public void setPictureSize(int w, int h) {
		if (camera != null) {
			Gdx.app.log("TAG", "setPictureSize (w,h)=(" + w + "," + h + ")");
			params = camera.getParameters();
			params.setPictureSize(w, h);
			// Unlike setPreviewSize, the preview is not stopped around this change.
			camera.setParameters(params);
		}
	}
	/**
	 * Returns the cached copy without re-reading the device; null before the first successful
	 * open.
	 */
	public Camera.Parameters getParams() {
		return params;
	}
	public Camera getCamera() {
		return this.camera;
	}
	public List<Camera.Size> getSupportedPreviewSizes() {
		if (camera != null) {
			params = camera.getParameters();
			return params.getSupportedPreviewSizes();
		} else {
			return null;
		}
	}
	
	
	public Camera.Size getPreviewSize() {
		if (camera != null) {
			params = camera.getParameters();
			return params.getPreviewSize();
		} else {
			return null;
		}
	}
}
