/*
 * Draws a camera texture through the preview shader and passes a UV transform matrix as uniform
 * u_UVMatrix on every draw, so the SurfaceTexture frame transform is applied. Its pixels can be
 * read back by rendering the sprite into a temporary render texture and converting the result to a
 * Pixmap or Android Bitmap.
 */
package com.milarix.uiengine.backends.android.Camera;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.milarix.uiengine.graphics.UIBitmapUtils;
import com.milarix.uiengine.graphics.UIDummyTexture;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.shaders.UICameraPreviewShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UICameraPreviewSprite extends UISprite {
    private Matrix4 uvTransformMatrix = new Matrix4(); 	// render 使用
    private UIDummyTexture dummyTexture;
    
    public UICameraPreviewSprite(UIDummyTexture texture) {
        super(texture);
        this.setFlipY(true);
        this.dummyTexture = texture;	
        setShaderProgram(UIShaderUtil.getShaderProgram(new UICameraPreviewShader()));
    }
    public Bitmap getBitmap(boolean reverseFlip) {
    	Pixmap pixmap = getPixmap(reverseFlip);
    	Bitmap bitMap = UIBitmapUtils.pixmap2Bitmap(pixmap,true);
    	
    	return bitMap;
    }
    
    public Bitmap getBitmap(boolean reverseFlip, Rectangle textureRegion) {
    	Pixmap pixmap = getPixmap(reverseFlip, textureRegion);
    	Bitmap bitMap = UIBitmapUtils.pixmap2Bitmap(pixmap,true);
    	
    	return bitMap;
    }
    
    public UIDummyTexture getDummyTexture() {
    	return dummyTexture;
    }
    
    public Pixmap getPixmap(boolean reverseFlip) {
    	return getPixmap(reverseFlip, new Rectangle(0, 0, 1f, 1f));
    }
    
    public Pixmap getPixmap(boolean reverseFlip, Rectangle textureRegion) {
    	UIRenderTexture renderTexture = new UIRenderTexture(this);
		Pixmap pixmap = renderTexture.newPixmap(reverseFlip, textureRegion);
    	
    	// Disposed right after reading, so each call builds and frees its own render texture.
    	renderTexture.dispose();
    	
    	return pixmap;
    }
    public Matrix4 getmUVTransformMatrix() {
		return uvTransformMatrix;
	}
    @Override
	public void onRender(UISpriteBatch spritebatch) {
		super.onRender(spritebatch);
	}
    @Override
	protected void setupCustomMatrices() {
    	super.setupCustomMatrices();
    	// Uploaded on each draw, so the latest updateUVTransformMatrix value takes effect on the
    	// next render.
    	mShaderProgram.setUniformMatrix("u_UVMatrix", uvTransformMatrix);
	}

    public void updateUVTransformMatrix(Matrix4 transformMatrix) {
    	// Copies the values rather than keeping the caller's matrix, so later changes to the
    	// argument do not affect this sprite.
    	uvTransformMatrix.set(transformMatrix);
    }
    
    public void updateUVTransformMatrix(float[] val) {
    	uvTransformMatrix.set(val);
    }

}
