/*
 * Adds still capture to the camera preview node. doTakePicture passes three camera callbacks to
 * the CameraInterface singleton, and each callback forwards to an overridable hook that is empty
 * here.
 */
package com.milarix.uiengine.backends.android.Camera;

import android.hardware.Camera;

public class UICameraTakePictureNode extends UICameraPreviewNode {

	/**
	 * 拍摄的回调方法
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			onPictureShutter();
		}
	};

	/** 拍摄的未压缩原数据的回调 */
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			onRawPictureTaken(data, camera);
		}
	};

	/** 对jpeg图像数据的回调 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			onJpegPictureTaken(data, camera);
		}
	};

	public UICameraTakePictureNode(int width, int height, CameraInterface.CamOpenOverCallback camOpenOverCallback) {
		super(width, height, camOpenOverCallback);
	}

	/**
	 * Writes the inherited isHold flag only when the new value differs.
	 */
	public void doHoldPicture(boolean hold) {
		if (isHold != hold) {
			isHold = hold;
		}
	}

	/**
	 * The callbacks are handed over in shutter, raw, JPEG order, the same order as the parameters
	 * of Android's Camera.takePicture.
	 */
	public void doTakePicture() {
		CameraInterface.getInstance().doTakePicture(shutterCallback,
				rawCallback, jpegCallback);
	}
	
	public void onPictureShutter() {

		// 按下快门,可以播放一段声音，或者其他
	}
	
	public void onRawPictureTaken(byte[] data, Camera camera) {
		// 获得未压缩之前的byte数组

	}
	
	public void onJpegPictureTaken(byte[] data, Camera camera) {
		// 获得图像的数据，拿他生成bitmap进行保存都可以。或者非ui线程交给opengl来处理～
	}
}
