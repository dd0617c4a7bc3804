/*
 * Folds a page along its vertical centre line in 3D. onTransition fades the page and attaches
 * leftGrid for negative time or rightGrid otherwise. FoldOutMove then bends one half of that
 * grid's vertices about the centre by an angle set by the time. Each grid draws the page image
 * from its frame buffer, then the background limited to half its texture width through
 * UIFoldOutShader. The background is loaded in the constructor, and onDeinitTransition disposes it
 * and releases both lazily created grids.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.grid.UIGrid3D;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShader;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.widgets.common.UICellProtocol;

public class UIBarrelFoldOut3D extends UIBarrel {
	private FoldOutGrid leftGrid;
	private FoldOutGrid rightGrid;
	private final int gridNumX = 2;
	private final int gridNumY = 1;
	private Texture backgroundTexture;
	
	public UIBarrelFoldOut3D() {
		super();
		backgroundTexture = new Texture(Gdx.files.internal("lqengineres/pic/foldeffect_bg.png"));
	}
	
	/**
	 * Starts from the original vertices each call, so the fold depends only on time. Indices run
	 * from 0 to each cell count inclusive, and x is measured from half the width so the fold line
	 * sits at 0.
	 */
	public void FoldOutMove(UINode target,float time){		
		Vector3 pointPosition = new Vector3();
		float turnLine = target.getWidth() / 2;
		UIGrid3D grid3d = (UIGrid3D)target.getGrid();
		for(int i = 0;i <= target.getGrid().getGridNumX();i++){
			for(int j = 0;j<= target.getGrid().getGridNumY();j++){
				grid3d.getOriginalVertex(i, j, pointPosition);
				pointPosition.x = pointPosition.x - turnLine;
				// Negative time turns the right half by -time times pi: at -0.5, x 100 becomes x
				// 0, z 100; at -1 it lands near x -100, z 0.
				if(time<0) {
					if(pointPosition.x>0){
						float offsetX = (float)(pointPosition.x*Math.cos((float)(-time*Math.PI)));
						float offsetZ = (float)(pointPosition.x*Math.sin((float)(-time*Math.PI)));
						pointPosition.x =offsetX;
						pointPosition.z =offsetZ;
					}
				}else{
					// Other times turn the left half by (1 - time) times pi: at 0 it stays flat;
					// at 0.5, x -100 becomes x 0, z 100; at 1 it lands near x 100, z 0.
					if(pointPosition.x<0){
						float offsetX = (float)((-pointPosition.x)*Math.cos((float)((1-time)*Math.PI)));
						float offsetZ = (float)((-pointPosition.x)*Math.sin((float)((1-time)*Math.PI)));
						pointPosition.x = offsetX;
						pointPosition.z = offsetZ;
					}
				}
				pointPosition.x += turnLine;
				grid3d.setVertex(i, j, pointPosition);
			}
		}
	}

	@Override
	public void onDeinitTransition() {
		super.onDeinitTransition();
		
		if (backgroundTexture != null) {
			backgroundTexture.dispose();
			backgroundTexture = null;
		}
		
		if (leftGrid != null) {
			leftGrid.release();
			leftGrid = null;
		}
		
		if (rightGrid != null) {
			rightGrid.release();
			rightGrid = null;
		}
	}

	@Override
	public void onInitTransition(boolean vertical, float pageWidth, float pageHeight, float offsetX, int pageNum,
			float rotate, UICellProtocol pageControl) {
		super.onInitTransition(vertical, pageWidth, pageHeight, offsetX, pageNum, rotate, pageControl);
		
	}

	@Override
	public void onTransition(UIBarrelProperty property) {
		super.onTransition(property);
		
		float time = property.mTime;
		UINode realChild = property.mTarget;
		float delta = Math.abs(time);
		// Only times strictly beyond ±1 are hidden; exactly ±1 is still drawn.
		if((isShowAllPage() && (time < -1.0f || time > 1.0f))) {
			realChild.setVisible(false);
			return;
		}

		realChild.setOpacity(1 - delta);

		// Both grids are built from the first page seen and retained; other pages take them over
		// below.
		if(null == leftGrid) {
			leftGrid = new FoldOutGrid(realChild, gridNumX, gridNumY);
			leftGrid.retain();
		}
		
		if(null == rightGrid) {
			rightGrid = new FoldOutGrid(realChild, gridNumX, gridNumY);
			rightGrid.retain();
		}
		
		float alpha;
		float lineAlpha;
		// alpha rises from 0 to 1 over the first half and falls back over the second, so delta
		// 0.25 and 0.75 both give 0.5. The front alpha stays 1 until the midpoint and then follows
		// alpha.
		if (delta > 0.5f) {
			float labDelta = delta - 0.5f;
			alpha = 1- labDelta / 0.5f;
			realChild.setZOrder(0);
			lineAlpha = alpha;
		} else {
			alpha = delta / 0.5f;
			realChild.setZOrder(1);
			lineAlpha = 1.0f;
		}
		// Background strength peaks at 0.5: alpha 1 gives sin(pi/2) * 0.5 = 0.5, alpha 0.5 about
		// 0.354.
		float lineDelta = (float)Math.sin(alpha*Math.PI/2)*0.5f;
		if(time < 0) {
			// A grid moves only when the page lacks it: it is detached from its previous page,
			// then attached here with its background half and activated.
			if(realChild.getGrid() != leftGrid) {
				if(leftGrid.getTarget() != null) {
					leftGrid.getTarget().setGrid(null);
				}
				realChild.setGrid(leftGrid);
				leftGrid.setTarget(realChild);
				// Left grid keeps background texture x 0.5 to 1; the right grid keeps 0 to 0.5.
				leftGrid.setPartRange(0.5f, 1.0f);
				realChild.getGrid().setActive(true);
			}
			leftGrid.setAlphas(lineAlpha, lineDelta);
		} else {
			if(realChild.getGrid() != rightGrid) {
				if(rightGrid.getTarget() != null) {
					rightGrid.getTarget().setGrid(null);
				}
				realChild.setGrid(rightGrid);
				rightGrid.setTarget(realChild);
				rightGrid.setPartRange(0.0f, 0.5f);
				realChild.getGrid().setActive(true);
			}
			rightGrid.setAlphas(lineAlpha, lineDelta);
		}
		
		FoldOutMove(realChild,time);
	}
	
	/**
	 * Grid serving one page at a time, holding its own shader, the texture x range for the
	 * background pass and the two pass alphas.
	 */
	private class FoldOutGrid extends UIGrid3D {
		private float partXMin;
		private float partXMax;
		private UINode targetNode;
		private ShaderProgram shader;
		private float frontAlpha = 1;
		private float backAlpha = 1;
		private float savedOpacity = 1;
		
		public FoldOutGrid(UINode target, int x, int y) {
			super(target, x, y);
			targetNode = target;
			shader = UIShaderUtil.getShaderProgram(new UIFoldOutShader());
		}
		
		private void setPassColor(float R, float G, float B, float A) {
			// Colour is premultiplied by A to suit the ONE, ONE_MINUS_SRC_ALPHA blend set in
			// drawPart.
			shader.setUniformf("u_passColor", R*A, G*A, B*A, A);
		}
		
		/**
		 * Draws the mesh once with the stage camera's combined matrix times the current modelview;
		 * enablePart 0 draws the whole texture, other values keep only texture x within start to
		 * end.
		 */
		private void drawPart(Texture texture, int enablePart, float start, float end, float alpha) {
			texture.bind();
			
			Matrix4 localProjTrans = UIStage.getInstance().getCamera().combined;
			Matrix4 localModelTrans = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
			sCombinedMatrix.set(localProjTrans).mul(localModelTrans);
			
			// Culling and blending are enabled only if they were off and disabled again
			// afterwards, keeping the caller's on or off state for them.
			boolean cullWasEnabled = Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
			if(!cullWasEnabled) {
				Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
			}
			
			boolean blendEnabled = Gdx.gl20.glIsEnabled(GL20.GL_BLEND);
			if(!blendEnabled) {
				Gdx.gl20.glEnable(GL20.GL_BLEND);
			}
			Gdx.gl20.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			
			shader.begin();
			shader.setUniformMatrix("u_projTrans", sCombinedMatrix);
			shader.setUniformi("u_enablePartRender", enablePart);
			shader.setUniformf("u_RenderPartXmin", start);
			shader.setUniformf("u_RenderPartXmax", end);
			
			mMesh.setVertices(mTransformedVertices);
			setPassColor(1, 1, 1, alpha);
			mMesh.render(shader, GL20.GL_TRIANGLES);
			
			if(!blendEnabled) {
				Gdx.gl20.glDisable(GL20.GL_BLEND);
			}
			
			if(!cullWasEnabled) {
				Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
			}
			
			shader.end();
		}
		
		public UINode getTarget() {
			return targetNode;
		}
		
		public void setPartRange(float start, float end) {
			partXMin = start;
			partXMax = end;
		}
		
		public void setTarget(UINode target) {
			targetNode = target;
			if(null != target) {
				// The page taking this grid has grid-only rendering switched off; afterRender
				// switches it back on.
				target.setOnlyGridRender(false);
			}
		}
		
		@Override
		public void afterRender(UINode target) {
			super.afterRender(target);
			
			if(null != targetNode) { 
				targetNode.setOnlyGridRender(true);
				// Restores the opacity saved in beforeRender, skipping the call when it was 1.
				if(1.0f != savedOpacity) {
					targetNode.setOpacity(savedOpacity);
				}
				
			}
		}

		public void setAlphas(float alpha, float alpha2) {
			frontAlpha = alpha;
			backAlpha = alpha2;
		}

		@Override
		public void beforeRender(UINode target) {
			if(null != targetNode) {
				// Opacity is forced to 1 while the base beforeRender runs; the real value is kept
				// for afterRender.
				savedOpacity = targetNode.getOpacity();
				targetNode.setOpacity(1.0f);
			} else {
				savedOpacity = 1.0f;
			}
			super.beforeRender(target);
		}
		
		@Override
		public void render() {
			// Page image first at the front alpha, then the background half over it at the back
			// alpha.
			drawPart(mFrameBuffer.getColorBufferTexture(), 0, partXMin, partXMax, frontAlpha);
			drawPart(backgroundTexture, 1, partXMin, partXMax, backAlpha);
		}
	}
	
	
/**
 * The vertex stage applies u_projTrans and passes texture coordinates; the fragment stage tints
 * the sample by u_passColor and, when u_enablePartRender is not 0, discards fragments outside the
 * x range.
 */
public final class UIFoldOutShader implements UIShader {
		
		/**
		 * shader that transform vertex, and map uv.
		 */
		public static final String VERTEX_SHADER =
				"attribute vec4 a_position;\n"
						+ "attribute vec2 a_texCoord0;\n"
						
						+ "uniform mat4 u_projTrans;\n"
						
						+ "varying vec2 v_texCoords;\n"
						
						+ "\n"
						+ "void main()\n"
						+ "{\n"
						+ "   v_texCoords = a_texCoord0;\n"
						+ "   gl_Position =  u_projTrans * a_position;\n"
						+ "}\n";
		
		/**
		 * fragment shader for rendering a part.
		 */
		public static final String FRAGMENT_SHADER =
				"#ifdef GL_ES\n"
						+ "#define LOWP lowp\n"
						+ "precision mediump float;\n"
						+ "#else\n"
						+ "#define LOWP \n"
						+ "#endif\n"
						
						+ "varying vec2 v_texCoords;\n"
						+ "uniform sampler2D u_texture;\n"
						+ "uniform int u_enablePartRender;\n"
						+ "uniform float u_RenderPartXmin;\n"
						+ "uniform float u_RenderPartXmax;\n"
						+ "uniform vec4 u_passColor;\n"
						+ "void main()\n"
						+ "{\n"
						+ "  if(0 == u_enablePartRender){\n"
						+ "     gl_FragColor = u_passColor * texture2D(u_texture, v_texCoords);\n"
						+ "     \n"
						+ "  }else{\n"
						+ "     if((v_texCoords.x >= u_RenderPartXmin)&&(v_texCoords.x <= u_RenderPartXmax)){\n"
						+ "         gl_FragColor = u_passColor * texture2D(u_texture, v_texCoords);\n"
						+ "     }else{\n"
						+ "         discard;\n"
						+ "     }\n"
						+ "  }\n"
						+ "}";
		
		/**
		 * Compiles a new program on each call and throws UIRuntimeException with the compile log
		 * on failure.
		 */
		@Override
		public ShaderProgram getShader() {
			ShaderProgram shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
			if(!shader.isCompiled()) {
				throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
			}
			return shader;
		}
	}
}
