/*
 * Wraps a libGDX ParticleEffect as a UI node: the effect is loaded from a particle file with
 * either an image directory or a texture atlas, and drawn through a private SpriteBatch that uses
 * a cached shader. Rendering pauses the caller's batch, draws the effect with the stage camera's
 * projection and the current model-view matrix, then resumes the caller's batch. After dispose
 * both fields are null, so the node must not be rendered or measured again.
 */
package com.milarix.uiengine.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.Rectangle;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShaderCache;

/**
 * <pre>
 *  对{@link ParticleEffect}的封装
 * 
 * </pre>
 */

public class UIParticleSystemGdx extends UINode {

	private ParticleEffect particleEffect = new ParticleEffect();
	private SpriteBatch particleBatch;

	/**
	 * 通过加载粒子文件创建例子对象
	 * 
	 * @param particleEffectFile
	 *            粒子文件路径
	 */
	public UIParticleSystemGdx(FileHandle particleEffectFile) {
		// Images are looked up in the directory that contains the particle file.
		this(particleEffectFile, particleEffectFile.parent());
	}

	/**
	 * 通过加载粒子文件创建例子对象
	 * 
	 * @param particleFile
	 *            粒子文件路径
	 * @param imagesDir
	 *            粒子图片的路径
	 */
	public UIParticleSystemGdx(FileHandle particleFile, FileHandle imagesDir) {
		super();

		particleEffect.load(particleFile, imagesDir);

		// The private batch holds up to 256 sprites per flush.
		particleBatch = new SpriteBatch(256,
				UIShaderCache.getInstance().getShaderPorgram("ShaderPositionTextureColor"));
	}
	
	public UIParticleSystemGdx(FileHandle particleFile, TextureAtlas atlas) {
		super();

		particleEffect.load(particleFile, atlas);

		particleBatch = new SpriteBatch(256,
				UIShaderCache.getInstance().getShaderPorgram("ShaderPositionTextureColor"));
	}

	@Override
	public void dispose() {
		// The null checks and resets let dispose run more than once without releasing anything
		// twice.
		if (particleBatch != null) {
			particleBatch.dispose();
			particleBatch = null;
		}

		if (particleEffect != null) {
			particleEffect.dispose();
			particleEffect = null;
		}
		super.dispose();
	}
	@Override
	public void getBoundingBox(Rectangle bBox) {
		BoundingBox boun = particleEffect.getBoundingBox();
		
		// Only the x and y of the effect's 3D box are kept; the z extent is dropped.
		bBox.set(boun.min.x, boun.min.y, boun.getWidth(), boun.getHeight());
	}

	/**
	 * 获取该粒子系统对应的粒子效果
	 * 
	 * @return {@link ParticleEffect}
	 */
	public ParticleEffect getParticleEffect() {
		return particleEffect;
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		//关闭spriteBatch
		batch.end();

		// The effect is advanced by this frame time inside draw, so the simulation only steps
		// while the node is rendered.
		float delta = Gdx.graphics.getDeltaTime();
		SpriteBatch particleBatch = this.particleBatch;
		ParticleEffect particleEffect = this.particleEffect;

		Matrix4 projection = UIStage.getInstance().getCamera().combined;
		Matrix4 modelViewMatrix = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);

		// Both matrices are set before begin so this draw uses them.
		particleBatch.setProjectionMatrix(projection);
		particleBatch.setTransformMatrix(modelViewMatrix);
		particleBatch.begin();
		particleEffect.draw(particleBatch, delta);
		particleBatch.end();

		// Make sure we keep rendering if the particle effect is alive
		if (!particleEffect.isComplete()) {
			UIStage.getInstance().requestRendering();
		}
		
		//打开spritebatch
		batch.begin();
	}
}
