/*
 * Draws its children into an offscreen frame buffer and shows that image through a mesh whose
 * vertices come from a UIRippleModel, so touches ripple the picture. beforeRender flushes the
 * stage batch, steps the simulation, saves and resets both matrix stacks, and binds the cleared
 * buffer; the children then draw into it. afterRender ends the batch and the buffer, restores the
 * matrices, and renders the mesh textured with the buffer under the stage camera and the current
 * modelview. Touch down and drag start ripples at the touch point, and both render hooks and touch
 * handling do nothing when there are no children.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.shaders.UIShaderCache;
import com.milarix.uiengine.visualfx.UIRippleModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class UIRippleRender extends UIView implements UIBlendProtocol, UITouchListener {
	/**
	 * Scratch matrix for projection times modelview, shared by all instances and used only inside
	 * afterRender.
	 */
	private static final Matrix4 tempMatrix = new Matrix4();

	private UIRippleModel rippleModel;

	/**
	 * Default blending treats the buffer texture as premultiplied alpha.
	 */
	private int blendSrc = GL20.GL_ONE;
	private int blendDst = GL20.GL_ONE_MINUS_SRC_ALPHA;

	private Mesh mesh;
	private FrameBuffer frameBuffer;

	/**
	 * Simulation steps per beforeRender; runSimulations raises any value below 1 to 1.
	 */
	private int simulationsPerFrame = 1;

	/**
	 * Fixed parameters passed to initiateRippleAtLocation on every touch down or drag.
	 */
	private float rippleRadius = 32;
	private float rippleStrength = 0.00048828125f;
	private float rippleSpeed = 0.03125f;
	private float rippleScale = 1.0f;

	/**
	 * Size comes from getWidth and getHeight at construction. The model gets 8 divisions when the
	 * width is at least 720, otherwise 4. The mesh vertex count is getVerticesCount divided by 5,
	 * matching three position and two texture components per vertex.
	 */
	public UIRippleRender() {
		int width = (int) getWidth();
		int height = (int) getHeight();

		simulationsPerFrame = 1;

		int divisions = width >= 720 ? 8 : 4;

		rippleModel = new UIRippleModel(width, height, divisions, 5, 1, 0, -1, 1);

		// vertex attribute usages: 1 = position, 16 = texture coordinates
		mesh = new Mesh(Mesh.VertexDataType.VertexBufferObject, false, rippleModel.getVerticesCount() / 5, rippleModel.getIndicesCount(),
				new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));

		// Both buffers are rewound, and the short buffer's limit is the byte count divided by 2,
		// since each index takes two bytes.
		ByteBuffer byteBuffer = rippleModel.getIndicesBuffer();
		ShortBuffer shortBuffer = mesh.getIndicesBuffer();

		((Buffer) byteBuffer).position(0);
		((Buffer) byteBuffer).limit(byteBuffer.capacity());
		((Buffer) shortBuffer).position(0);
		((Buffer) shortBuffer).limit(byteBuffer.capacity() / (Short.SIZE / Byte.SIZE));

		BufferUtils.copy(byteBuffer, shortBuffer, byteBuffer.capacity());

		// The buffer matches the view size, with no depth attachment.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
		mShaderProgram = UIShaderCache.getInstance().getShaderPorgram("ShaderPositionTexture");

		enableTouch();
		setOnTouchListener(this);
	}

	/**
	 * Same setup as the default constructor, with the model and the step count taken from the
	 * arguments.
	 */
	public UIRippleRender(int divisions, int verticesYDraw, int simulationsPerFrame, float viscosity, float node, float rippleHeight,
			float density) {
		int width = (int) getWidth();
		int height = (int) getHeight();

		this.simulationsPerFrame = simulationsPerFrame;

		rippleModel = new UIRippleModel(width, height, divisions, verticesYDraw, viscosity, node, rippleHeight, density);

		mesh = new Mesh(Mesh.VertexDataType.VertexBufferObject, false, rippleModel.getVerticesCount() / 5, rippleModel.getIndicesCount(),
				new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));

		ByteBuffer byteBuffer = rippleModel.getIndicesBuffer();
		ShortBuffer shortBuffer = mesh.getIndicesBuffer();

		((Buffer) byteBuffer).position(0);
		((Buffer) byteBuffer).limit(byteBuffer.capacity());
		((Buffer) shortBuffer).position(0);
		((Buffer) shortBuffer).limit(byteBuffer.capacity() / (Short.SIZE / Byte.SIZE));

		BufferUtils.copy(byteBuffer, shortBuffer, byteBuffer.capacity());

		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
		mShaderProgram = UIShaderCache.getInstance().getShaderPorgram("ShaderPositionTexture");

		enableTouch();
		setOnTouchListener(this);
	}

	/**
	 * The result is the AND of every step's return, so one false step makes it false; each step's
	 * duration is logged.
	 */
	private boolean runSimulations(int times) {
		if (times < 1) {
			times = 1;
		}

		boolean flag = true;

		for (int i = 0; i < times; ++i) {
			long time = System.currentTimeMillis();
			flag &= rippleModel.runSimulation();
			Gdx.app.log("runRipple", "runSimulation cost " + (System.currentTimeMillis() - time));
		}

		return flag;
	}

	@Override
	public void afterRender() {
		if (getChildrenCount() == 0) {
			return;
		}

		UIStage stage = UIStage.getInstance();

		UISpriteBatch spriteBatch = stage.getUISpriteBatch();
		spriteBatch.end();
		frameBuffer.end();

		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_PROJECTION);
		UIGLMatrix.glPopMatrix();

		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_MODELVIEW);
		UIGLMatrix.glPopMatrix();

		// The mesh is drawn in stage space: the camera's combined matrix times the restored
		// modelview, so this view's transform applies to it.
		Matrix4 projectionMatrix = stage.getCamera().combined;
		Matrix4 modelViewMatrix = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
		tempMatrix.set(projectionMatrix).mul(modelViewMatrix);

		mShaderProgram.begin();
		mShaderProgram.setUniformMatrix("u_projTrans", tempMatrix);
		mShaderProgram.setUniformi("u_texture", 0);

		frameBuffer.getColorBufferTexture().bind();
		Gdx.gl20.glEnable(GL20.GL_BLEND);
		Gdx.gl20.glBlendFunc(blendSrc, blendDst);

		// Vertices are copied every frame because the simulation moves them.
		ByteBuffer byteBuffer = rippleModel.getVerticesBuffer();
		BufferUtils.copy(byteBuffer, mesh.getVerticesBuffer(), byteBuffer.capacity());

		mesh.render(mShaderProgram, GL20.GL_TRIANGLE_STRIP);

		Gdx.gl20.glDisable(GL20.GL_BLEND);
		mShaderProgram.end();
		
		// The batch is begun again for the caller.
		spriteBatch.begin();
	}

	@Override
	public void beforeRender() {
		if (getChildrenCount() == 0) {
			return;
		}
		
		UIStage stage = UIStage.getInstance();
		stage.getUISpriteBatch().flush();

		if (runSimulations(simulationsPerFrame)) {
			stage.requestRendering();
		}

		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_PROJECTION);
		UIGLMatrix.glPushMatrix();
		UIGLMatrix.glLoadIdentity();

		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_MODELVIEW);
		UIGLMatrix.glPushMatrix();
		UIGLMatrix.glLoadIdentity();

		frameBuffer.begin();
		// Clears with whatever GL clear color is current.
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

	}

	@Override
	public void dispose() {
		super.dispose();

		if (mesh != null) {
			mesh.dispose();
			mesh = null;
		}

		if (frameBuffer != null) {
			frameBuffer.dispose();
			frameBuffer = null;
		}

		if (rippleModel != null) {
			rippleModel.dispose();
			rippleModel = null;
		}
	}

	@Override
	public int getBlendDstFunction() {
		return blendDst;
	}

	@Override
	public int getBlendSrcFunction() {
		return blendSrc;
	}

	@Override
	public void onTouchCancelled(UIView view, UIInputEvent event) {

	}

	@Override
	public boolean onTouchDown(UIView view, UIInputEvent event) {
		if(getChildrenCount() == 0){
			return true;
		}
		
		rippleModel.initiateRippleAtLocation(event.getLocalX(), event.getLocalY(), rippleRadius, rippleStrength, rippleSpeed, rippleScale);

		return true;
	}

	@Override
	public void onTouchDragged(UIView view, UIInputEvent event) {
		if(getChildrenCount() == 0){
			return;
		}		
		rippleModel.initiateRippleAtLocation(event.getLocalX(), event.getLocalY(), rippleRadius, rippleStrength, rippleSpeed, rippleScale);
	}

	@Override
	public void onTouchUp(UIView view, UIInputEvent event) {

	}

	@Override
	public void setBlendDstFunction(int blendDst) {
		this.blendDst = blendDst;
	}

	@Override
	public void setBlendFunction(int blendSrc, int blendDst) {
		this.blendSrc = blendSrc;
		this.blendDst = blendDst;
	}

	@Override
	public void setBlendSrcFunction(int blendSrc) {
		this.blendSrc = blendSrc;
	}
}
