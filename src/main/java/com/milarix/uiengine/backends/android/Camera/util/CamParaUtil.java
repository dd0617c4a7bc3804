package com.milarix.uiengine.backends.android.Camera.util;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Picks the camera's preview and picture sizes for a screen.
 */
public class CamParaUtil {
	private static CamParaUtil instance;

	private CamParaUtil() {
	}

	public static synchronized CamParaUtil getInstance() {
		if (instance == null) {
			instance = new CamParaUtil();
		}
		return instance;
	}

	/**
	 * The supported preview size closest in shape to the screen, the larger one on a tie.
	 */
	public Point findBestPreviewResolution(Camera.Parameters params, int screenWidth, int screenHeight) {
		return findBest(params.getSupportedPreviewSizes(), params.getPreviewSize(), screenWidth, screenHeight);
	}

	/**
	 * The supported picture size closest in shape to the screen, the larger one on a tie.
	 */
	public Point findBestPictureResolution(Camera.Parameters params, int screenWidth, int screenHeight) {
		return findBest(params.getSupportedPictureSizes(), params.getPictureSize(), screenWidth, screenHeight);
	}

	/**
	 * The camera is turned 90 degrees on the portrait screen, so a size's width is compared with
	 * the screen's height.
	 */
	private static Point findBest(List<Camera.Size> sizes, Camera.Size current, int screenWidth, int screenHeight) {
		if (sizes == null || sizes.isEmpty()) {
			return new Point(current.width, current.height);
		}
		float screenRatio = (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
			if (best == null || diff < bestDiff
					|| (diff == bestDiff && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return new Point(best.width, best.height);
	}
}
