/*
 * Runs a 2D particle emitter as a scene node. One of several init paths sets the emission
 * parameters: defaults for a given particle count, or a UIDictionary parsed from a file, stream,
 * reader, string or char array. The node schedules itself when it enters the scene, and each tick
 * calls updateSystem, which emits particles at emissionRate while active, ages and moves every
 * live particle in gravity or radius mode, and passes each one with its draw position to the
 * updateQuadWithParticle hook. Live particles fill mParticles[0..mParticleCount), and dead ones
 * are swapped past that range so addParticle can reuse their objects.
 */
package com.milarix.uiengine.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.StreamUtils;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.base.UITextureProtocol;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UIImage;
import com.milarix.uiengine.graphics.UIImageTextureData;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIDictionary;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Base class for Particle Emitter.
 */
public class UIParticleSystem extends UINode implements UIBlendProtocol,
		UITextureProtocol, UITimerTask {

	/**
	 * Position types decide where a particle is drawn. FREE and RELATIVE record a reference point
	 * at birth (the node's origin in world space, or the node position) and shift the particle by
	 * that point minus its current value. GROUPED draws mPos as it is.
	 */
	public static final int POSITION_TYPE_FREE = 0;
	public static final int POSITION_TYPE_RELATIVE = 1;
	public static final int POSITION_TYPE_GROUPED = 2;

	/**
	 * Capacity used by the no-argument constructor.
	 */
	protected static final int DEFAULT_NUMBER_OF_PARTICLES = 150;
	/**
	 * Sentinel for endSize: when endSize equals -1, initParticle sets mDeltaSize to 0, so each
	 * particle keeps its starting size for its whole life.
	 */
	public static final int START_SIZE_EQUAL_TO_END_SIZE = -1;
	/**
	 * Sentinel for endRadius in radius mode: when endRadius equals -1, mDeltaRadius is 0 and the
	 * particle circles at a fixed radius.
	 */
	public static final int START_RADIUS_EQUAL_TO_END_RADIUS = -1;

	/**
	 * Gravity mode moves particles by velocity, gravity, radial and tangential acceleration.
	 * Radius mode moves them on a circle whose radius and angle change over time. Many accessors
	 * below throw when called in the other mode.
	 */
	public static final int MODE_GRAVITY = 0;
	public static final int MODE_RADIUS = 1;

	/**
	 * A duration of -1 means updateSystem never stops emission because of elapsed time.
	 */
	public static final int DURATION_INFINITY = -1;

	/**
	 * Static scratch vectors shared by every instance, so updateSystem allocates nothing per
	 * particle. Their contents mean nothing between calls. emitterPosition is filled at the start
	 * of each updateSystem and read only in that call's particle loop.
	 */
	private static final Vector2 tempVelocity = new Vector2();
	private static final Vector2 tempDirection = new Vector2();
	private static final Vector2 tempNormal = new Vector2();
	private static final Vector2 emitterPosition = new Vector2();

	// blend function
	int blendFuncSource = GL20.GL_ONE;
	/**
	 * The default pair suits premultiplied alpha. updateBlendFunc switches the source to
	 * GL_SRC_ALPHA when the texture lacks premultiplied alpha.
	 */
	int blendFuncDestination = GL20.GL_ONE_MINUS_SRC_ALPHA;

	// texture
	Texture texture;

	/**
	 * Length of mParticles as allocated by initWithTotalParticles. setTotalParticles refuses
	 * larger values, so totalParticles never exceeds it through that setter.
	 */
	int allocatedParticles;

	// Number of particles emitted at one second
	private float emissionRate;
	// Total particles
	int totalParticles;
	// Index of the particle being updated
	int particleIndex;
	// Accumulated emission time
	private float emitCounter;

	// position of the emitter
	private final Vector2 sourcePosition = new Vector2();
	// size, in pixel
	private float startSize;
	/**
	 * Every variance field is applied as base + var * random(-1, 1). For example, startSize 10 and
	 * startSizeVar 4 give a start size anywhere from 6 to 14.
	 */
	private float startSizeVar;
	private float endSize;
	private float endSizeVar;
	// color of particles
	private final Color startColor = new Color();
	/**
	 * Channels are meant to lie in 0..1. The randomized start and end colors of each particle are
	 * clamped to that range in initParticle.
	 */
	private final Color startColorVar = new Color();
	private final Color endColor = new Color();
	private final Color endColorVar = new Color();

	/**
	 * Spin values feed mRotation. Each particle turns linearly from its randomized start spin to
	 * its randomized end spin over its life.
	 */
	private float startSpin;
	private float startSpinVar;
	private float endSpin;
	private float endSpinVar;

	// particle mode
	private int emitterMode;

	// angle
	private float angle;
	/**
	 * Angle is stored in degrees and converted to radians in initParticle.
	 */
	private float angleVar;
	// duration
	private float duration;
	// life, and variance
	private float life;
	/**
	 * Seconds. Besides setting each particle's lifetime, the dictionary path divides
	 * totalParticles by life to get emissionRate.
	 */
	private float lifeVar;
	// multiplier applied to the y movement of the particles
	private int yCoordFlipped = 1;
	// how the sprites are attached to the emitter
	private int positionType;
	// variance of the emission position
	private final Vector2 posVar = new Vector2();
	// The following occur only when mode==EMITTER_GRAVITY
	private final Vector2 gravity = new Vector2(); // Gravity value, just like a gravity
	// world
	private float speed; // speed of each particle
	/**
	 * Magnitude of a particle's initial velocity in gravity mode.
	 */
	private float speedVar;
	private float tangentialAccel; // tangential acceleration
	private float tangentialAccelVar;
	private float radialAccel; // radial acceleration
	private float radialAccelVar;
	// Whether or not the particles are affected by rotation
	private boolean rotationIsDir;
	// Mode B : circular movement
	private float startRadius; // The starting radius of the particles
									// Mode B
	private float startRadiusVar;
	/**
	 * Read from the dictionary's minRadius while startRadius comes from maxRadius, so
	 * dictionary-loaded particles move from the max radius toward the min radius.
	 */
	private float endRadius; // The ending radius of the particles Mode B
	private float endRadiusVar;
	/**
	 * Degrees per second here; initParticle stores the per-particle value in radians per second.
	 */
	private float rotatePerSecond; // Mode B : A degree rotation of the
											// particles Mode B
	private float rotatePerSecondVar;
	// whether the opacity modifies the RGB values
	boolean opacityModifyRGB;
	// whether new particles are still emitted
	private boolean active;
	// remove the node once all particles are gone
	private boolean autoRemoveOnFinish;
	// name of the configuration file
	private String configPath;
	/**
	 * A non-empty configName changes how initWithDictionary reads the radius-mode keys (Integer
	 * instead of Float).
	 */
	private String configName;
	// the texture has premultiplied alpha
	protected boolean mHasPremultipliedAlpha;
	/**
	 * Seconds of emission counted by updateSystem and compared with duration. stopSystem sets it
	 * to duration.
	 */
	private float elapsedTime;
	/**
	 * Count of live particles, which always occupy the front of mParticles.
	 */
	protected int mParticleCount;
	/** particles */
	protected UIParticle[] mParticles;

	// creates a system with the default number of particles
	public UIParticleSystem() {
		// Leaves life, emissionRate and the other emission values at 0. updateSystem returns at
		// once until a texture has been set.
		initWithTotalParticles(DEFAULT_NUMBER_OF_PARTICLES);
	}

	public UIParticleSystem(int numberOfParticles) {
		initWithTotalParticles(numberOfParticles);
	}

	/**
	 * @param file
	 * the particle configuration file
	 */
	public UIParticleSystem(FileHandle file) {
		// initWithFile records the file path first, so a texture named in the data can be found
		// next to the file.
		initWithFile(file);
	}

	public UIParticleSystem(UIDictionary dictionary) {
		initWithDictionary(dictionary);
	}

	public UIParticleSystem(InputStream input) {
		initWithInputStream(input);
	}

	public UIParticleSystem(Reader reader) {
		initWithReader(reader);
	}

	/**
	 * The string's characters go through the same dictionary parsing as the char-array
	 * constructor.
	 */
	public UIParticleSystem(String string) {
		initWithString(string);
	}

	public UIParticleSystem(char[] data, int offset, int length) {
		initWithData(data, offset, length);
	}

	/**
	 * Claims the slot at mParticleCount and creates a UIParticle only the first time that slot is
	 * used, so dead particles moved past the count are recycled. Returns false and changes nothing
	 * once the count reaches totalParticles.
	 */
	public boolean addParticle() {

		UIParticle particle;
		if (!isFull()) {
			if (mParticles[mParticleCount] == null) {
				mParticles[mParticleCount] = new UIParticle();
			}
			particle = mParticles[mParticleCount++];
		} else {
			return false;
		}

		initParticle(particle);
		return true;
	}

	/**
	 * Copies into zone.mCopyObject when a subclass supplies one; otherwise it creates a system
	 * with the same allocated size and passes a zone around it to UINode, so the node state lands
	 * in the same object.
	 */
	@Override
	public Object copyWithZone(UIZone zone) {
		UIParticleSystem copy;
		if (zone != null && zone.mCopyObject != null) {
			copy = (UIParticleSystem) zone.mCopyObject;
		} else {
			copy = new UIParticleSystem(allocatedParticles);
			copy.totalParticles = totalParticles;
			zone = new UIZone(copy);
		}

		super.copyWithZone(zone);

		copy.autoRemoveOnFinish = autoRemoveOnFinish;

		copy.configPath = this.configPath;
		copy.configName = configName;

		copy.elapsedTime = elapsedTime;

		// Every slot of the copy gets a fresh UIParticle, filled from this system's particle where
		// one exists, so the copy and the original never share particle objects.
		for (int i = 0; i < mParticles.length; ++i) {
			copy.mParticles[i] = new UIParticle();
			UIParticle copiedParticle = copy.mParticles[i];
			UIParticle particle = mParticles[i];
			if (particle != null) {
				copiedParticle.mPos.set(particle.mPos);
				copiedParticle.mStartPos.set(particle.mStartPos);
				copiedParticle.mColor.set(particle.mColor);
				copiedParticle.mDeltaColor.set(particle.mDeltaColor);
				copiedParticle.mSize = particle.mSize;
				copiedParticle.mDeltaSize = particle.mDeltaSize;
				copiedParticle.mRotation = particle.mRotation;
				copiedParticle.mDeltaRotation = particle.mDeltaRotation;
				copiedParticle.mTimeToLive = particle.mTimeToLive;
				copiedParticle.mDirection.set(particle.mDirection);
				copiedParticle.mRadialAccel = particle.mRadialAccel;
				copiedParticle.mTangentialAccel = particle.mTangentialAccel;
				copiedParticle.mAngle = particle.mAngle;
				copiedParticle.mDegreesPerSecond = particle.mDegreesPerSecond;
				copiedParticle.mRadius = particle.mRadius;
				copiedParticle.mDeltaRadius = particle.mDeltaRadius;
			}
		}

		copy.emitCounter = emitCounter;
		copy.particleIndex = particleIndex;
		copy.mParticleCount = mParticleCount;
		copy.duration = duration;

		copy.sourcePosition.set(this.sourcePosition);
		copy.posVar.set(posVar);
		copy.life = life;
		copy.lifeVar = lifeVar;
		copy.angle = angle;
		copy.angleVar = angleVar;
		copy.emitterMode = emitterMode;
		copy.startSize = startSize;
		copy.startSizeVar = startSizeVar;
		copy.endSize = endSize;
		copy.endSizeVar = endSizeVar;

		copy.startColor.set(startColor);
		copy.startColorVar.set(startColorVar);
		copy.endColor.set(endColor);
		copy.endColorVar.set(endColorVar);
		copy.startSpin = startSpin;
		copy.startSpinVar = startSpinVar;
		copy.endSpin = endSpin;
		copy.endSpinVar = endSpinVar;
		copy.emissionRate = emissionRate;

		// The copy shares the texture object, so a UITexture is retained once more. Each system's
		// dispose then releases its own reference.
		copy.texture = texture;
		if (texture != null && texture instanceof UITexture) {
			((UITexture) texture).retain();
		}
		copy.blendFuncSource = blendFuncSource;
		copy.blendFuncDestination = blendFuncDestination;

		copy.opacityModifyRGB = opacityModifyRGB;

		copy.yCoordFlipped = yCoordFlipped;

		copy.positionType = positionType;

		copy.mHasPremultipliedAlpha = mHasPremultipliedAlpha;

		copy.gravity.set(gravity);
		copy.speed = speed;
		copy.speedVar = speedVar;
		copy.tangentialAccel = tangentialAccel;
		copy.tangentialAccelVar = tangentialAccelVar;
		copy.radialAccel = radialAccel;
		copy.radialAccelVar = radialAccelVar;
		copy.rotationIsDir = rotationIsDir;
		copy.startRadius = startRadius;
		copy.startRadiusVar = startRadiusVar;
		copy.endRadius = endRadius;
		copy.endRadiusVar = endRadiusVar;
		copy.rotatePerSecond = rotatePerSecond;
		copy.rotatePerSecondVar = rotatePerSecondVar;
		// An inactive original gives a stopped copy. stopSystem also resets the copy's elapsedTime
		// to duration and its emitCounter to 0, overriding the values copied above.
		if (!active) {
			copy.stopSystem();
		}
		return copy;
	}

	@Override
	public void dispose() {
		// Releases the texture reference taken in setTexture or copyWithZone. With texture set to
		// null, any later updateSystem call returns before touching the dropped particle array.
		configPath = null;
		configName = null;
		mParticles = null;
		if (texture != null) {
			if (texture instanceof UITexture) {
				((UITexture) texture).release();
			}
			texture = null;
		}
		super.dispose();
	}

	public final float getAngle() {
		return angle;
	}

	public final float getAngleVar() {
		return angleVar;
	}

	@Override
	public int getBlendDstFunction() {
		return blendFuncDestination;
	}

	@Override
	public int getBlendSrcFunction() {
		return blendFuncSource;
	}

	/**
	 * Unions squares of side mSize centered on each live particle's mPos. For example, size 8 at
	 * (10, 20) gives x 6, y 16, width 8, height 8. Slots that are null or have no time left are
	 * skipped.
	 */
	@Override
	public void getBoundingBox(Rectangle boundingBox) {

		Rectangle boundingBoxNew = new Rectangle();

		float minx = Float.POSITIVE_INFINITY;
		float miny = Float.POSITIVE_INFINITY;
		float maxx = Float.NEGATIVE_INFINITY;
		float maxy = Float.NEGATIVE_INFINITY;

		// If no particle is live, the rectangle keeps these infinite values.
		boundingBox.set(minx, miny, maxx, maxy);
		boolean empty = true;
		for (int i = 0; i < mParticleCount; ++i) {
			final UIParticle particle = mParticles[i];
			if (particle == null || !(particle.mTimeToLive > 0)) {
				continue;
			}
			float particleSize = particle.mSize / 2;
			minx = particle.mPos.x - particleSize;
			miny = particle.mPos.y - particleSize;
			maxx = particle.mSize;
			maxy = particle.mSize;
			boundingBoxNew.set(minx, miny, maxx, maxy);
			if (empty) {
				boundingBox.set(boundingBoxNew);
				empty = false;
			} else {
				boundingBox.merge(boundingBoxNew);
			}
		}
	}

	/** return the duration in seconds of the particle system.～粒子系统的持续时间单位为秒 */
	public final float getDuration() {
		return duration;
	}

	/**
	 * the number of particles emitted per second.
	 */
	public final float getEmissionRate() {
		return emissionRate;
	}

	/**
	 * Gravity or Radius.
	 */
	public final float getEmitterMode() {
		return emitterMode;
	}

	/** returns the ending color~返回结束颜色 */
	public final Color getEndColor() {
		return endColor;
	}

	/**
	 * Copies into the caller's Color, whereas the no-argument form returns the field itself, which
	 * callers can then modify.
	 */
	public final void getEndColor(Color endColor) {
		endColor.set(this.endColor);
	}

	/** returns the ending color variance~返回结束颜色方差 */
	public final Color getEndColorVar() {
		return endColorVar;
	}

	public final void getEndColorVar(Color endColorVar) {
		endColorVar.set(this.endColorVar);
	}

	/** Get the ending radius in pixels. */
	public final float getEndRadius() {
		// Radius-mode values can only be read while emitterMode is MODE_RADIUS; otherwise this
		// throws instead of returning the unused field.
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		return endRadius;
	}

	/** Get the ending radius variance in pixels. */
	public final float getEndRadiusVar() {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		return endRadiusVar;
	}

	/** get the ending size in pixels~返回结束大小，单位是像素 */
	public final float getEndSize() {
		return endSize;
	}

	/** return the ending size variance in pixels~返回结束大小的方差，单位是像素 */
	public final float getEndSizeVar() {
		return endSizeVar;
	}

	/**
	 * The ending spin of each particle.
	 */
	public final float getEndSpin() {
		return endSpin;
	}

	/**
	 * The variance of the ending spin of each particle.
	 * 
	 * 返回结束时粒子的自旋方差
	 */
	public final float getEndSpinVar() {
		return endSpinVar;
	}

	/**
	 * gravity of the particles.
	 * 粒子的引力
	 */
	public final Vector2 getGravity() {
		// Gravity-mode values can only be read while emitterMode is MODE_GRAVITY. The returned
		// vector is the live field, so changing it changes the emitter.
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return gravity;
	}

	/**
	 * gravity of the particles. 粒子的引力
	 */
	public final void getGravity(Vector2 gravity) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		gravity.set(this.gravity);
	}

	public final float getGravityX() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return gravity.x;
	}

	public final float getGravityY() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return gravity.y;
	}

	/** returns the life of the particle in seconds~返回单个粒子的寿命，单位是秒 */
	public final float getLife() {
		return life;
	}

	/** returns the life variance of the particle in seconds~返回单个粒子的寿命变化，单位是秒 */
	public final float getLifeVar() {
		return lifeVar;
	}

	/** returns the current particle count～返回当前粒子数 */
	public final int getParticleCount() {
		return mParticleCount;
	}

	/** Variance of the emission position of the particles. 释放粒子的变化位置 */
	public final Vector2 getPosVar() {
		return posVar;
	}

	/** Variance of the emission position of the particles. 释放粒子的变化位置 */
	public final void getPosVar(Vector2 posVar) {
		posVar.set(this.posVar);
	}

	public final float getPosVarX() {
		return posVar.x;
	}

	public final float getPosVarY() {
		return posVar.y;
	}

	/** returns how the particles are positioned 返回粒子的位置 */
	public final int getPositionType() {
		return positionType;
	}

	/** returns the radial acceleration of the particles */
	public final float getRadialAccel() {

		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return radialAccel;
	}

	/** returns the radial acceleration variance of the particles */
	public final float getRadialAccelVar() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}

		return radialAccelVar;
	}

	public final float getRotatePerSecond() {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		return rotatePerSecond;
	}

	public final float getRotatePerSecondVar() {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		return rotatePerSecondVar;
	}

	public final boolean getRotationIsDir() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return rotationIsDir;
	}

	/** return the source position of the emitter. 返回粒子发射器的位置 */
	public final Vector2 getSourcePosition() {
		return sourcePosition;
	}

	/** return the source position of the emitter.~返回粒子发射器的源位置 */
	public final void getSourcePosition(Vector2 sourcePosition) {
		sourcePosition.set(this.sourcePosition);
	}

	public final float getSourcePositionX() {
		return sourcePosition.x;
	}

	public final float getSourcePositionY() {
		return sourcePosition.y;
	}

	public final float getSpeed() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return speed;
	}

	public final float getSpeedVar() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return speedVar;
	}

	/** return the starting color~返回粒子发射器开始的颜色 */
	public final Color getStartColor() {
		return startColor;
	}

	public final void getStartColor(Color startColor) {
		startColor.set(this.startColor);
	}

	/** return the starting color variance~返回粒子发射器开始的颜色方差 */
	public final Color getStartColorVar() {
		return startColorVar;
	}

	public final void getStartColorVar(Color startColorVar) {
		startColorVar.set(this.startColorVar);
	}

	/** Get the starting radius in pixels. */
	public final float getStartRadius() {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		return startRadius;
	}

	/** return the starting radius variance in pixels. 返回开始的半径变化，单位是像素 */
	public final float getStartRadiusVar() {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		return startRadiusVar;
	}

	/** returns the start size in pixels～返回开始的大小，单位是像素 */
	public final float getStartSize() {
		return startSize;
	}

	/** return the starting size variance in pixels.返回开始的大小变化，单位是像素～ */
	public final float getStartSizeVar() {
		return startSizeVar;
	}

	/** The starting spin of each particle. 返回每个粒子的开始转速 */
	public final float getStartSpin() {
		return startSpin;
	}

	/** return the variance of the starting spin of each particle.返回每个粒子的开始转速变化 */
	public final float getStartSpinVar() {
		return startSpinVar;
	}

	public final float getTangentialAccel() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return tangentialAccel;
	}

	public final float getTangentialAccelVar() {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		return tangentialAccelVar;
	}

	@Override
	public Texture getTexture() {

		return texture;
	}

	/**
	 * The total number of particles. 返回粒子的最大总量～
	 */
	public int getTotalParticles() {
		return totalParticles;
	}

	public boolean hasPremultipliedAlpha() {
		return mHasPremultipliedAlpha;
	}

	/**
	 * Randomizes one particle from the emitter settings. Each value is base + variance *
	 * random(-1, 1), and each per-second delta is (end - start) / timeToLive, so the particle
	 * reaches its end values just as its life runs out.
	 */
	public void initParticle(UIParticle particle) {
		float start = 0;
		// timeToLive
		// no negative life. prevent division by 0
		particle.mTimeToLive = life
				+ lifeVar
				* MathUtils.random(-1.0f,
						1.0f);
		// Lifetime is floored at 0. For example, life 1 and lifeVar 2 can draw -1, which becomes
		// 0.
		particle.mTimeToLive = Math.max(0, particle.mTimeToLive);

		// position
		particle.mPos.x = sourcePosition.x
				+ posVar.x
				* MathUtils.random(-1.0f,
						1.0f);
		// The emission point varies independently on each axis within ±posVar of sourcePosition.
		// For example, source (0, 0) with posVar (5, 0) gives x from -5 to 5 and y of 0.
		particle.mPos.y = sourcePosition.y
				+ posVar.y
				* MathUtils.random(-1.0f,
						1.0f);

		// Color
		start = startColor.r
				+ startColorVar.r
				* MathUtils.random(
						-1.0f, 1.0f);
		float start_g = startColor.g
				+ startColorVar.g
				* MathUtils.random(-1.0f,
						1.0f);
		float start_b = startColor.b
				+ startColorVar.b
				* MathUtils.random(-1.0f,
						1.0f);
		float start_a = startColor.a
				+ startColorVar.a
				* MathUtils.random(-1.0f,
						1.0f);

		float end_r = endColor.r
				+ endColorVar.r
				* MathUtils.random(-1.0f,
						1.0f);
		float end_g = endColor.g
				+ endColorVar.g
				* MathUtils.random(-1.0f,
						1.0f);
		float end_b = endColor.b
				+ endColorVar.b
				* MathUtils.random(-1.0f,
						1.0f);
		float end_a = endColor.a
				+ endColorVar.a
				* MathUtils.random(-1.0f,
						1.0f);

		// Both colors are clamped before the difference is taken. mDeltaColor first holds the
		// clamped end color and then becomes the change per second.
		particle.mColor.set(start, start_g, start_b, start_a).clamp();

		particle.mDeltaColor.set(end_r, end_g, end_b, end_a).clamp();

		particle.mDeltaColor.r -= particle.mColor.r;
		particle.mDeltaColor.g -= particle.mColor.g;
		particle.mDeltaColor.b -= particle.mColor.b;
		particle.mDeltaColor.a -= particle.mColor.a;

		// Per-second rates below are multiplied by this. For example, alpha going from 1 to 0 over
		// a life of 2 s gives mDeltaColor.a of -0.5.
		float invTimeToLive = 1.0f / particle.mTimeToLive;
		particle.mDeltaColor.r *= invTimeToLive;
		particle.mDeltaColor.g *= invTimeToLive;
		particle.mDeltaColor.b *= invTimeToLive;
		particle.mDeltaColor.a *= invTimeToLive;
		// size
		start = startSize
				+ startSizeVar
				* MathUtils.random(-1.0f,
						1.0f);
		// no negative size
		start = Math.max(0, start);

		particle.mSize = start;
		// The -1 sentinel keeps the start size for the particle's whole life; any other endSize is
		// randomized and clamped at 0 like the start size.
		if (endSize == START_SIZE_EQUAL_TO_END_SIZE) {
			particle.mDeltaSize = 0;
		} else {
			float end = endSize
					+ endSizeVar
					* MathUtils.random(-1.0f,
							1.0f);
			end = Math.max(0, end); // no negative values
			particle.mDeltaSize = (end - start) * invTimeToLive;
		}

		// rotation
		float startA = startSpin
				+ startSpinVar
				* MathUtils.random(-1.0f,
						1.0f);
		float endA = endSpin
				+ endSpinVar
				* MathUtils.random(-1.0f,
						1.0f);
		// For example, spin 0 to 180 over 3 s gives mDeltaRotation 60 per second.
		particle.mRotation = startA;
		particle.mDeltaRotation = (endA - startA) * invTimeToLive;

		// position
		if (positionType == POSITION_TYPE_FREE) {
			// FREE records the node's origin converted to world space, and RELATIVE records the
			// node position. GROUPED leaves mStartPos unchanged, since updateSystem does not read
			// it for that type.
			convertToWorldSpace(particle.mStartPos.set(0f, 0f));
		} else if (positionType == POSITION_TYPE_RELATIVE) {
			getPosition(particle.mStartPos);
		}

		// direction, degrees to radians
		float a = 0.017453292f
				* (angle + angleVar
						* MathUtils.random(-1.0f, 1.0f));

		// Mode Gravity: A
		if (emitterMode == MODE_GRAVITY) {

			// The initial velocity is the unit vector at angle a scaled by the randomized speed.
			// For example, angle 90 and speed 50 give roughly (0, 50).
			Vector2 v = particle.mDirection;

			float s = speed
					+ speedVar
					* MathUtils.random(-1.0f, 1.0f);
			v.x = MathUtils.cos(a);
			v.y = MathUtils.sin(a);
			v.scl(s);
			particle.mRadialAccel = radialAccel
					+ radialAccelVar
					* MathUtils.random(-1.0f,
							1.0f);
			particle.mTangentialAccel = tangentialAccel
					+ tangentialAccelVar
					* MathUtils.random(-1.0f,
							1.0f);

			if (rotationIsDir) {

				// Turns the sprite to match its initial direction. Vector2.angle returns degrees,
				// and the value is negated here.
				particle.mRotation = -particle.mDirection.angle();
			}

		} else if (emitterMode == MODE_RADIUS) {

			// Mode Radius: B
			// Set the default diameter of the particle from the source
			// position
			float startRadius = this.startRadius + startRadiusVar
					* MathUtils.random(-1.0f, 1.0f);

			// With the -1 sentinel the radius stays fixed. Otherwise it moves linearly toward the
			// randomized end radius; for example, 100 to 0 over 2 s gives mDeltaRadius -50 per
			// second.
			particle.mRadius = startRadius;

			if (this.endRadius == START_RADIUS_EQUAL_TO_END_RADIUS) {
				particle.mDeltaRadius = 0;
			} else {
				float endRadius = this.endRadius + endRadiusVar
						* MathUtils.random(-1.0f, 1.0f);
				particle.mDeltaRadius = (endRadius - startRadius)
						* invTimeToLive;
			}

			// The emission angle, in radians, is the particle's starting point on its circle.
			particle.mAngle = a;
			particle.mDegreesPerSecond = (this.rotatePerSecond + this.rotatePerSecondVar
					* MathUtils.random(-1.0f, 1.0f));
			// After this line the value is in radians per second, so updateSystem adds it straight
			// to mAngle.
			particle.mDegreesPerSecond *= 0.017453292f;
		}
	}

	/**
	 * If parsing gives no dictionary, the result is false and the current settings are left
	 * untouched.
	 */
	protected boolean initWithData(char[] data, int offset, int length) {
		UIDictionary dict = UIDictionary.createWithBytes(data, offset, length);
		return dict != null && initWithDictionary(dict);
	}

	/** initializes a particle system from a UIDictionary*/
	protected boolean initWithDictionary(UIDictionary dict) {
		boolean result = false;
		// maxParticles

		int maxParticles = ((Float) dict.objectForKey("maxParticles"))
				.intValue();

		// Allocating particle data
		if (initWithTotalParticles(maxParticles)) {
			// A non-empty configName makes the radius-mode keys below be read as Integer.
			configName = (String) dict.objectForKey("configName");

			boolean configNameFlag = false;
			if (configName != null && configName.length() > 0) {
				configNameFlag = true;
			}

			// angle

			angle = (Float) dict.objectForKey("angle");
			angleVar = (Float) dict.objectForKey("angleVariance");

			// duration
			duration = (Float) dict.objectForKey("duration");

			// Blend functions may be stored as Integer or Float. If the key is absent or of any
			// other type, the defaults set by initWithTotalParticles stay.
			Object object = dict.objectForKey("blendFuncSource");
			if (object instanceof Integer) {
				blendFuncSource = ((Integer) object).intValue();
			} else if (object instanceof Float) {
				blendFuncSource = ((Float) object).intValue();
			}
			object = dict.objectForKey("blendFuncDestination");
			if (object instanceof Integer) {
				blendFuncDestination = ((Integer) object).intValue();
			} else if (object instanceof Float) {
				blendFuncDestination = ((Float) object).intValue();
			}
			float r, g, b, a;
			r = (Float) dict.objectForKey("startColorRed");
			g = (Float) dict.objectForKey("startColorGreen");
			b = (Float) dict.objectForKey("startColorBlue");
			a = (Float) dict.objectForKey("startColorAlpha");
			startColor.set(r, g, b, a);

			r = (Float) dict.objectForKey("startColorVarianceRed");
			g = (Float) dict.objectForKey("startColorVarianceGreen");
			b = (Float) dict.objectForKey("startColorVarianceBlue");
			a = (Float) dict.objectForKey("startColorVarianceAlpha");
			startColorVar.set(r, g, b, a);

			r = (Float) dict.objectForKey("finishColorRed");
			g = (Float) dict.objectForKey("finishColorGreen");
			b = (Float) dict.objectForKey("finishColorBlue");
			a = (Float) dict.objectForKey("finishColorAlpha");
			endColor.set(r, g, b, a);

			r = (Float) dict.objectForKey("finishColorVarianceRed");
			g = (Float) dict.objectForKey("finishColorVarianceGreen");
			b = (Float) dict.objectForKey("finishColorVarianceBlue");
			a = (Float) dict.objectForKey("finishColorVarianceAlpha");
			endColorVar.set(r, g, b, a);

			// particle size
			startSize = (Float) dict.objectForKey("startParticleSize");
			startSizeVar = (Float) dict.objectForKey("startParticleSizeVariance");
			endSize = (Float) dict.objectForKey("finishParticleSize");
			endSizeVar = (Float) dict.objectForKey("finishParticleSizeVariance");

			// These keys set the node position, not sourcePosition. The y key is read only when
			// the x key exists.
			if ((dict.objectForKey("sourcePositionx")) != null) {
				setPosition(((Float) dict.objectForKey("sourcePositionx"))
						.floatValue(), ((Float) dict.objectForKey("sourcePositiony"))
						.floatValue());
			}

			posVar.x = (Float) dict.objectForKey("sourcePositionVariancex");
			posVar.y = (Float) dict.objectForKey("sourcePositionVariancey");

			// rotation start
			object = dict.objectForKey("rotationStart");
			if (object != null) {
				startSpin = (Float) object;
			}

			object = dict.objectForKey("rotationStartVariance");
			if (object != null) {
				startSpinVar = (Float) object;
			}

			// rotation end
			object = dict.objectForKey("rotationEnd");
			if (object != null) {
				endSpin = (Float) object;
			}

			object = dict.objectForKey("rotationEndVariance");
			if (object != null) {
				endSpinVar = (Float) object;
			}

			// The type is stored as a Float and truncated: 0 selects gravity, 1 selects radius,
			// and anything else throws after the particle array has already been allocated.
			emitterMode = ((Float) dict.objectForKey("emitterType"))
					.intValue();

			// Mode A: Gravity + tangential accel + radial accel
			if (emitterMode == MODE_GRAVITY) {
				gravity.x = (Float) dict.objectForKey("gravityx");
				gravity.y = (Float) dict.objectForKey("gravityy");

				speed = (Float) dict.objectForKey("speed");
				speedVar = (Float) dict.objectForKey("speedVariance");

				radialAccel = (Float) dict.objectForKey("radialAcceleration");
				radialAccelVar = (Float) dict.objectForKey("radialAccelVariance");

				tangentialAccel = (Float) dict.objectForKey("tangentialAcceleration");
				tangentialAccelVar = (Float) dict.objectForKey("tangentialAccelVariance");

				object = dict.objectForKey("rotationIsDir");
				if (object != null) {
					rotationIsDir = (Boolean) object;
				}
			}
			// or Mode B: radius movement
			else if (emitterMode == MODE_RADIUS) {
				// maxRadius becomes the start radius. Its type depends on configName: Integer when
				// the name is non-empty, Float otherwise.
				if (configNameFlag) {
					startRadius = ((Integer) dict.objectForKey("maxRadius"))
							.floatValue();
				} else {
					startRadius = (Float) dict.objectForKey("maxRadius");
				}

				startRadiusVar = (Float) dict.objectForKey("maxRadiusVariance");

				if (configNameFlag) {
					endRadius = ((Integer) dict.objectForKey("minRadius"))
							.floatValue();
				} else {
					endRadius = (Float) dict.objectForKey("minRadius");
				}

				// minRadiusVariance is optional and defaults to 0.
				object = dict.objectForKey("minRadiusVariance");

				if (object != null) {
					endRadiusVar = (Float) object;
				} else {
					endRadiusVar = 0.0f;
				}

				if (configNameFlag) {
					rotatePerSecond = ((Integer) dict.objectForKey("rotatePerSecond"))
							.floatValue();
				} else {
					rotatePerSecond = (Float) dict.objectForKey("rotatePerSecond");
				}
				rotatePerSecondVar = (Float) dict.objectForKey("rotatePerSecondVariance");
			} else {
				throw new UIRuntimeException(
						"Invalid emitterType in config file");
			}

			// life span
			life = (Float) dict.objectForKey("particleLifespan");
			lifeVar = (Float) dict.objectForKey("particleLifespanVariance");

			// Spreads the whole budget over one lifetime. For example, 150 particles with a life
			// of 2 s give 75 particles per second. A life of 0 gives an infinite float rate.
			emissionRate = totalParticles / life;

			// yCoordFlipped must be an Integer when present. It multiplies y movement, and absence
			// means 1.
			object = dict.objectForKey("yCoordFlipped");
			if (object != null) {
				yCoordFlipped = ((Integer) object).intValue();
			} else {
				yCoordFlipped = 1;
			}

			// Reset here; setTexture below calls updateBlendFunc, which may set it back to true
			// for premultiplied alpha with the default blend pair.
			opacityModifyRGB = false;

			// texture
			UITexture texture = null;
			// The texture comes from an embedded Base64 image if there is one, otherwise from a
			// file next to configPath. configPath is set only by initWithFile, so the other init
			// paths need embedded data.
			String textureImageData = (String) dict.objectForKey("textureImageData");
			if (textureImageData != null
					&& textureImageData.length() > 0) {

				// The decoded bytes become a UIImage, wrapped as texture data. The EGL-release
				// flag comes from the global UIConfiguration.
				byte[] data = Base64Coder.decode(textureImageData);
				UIImage image = new UIImage(data);
				boolean releaseEGLContext = UIConfiguration.getInstance()
						.shouldReleaseEGLContextWhenPausing();
				UIImageTextureData textureData = new UIImageTextureData(image, image.getRenderFormat(), releaseEGLContext, false);
				// The anonymous subclass disposes only while a GL handle exists. For managed
				// texture data it also releases the decoded UIImage that the data keeps.
				texture = new UITexture(textureData) {

					@Override
					public void dispose() {
						if (glHandle != 0) {
							// the decoded image is released together with a managed texture
							if (getTextureData().isManaged()) {
								UIImage image = ((UIImageTextureData) getTextureData()).getImage();
								image.release();
							}
							super.dispose();
						}
					}
				};
				// Taken from the decoded image before setTexture runs updateBlendFunc. The file
				// branch leaves the flag unchanged.
				mHasPremultipliedAlpha = image.isPremultipliedAlpha();
				// texture file next to the configuration file
			} else if (configPath != null && configPath.length() > 0) {
				// Drops any directory part from textureFileName and joins the name to configPath's
				// directory. For example, "a/b.cfg" with "x/t.png" gives "a/t.png". That path is
				// tried as an absolute path first, then as an internal path.
				String textureName = (String) dict.objectForKey("textureFileName");
				int rPos = textureName.lastIndexOf('/');
				if (rPos != -1) {
					textureName = textureName.substring(rPos + 1);
				}
				String textureDir = configPath.substring(0, configPath.lastIndexOf('/') + 1);

				FileHandle file;
				String sp = textureDir + textureName;
				file = Gdx.files.absolute(sp);
				if (!file.exists()) {
					file = Gdx.files.internal(sp);
				}

				if (file.exists()) {
					texture = new UITexture(file);
				}
			} else {
				texture = null;
			}
			// Every successful dictionary load ends with a texture; without one, this throws
			// rather than returning false.
			if (texture == null) {
				throw new UIRuntimeException(
						"Warning: Particle system without a texture");
			}

			// setTexture retains the new texture and applies the blend-function adjustment.
			setTexture(texture);
			result = true;
		}
		return result;
	}

	protected boolean initWithFile(FileHandle file) {
		// Set before parsing so the texture lookup in initWithDictionary can use the file's
		// directory.
		configPath = file.path();
		return initWithInputStream(file.read());
	}

	/** initializes a UIParticleSystem from a byte input stream */
	protected boolean initWithInputStream(InputStream input) {
		// Decodes the bytes as UTF-8. Closing the reader in finally also closes the given stream,
		// whether parsing succeeds or an IOException makes the result false.
		Reader reader = null;
		try {
			reader = new InputStreamReader(input, "UTF-8");
			return initWithReader(reader);
		} catch (IOException e) {
			return false;
		} finally {
			StreamUtils.closeQuietly(reader);
		}
	}

	/** initializes a particle system from a char input stream */
	protected boolean initWithReader(Reader reader) {
		boolean result = false;
		// Reads everything into a growing buffer. Once offset reaches the buffer length, read is
		// asked for 0 chars and returns 0, which doubles the buffer: 25,000 chars grow it from
		// 10,240 to 20,480 to 40,960. An IOException gives false, and the reader is not closed
		// here.
		char[] data = new char[10 * 1024];
		try {
			int count = 0;
			int offset = 0;
			while ((count = reader.read(data, offset, data.length - offset)) != -1) {
				// buffer full: grow it
				if (count == 0) {
					char[] newData = new char[data.length * 2];
					System.arraycopy(data, 0, newData, 0, data.length);
					data = newData;
				} else {
					offset += count;
				}

			}
			result = initWithData(data, 0, offset);
		} catch (IOException e) {
		}
		return result;
	}

	protected boolean initWithString(String string) {
		char[] charWritter = string.toCharArray();
		return initWithData(charWritter, 0, charWritter.length);
	}

	/** initializes a particle system with a number of particles */
	protected boolean initWithTotalParticles(int totalParticles) {

		// Allocates a new, empty array and resets the blend functions, the modes, active and
		// autoRemoveOnFinish to their defaults. Other emission values and mParticleCount are not
		// touched.
		this.totalParticles = totalParticles;

		mParticles = new UIParticle[totalParticles];

		// default, active
		active = true;

		allocatedParticles = totalParticles;

		// default blend function
		blendFuncSource = GL20.GL_ONE;
		blendFuncDestination = GL20.GL_ONE_MINUS_SRC_ALPHA;

		// default movement type;
		emitterMode = MODE_GRAVITY;
		positionType = POSITION_TYPE_FREE;

		autoRemoveOnFinish = false;

		return true;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isAutoRemoveOnFinish() {
		return autoRemoveOnFinish;
	}

	public boolean isBlendAdditive() {
		// Additive means exactly the pair GL_SRC_ALPHA, GL_ONE that setBlendAdditive(true) sets.
		return (blendFuncSource == GL20.GL_SRC_ALPHA && blendFuncDestination == GL20.GL_ONE);
	}

	public boolean isFull() {
		// A comparison with >= rather than == also treats the system as full after
		// setTotalParticles lowers the limit below the live count.
		return (mParticleCount >= totalParticles);
	}

	@Override
	public boolean isOpacityModifyRGB() {
		return opacityModifyRGB;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The node registers itself as its own timer task, so run drives updates only while it is
		// in the scene; onExit removes it before the node leaves.
		schedule(this);
	}

	@Override
	public void onExit() {
		unschedule(this);
		super.onExit();
	}

	/**
	 * Hook called at the end of updateSystem, both after the particle loop and when the node is
	 * invisible, but not after auto-removal.
	 */
	protected void postStep() {

	}

	/**
	 * Sets each live particle's remaining time to 0, so the next visible updateSystem removes them
	 * all. It reuses particleIndex as its loop variable, which updateSystem resets, and leaves
	 * emitCounter as it is.
	 */
	public void resetSystem() {
		active = true;
		elapsedTime = 0;

		for (particleIndex = 0; particleIndex < mParticleCount; ++particleIndex) {
			UIParticle p = mParticles[particleIndex];
			if (p != null) {
				p.mTimeToLive = 0;
			}
		}
	}

	@Override
	public void run(Object node, float delta) {
		// Ignores the delta argument and uses the frame time that Gdx.graphics reports.
		updateSystem(Gdx.graphics.getDeltaTime());
	}

	public final void setAngle(float angle) {
		this.angle = angle;
	}

	public final void setAngleVar(float angleVar) {
		this.angleVar = angleVar;
	}

	public final void setAutoRemoveOnFinish(boolean autoRemoveOnFinish) {
		this.autoRemoveOnFinish = autoRemoveOnFinish;
	}

	public void setBlendAdditive(boolean additive) {

		if (additive) {
			setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		} else {
			// Non-additive blending takes GL_ONE as source with premultiplied alpha and GL_SRC_ALPHA
			// otherwise, matching what updateBlendFunc would produce.
			if (mHasPremultipliedAlpha) {
				setBlendFunction(GL20.GL_ONE,
						GL20.GL_ONE_MINUS_SRC_ALPHA);
			} else {
				setBlendFunction(GL20.GL_SRC_ALPHA,
						GL20.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}

	@Override
	public void setBlendDstFunction(int dstBlendFunction) {
		// The blend setters call updateBlendFunc only on a real change, and that call may still
		// replace a GL_ONE source with GL_SRC_ALPHA.
		if (dstBlendFunction != blendFuncDestination) {
			this.blendFuncDestination = dstBlendFunction;
			updateBlendFunc();
		}
	}

	@Override
	public void setBlendFunction(int srcBlendFunction, int dstBlendFunction) {
		if (srcBlendFunction != blendFuncSource || dstBlendFunction != blendFuncDestination) {
			this.blendFuncSource = srcBlendFunction;
			this.blendFuncDestination = dstBlendFunction;
			updateBlendFunc();
		}
	}

	@Override
	public void setBlendSrcFunction(int srcBlendFunction) {
		if (srcBlendFunction != blendFuncSource) {
			this.blendFuncSource = srcBlendFunction;
			updateBlendFunc();
		}
	}

	public final void setDuration(float duration) {
		this.duration = duration;
	}

	/**
	 * the number of particles emitted per second.
	 */
	public final void setEmissionRate(float rate) {
		emissionRate = rate;
	}

	/**
	 * Gravity or Radius.
	 */
	public final void setEmitterMode(int emitterMode) {
		// No checks and no reset: switching modes keeps the other mode's stored values, which the
		// mode-checked accessors then refuse to reach.
		this.emitterMode = emitterMode;
	}

	/** sets the ending color~设置结束颜色,RGBA are 0~1 */
	public final void setEndColor(float r, float g, float b, float a) {
		endColor.set(r, g, b, a);
	}

	/** sets the ending color~设置结束颜色 */
	public final void setEndColor(Color color) {
		endColor.set(color);
	}

	/** sets the ending color variance~设置结束颜色方差,RGBA are 0~1 */
	public final void setEndColorVar(float r, float g, float b, float a) {
		endColorVar.set(r, g, b, a);
	}

	/** sets the ending color variance~设置结束颜色方差 */
	public final void setEndColorVar(Color color) {
		endColorVar.set(color);
	}

	public final void setEndRadius(float endRadius) {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		this.endRadius = endRadius;
	}

	public final void setEndRadiusVar(float endRadiusVar) {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		this.endRadiusVar = endRadiusVar;
	}

	public final void setEndSize(float endSize) {
		this.endSize = endSize;
	}

	/** Set the ending size variance in pixels. */
	public final void setEndSizeVar(float endSizeVar) {
		this.endSizeVar = endSizeVar;
	}

	public final void setEndSpin(float endSpin) {
		this.endSpin = endSpin;
	}

	public final void setEndSpinVar(float endSpinVar) {
		this.endSpinVar = endSpinVar;
	}

	public final void setGravity(float gravityX, float gravityY) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		gravity.set(gravityX, gravityY);
	}

	/**
	 * gravity of the particles.
	 */
	public final void setGravity(Vector2 value) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		gravity.set(value);
	}

	public final void setGravityX(float gv) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		gravity.x = gv;
	}

	public final void setGravityY(float gv) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		gravity.y = gv;
	}

	/**
	 * Calls updateBlendFunc only when the flag changes, so opacityModifyRGB and the source
	 * function follow the new value.
	 */
	public void setHasPremultipliedAlpha(boolean mHasPremultipliedAlpha) {
		if (this.mHasPremultipliedAlpha != mHasPremultipliedAlpha) {
			this.mHasPremultipliedAlpha = mHasPremultipliedAlpha;
			updateBlendFunc();
		}
	}

	public final void setLife(float life) {
		this.life = life;
	}

	public final void setLifeVar(float lifeVar) {
		this.lifeVar = lifeVar;
	}

	@Override
	public void setOpacityModifyRGB(boolean opacityModifyRGB) {
		this.opacityModifyRGB = opacityModifyRGB;
	}

	/** Variance of the emission position of the particles. */
	public final void setPosVar(float x, float y) {
		posVar.set(x, y);
	}

	public final void setPosVar(Vector2 posVar) {
		this.posVar.set(posVar);
	}

	/** Variance of the emission x position of the particles. */
	public final void setPosX(float x) {
		// Writes the x position variance, the same field setPosVar sets.
		posVar.x = x;
	}

	/** Variance of the emission y position of the particles. */
	public final void setPosY(float y) {
		posVar.y = y;
	}

	/** set how the particles are positioned */
	public final void setPositionType(int positionType) {
		// Drawing uses the new type at once, but the existing particles' mStartPos values were
		// recorded under the type in force when they were born.
		this.positionType = positionType;
	}

	/** sets the radial acceleration of the particles */
	public final void setRadialAccel(float radialAccel) {

		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}

		this.radialAccel = radialAccel;
	}

	/** sets the radial acceleration variance of the particles */
	public final void setRadialAccelVar(float radialAccelVar) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		this.radialAccelVar = radialAccelVar;
	}

	/**
	 * Degrees per second; initParticle converts each particle's randomized value to radians.
	 */
	public final void setRotatePerSecond(float degrees) {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		rotatePerSecond = degrees;
	}

	/**
	 * Variance of the rotation in degrees per second.
	 */
	public final void setRotatePerSecondVar(float degrees) {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		rotatePerSecondVar = degrees;
	}

	public final void setRotationIsDir(boolean t) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		rotationIsDir = t;
	}

	/** set the source position of the emitter.~设置粒子发射器的位置 */
	public final void setSourcePosition(float x, float y) {
		sourcePosition.set(x, y);
	}

	/** set the source position of the emitter */
	public final void setSourcePosition(Vector2 sourcePosition) {
		this.sourcePosition.set(sourcePosition);
	}

	public final void setSpeed(float speed) {

		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}

		this.speed = speed;
	}

	public final void setSpeedVar(float speedVar) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		this.speedVar = speedVar;
	}

	/** sets the starting color~设置开始的颜色 ,RGBA are 0~1 */
	public final void setStartColor(float r, float g, float b, float a) {
		startColor.set(r, g, b, a);
	}

	/** sets the starting color~设置粒子发射器开始的颜色 */
	public final void setStartColor(Color color) {
		startColor.set(color);
	}

	/** sets the starting color variance~设置粒子发射器开始的颜色方差,RGBA are 0~1 */
	public final void setStartColorVar(float r, float g, float b, float a) {
		startColorVar.set(r, g, b, a);
	}

	/** sets the starting color variance~设置粒子发射器开始的颜色方差 */
	public final void setStartColorVar(Color color) {
		startColorVar.set(color);
	}

	public final void setStartRadius(float startRadius) {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		this.startRadius = startRadius;
	}

	public final void setStartRadiusVar(float startRadiusVar) {
		if (emitterMode != MODE_RADIUS) {
			throw new UIRuntimeException(
					"Particle Mode should be Radius");
		}
		this.startRadiusVar = startRadiusVar;
	}

	/** set the starting size in pixels~设置开始的大小，单位是像素 */
	public final void setStartSize(float startSize) {
		this.startSize = startSize;
	}

	/** set the starting size variance in pixels.设置开始的大小变化，单位是像素 */
	public final void setStartSizeVar(float startSizeVar) {
		this.startSizeVar = startSizeVar;
	}

	public final void setStartSpin(float startSpin) {
		this.startSpin = startSpin;

	}

	public final void setStartSpinVar(float startSpinVar) {
		this.startSpinVar = startSpinVar;
	}

	public final void setTangentialAccel(float tangentialAccel) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		this.tangentialAccel = tangentialAccel;
	}

	public final void setTangentialAccelVar(float tangentialAccelVar) {
		if (emitterMode != MODE_GRAVITY) {
			throw new UIRuntimeException(
					"Particle Mode should be Gravity");
		}
		this.tangentialAccelVar = tangentialAccelVar;
	}

	@Override
	public void setTexture(Texture texture) {
		// Retains the new texture before releasing the old one, so passing the current texture
		// again never drops its count to zero in between.
		if (texture != null && texture instanceof UIReference) {
			((UIReference) texture).retain();
		}

		if (this.texture != null && this.texture instanceof UIReference) {
			((UIReference) this.texture).release();
		}
		this.texture = texture;
		updateBlendFunc();
	}

	public void setTotalParticles(int maxParticles) {
		// Only shrinking within the allocated array is allowed. Lowering the limit below the live
		// count stops emission until enough particles die, and the existing ones keep running.
		if (maxParticles > allocatedParticles) {
			// Only support resizing particle array for quads
			throw new UIRuntimeException(
					"Particle: resizing particle array only supported for quads");
		}
		totalParticles = maxParticles;
	}

	/**
	 * Stops emitting particles. Running particles will continue to run until
	 * they die Can be used for fade-out effects.~停止动画，动画还会继续直到粒子消失
	 */
	public void stopSystem() {
		// Setting elapsedTime to duration marks the time as used up. Clearing emitCounter means a
		// later resetSystem starts emission without a backlog.
		active = false;
		elapsedTime = duration;
		emitCounter = 0;
	}

	/**
	 * Does nothing without a texture. With the default pair GL_ONE, GL_ONE_MINUS_SRC_ALPHA,
	 * premultiplied textures get opacityModifyRGB true and others get source GL_SRC_ALPHA. Every
	 * other pair leaves opacityModifyRGB false.
	 */
	protected void updateBlendFunc() {
		if (texture == null) {
			return;
		}
		opacityModifyRGB = false;
		// with the premultiplied-alpha blend function, textures without
		// premultiplied alpha use the source alpha instead
		if (blendFuncSource == GL20.GL_ONE
				&& blendFuncDestination == GL20.GL_ONE_MINUS_SRC_ALPHA) {
			if (mHasPremultipliedAlpha) {
				opacityModifyRGB = true;
			} else {
				blendFuncSource = GL20.GL_SRC_ALPHA;
			}
		}
	}

	/**
	 * Empty hook that receives each live particle and its computed draw position once per visible
	 * update.
	 */
	protected void updateQuadWithParticle(UIParticle particle, float x, float y) {
	}

	public void updateSystem() {
		// A zero time step emits nothing and moves nothing, but still removes particles whose time
		// is already used up.
		updateSystem(0);
	}

	/**
	 * system update.
	 * 
	 * @param dt time difference between system update.
	 */
	protected void updateSystem(float dt) {
		// Emission runs first, then the particle loop ages, moves and draws each live particle, or
		// removes it once its time is used up.
		if (texture == null) {
			return;
		}
		if (active && emissionRate > 0) {

			// Seconds between emissions. For example, 75 per second gives about 0.0133 s; a 0.016
			// s frame pushes emitCounter past that, so one particle is added and about 0.0027 s
			// carries over.
			float rate = 1.0f / emissionRate;

			// Time is not accumulated while the system is full, so a burst of catch-up particles
			// can't pile up as slots free.
			if (mParticleCount < totalParticles) {
				emitCounter += dt;
			}

			while (mParticleCount < totalParticles && emitCounter > rate) {
				addParticle();
				emitCounter -= rate;
			}

			elapsedTime += dt;

			// Once elapsedTime passes a finite duration, emission stops; the live particles keep
			// running until they die.
			if (duration != DURATION_INFINITY && duration < elapsedTime) {
				stopSystem();
			}
		}

		particleIndex = 0;

		// Current reference point for FREE and RELATIVE particles, matching what initParticle
		// recorded in mStartPos at birth.
		if (positionType == POSITION_TYPE_FREE) {
			convertToWorldSpace(emitterPosition.set(0, 0));
		} else if (positionType == POSITION_TYPE_RELATIVE) {
			getPosition(emitterPosition);
		}

		// While the node is hidden, emission still runs, but live particles neither age nor move.
		if (!isVisible()) {
			postStep();
			return;
		}

		// draw the particles
		while (particleIndex < mParticleCount) {

			// Time is subtracted before the check, so a particle is removed on the first update in
			// which its time reaches 0 or less.
			UIParticle p = mParticles[particleIndex];
			p.mTimeToLive -= dt;
			if (p.mTimeToLive > 0) {
				// Mode A: gravity, direction, radial accel, tangential accel
				if (emitterMode == MODE_GRAVITY) {

					Vector2 tmp = tempVelocity;
					Vector2 radial = tempDirection;
					Vector2 tangential = tempNormal;

					// radial acceleration
					if (p.mPos.x == 0 && p.mPos.y == 0) {
						radial.set(0, 0);

					} else {

						radial.set(p.mPos).nor();
					}
					tangential.set(radial);
					radial.scl(p.mRadialAccel);

					// Rotates the unit radial vector by 90 degrees: (x, y) becomes (-y, x), so (1,
					// 0) gives a tangential direction of (0, 1).
					float newy = tangential.x;
					tangential.x = -tangential.y;
					tangential.y = newy;
					tangential.scl(p.mTangentialAccel);
					// 加上速度
					tmp.set(radial).add(tangential).add(gravity).scl(dt);

					p.mDirection.add(tmp);
					// Velocity is integrated first and position second. yCoordFlipped scales the
					// whole step, so with -1 both x and y movement are inverted.
					tmp.set(p.mDirection).scl(dt).scl(yCoordFlipped);
					p.mPos.add(tmp);

				} else if (emitterMode == MODE_RADIUS) {
					// Mode B: radius movement

					// calculate the angle
					p.mAngle += p.mDegreesPerSecond * dt;

					p.mRadius += p.mDeltaRadius * dt;

					p.mPos.set(-MathUtils.cos(p.mAngle) * p.mRadius, -MathUtils.sin(p.mAngle) * p.mRadius);
					p.mPos.y *= yCoordFlipped;
				}

				// color
				p.mColor.add(p.mDeltaColor.r * dt, p.mDeltaColor.g * dt,
						p.mDeltaColor.b * dt, p.mDeltaColor.a * dt);

				// size
				p.mSize += (p.mDeltaSize * dt);
				// do not allow the particle to have a size less than 0
				p.mSize = Math.max(0, p.mSize);

				// angle
				p.mRotation += (p.mDeltaRotation * dt);

				float newX, newY;

				// FREE and RELATIVE draw at mStartPos + mPos - emitterPosition, while GROUPED
				// draws at mPos unchanged.
				if (positionType == POSITION_TYPE_FREE
						|| positionType == POSITION_TYPE_RELATIVE) {
					// is relative to its owner
					float diffX = p.mPos.x - emitterPosition.x;
					float diffY = p.mPos.y - emitterPosition.y;
					newX = p.mStartPos.x + diffX;
					newY = p.mStartPos.y + diffY;
				} else {
					newX = p.mPos.x;
					newY = p.mPos.y;
				}
				updateQuadWithParticle(p, newX, newY);

				++particleIndex;
			} else {

				// move the dead particle to the end of the active range
				if (particleIndex != mParticleCount - 1) {
					UIParticle tmp = mParticles[particleIndex];
					mParticles[particleIndex] = mParticles[mParticleCount - 1];
					mParticles[mParticleCount - 1] = tmp;
				}
				mParticleCount--;
				// When the last particle dies and auto-removal is on, the node unschedules itself
				// and leaves its parent; postStep is skipped on this path.
				if (mParticleCount == 0 && autoRemoveOnFinish) {
					unschedule(this);
					removeFromParent();
					return;
				}
			}
		} // while

		postStep();
	}
}
