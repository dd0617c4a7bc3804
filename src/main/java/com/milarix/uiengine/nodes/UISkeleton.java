/*
 * A scene node that shows a Spine skeleton, plays its animations and draws its region attachments
 * into the engine's sprite batch. Constructors either load the atlas and skeleton data from files
 * or take them ready-made, then initSkeleton builds the posed skeleton, sizes the node from its
 * measured bounds and centres the anchor. The animation methods create an AnimationState when
 * first needed and schedule the node as its own timer task. run advances that state, applies it to
 * the skeleton and unschedules once no track holds an entry. onRender either draws debug shapes or
 * walks the draw order, recursing into nested skeletons.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.scheduler.UITimerTask;

import java.util.ArrayList;

public class UISkeleton extends UINode implements UIBlendProtocol, UITimerTask
{
	/**
	 * Shared by every instance: onRender overwrites it with the current modelview translated to
	 * the node origin just before drawSlots passes it to each batch.draw call.
	 */
	private static final Matrix4 tempMatrix = new Matrix4();
	/**
	 * Scratch buffer for one quad, 4 vertices of 6 floats; it is filled and drawn before any
	 * recursion into a child skeleton, so nested calls do not clobber a pending quad.
	 */
	private static final float[] quadVertices = new float[24];

	private TextureAtlas atlas;
	private Skeleton skeleton;
	private SkeletonData skeletonData;
	private AnimationState animationState;

	private boolean debugDraw;
	/**
	 * True only when the four-argument file constructor built the atlas itself; dispose releases
	 * the atlas only in that case.
	 */
	private boolean ownsAtlas;
	/**
	 * True when the data was read from a file here or handed in with ownData true; copies always
	 * set it false.
	 */
	private boolean ownsSkeletonData;
	/**
	 * Passed to updateWorldVertices as the premultiply flag, which fits the default GL_ONE source
	 * factor below.
	 */
	private boolean opacityModifyRGB = true;
	private int blendSrcFunction = GL20.GL_ONE;
	private int blendDstFunction = GL20.GL_ONE_MINUS_SRC_ALPHA;

	/**
	 * FIFO of deltas pushed by setAnimationStateDeltaTime and read only while deltaTimeCtrled is
	 * set. Pushing 0.1 and 0.2 makes the next two runs advance by 0.1 and then 0.2; after that,
	 * runs advance by nothing but still apply the pose.
	 */
	ArrayList<DeltaTime> deltaTimeQueue = new ArrayList<DeltaTime>();
	boolean deltaTimeCtrled = false;

	/**
	 * Used by copyWithZone, which fills in skeleton, data and atlas afterwards; until then
	 * skeleton is null.
	 */
	protected UISkeleton() {}

	public UISkeleton (FileHandle skeletonFile, FileHandle atlasFile)
	{
		// Atlas pages are resolved relative to the atlas file's folder, at scale 1.
		this(skeletonFile, atlasFile, atlasFile.parent(), 1);
	}

	public UISkeleton (FileHandle skeletonFile, FileHandle atlasFile, float scale)
	{
		this(skeletonFile, atlasFile, atlasFile.parent(), scale);
	}

	/**
	 * The parser is chosen by extension: "json" in any case uses SkeletonJson, and every other
	 * extension is read as Spine binary. The scale is handed to the loader, which applies it to
	 * the loaded data.
	 */
	public UISkeleton (FileHandle skeletonFile, FileHandle atlasFile, FileHandle pathPrefix, float scale)
	{
		ownsAtlas = true;
		atlas = new TextureAtlas(atlasFile, pathPrefix);

		ownsSkeletonData = true;
		if (skeletonFile.extension().equalsIgnoreCase("json")) {
			SkeletonJson json = new SkeletonJson(atlas);
			json.setScale(scale);
			skeletonData = json.readSkeletonData(skeletonFile);
		} else {
			SkeletonBinary binary = new SkeletonBinary(atlas);
			binary.setScale(scale);
			skeletonData = binary.readSkeletonData(skeletonFile);
		}

		initSkeleton();
	}

	public UISkeleton (FileHandle skeletonFile, TextureAtlas atlas)
	{
		this(skeletonFile, atlas, 1);
	}

	public UISkeleton (FileHandle skeletonFile, TextureAtlas atlas, float scale)
	{
		// The atlas is borrowed, so dispose will leave it intact.
		ownsAtlas = false;
		this.atlas = atlas;

		ownsSkeletonData = true;
		if (skeletonFile.extension().equalsIgnoreCase("json")) {
			SkeletonJson json = new SkeletonJson(this.atlas);
			json.setScale(scale);
			skeletonData = json.readSkeletonData(skeletonFile);
		} else {
			SkeletonBinary binary = new SkeletonBinary(this.atlas);
			binary.setScale(scale);
			skeletonData = binary.readSkeletonData(skeletonFile);
		}

		initSkeleton();
	}

	public UISkeleton (SkeletonData skeletonData)
	{
		this(skeletonData, true);
	}

	public UISkeleton (SkeletonData skeletonData, boolean ownData)
	{
		ownsAtlas = false;
		// The flag is recorded, but no atlas is held here at all.
		ownsSkeletonData = ownData;
		this.skeletonData = skeletonData;

		initSkeleton();
	}

	private void initSkeleton ()
	{
		skeleton = new Skeleton(skeletonData);
		// World transforms must be current before the bounds are measured, otherwise every bone
		// would sit at the origin.
		skeleton.updateWorldTransform();

		SkeletonBounds bounds = new SkeletonBounds();
		// SkeletonBounds measures bounding-box attachments only; a skeleton without them leaves
		// the extremes untouched and falls back to computeBounds over the region attachments.
		bounds.update(skeleton, true);

		// bounds left at their initial extremes mean nothing was measured
		if (bounds.getMinX() == Integer.MAX_VALUE || bounds.getMinY() == Integer.MAX_VALUE
			|| bounds.getMaxX() == Integer.MIN_VALUE || bounds.getMaxY() == Integer.MIN_VALUE)
		{
			computeBounds();
		}
		else
		{
			setSize(bounds.getWidth(), bounds.getHeight());
		}

		// The anchor is centred and ignoreAnchorPointForPosition is turned off, so the node's
		// position refers to its centre.
		setAnchorPoint(0.5f, 0.5f);
		ignoreAnchorPointForPosition(false);
	}

	private void drawSlots (UISpriteBatch batch, Skeleton skeleton)
	{
		// Tracks the additive mode set within this call only, starting from the node's own blend
		// pair that onRender installed.
		boolean additiveBlend = false;

		Array<Slot> drawOrder = skeleton.getDrawOrder();
		for (int i = 0, n = drawOrder.size; i < n; i++) {
			Slot slot = drawOrder.get(i);
			Attachment attachment = slot.getAttachment();

			if (attachment instanceof RegionAttachment)
			{
				RegionAttachment region = (RegionAttachment) attachment;
				// Writes positions, UVs and the slot colour times the skeleton colour,
				// premultiplied by alpha when opacityModifyRGB is set.
				region.updateWorldVertices(slot, opacityModifyRGB);
				float[] worldVertices = region.getWorldVertices(); // x, y, color, u, v per vertex

				// switch blending only when the slot's additive flag changes
				if ((slot.getData().getBlendMode() == BlendMode.additive) != additiveBlend) {
					// Additive slots keep the node's source factor but use GL_ONE as destination,
					// and leaving additive mode restores the node's destination factor.
					// setBlendFunction is called only when the mode flips, not once per slot.
					additiveBlend = !additiveBlend;
					if (additiveBlend)
						batch.setBlendFunction(blendSrcFunction, GL20.GL_ONE);
					else
						batch.setBlendFunction(blendSrcFunction, blendDstFunction);
				}

				// One quad for the batch: 4 vertices of 6 floats each (x, y, z, color, u, v), 24
				// floats starting at offset 0.
				for (int v = 0; v < 4; v++) {
					// Spreads the 5-float Spine layout into 6 floats with z inserted at 0: for v =
					// 2, source floats 10..14 go to 12, 13, 15, 16 and 17, and 14 becomes 0.
					quadVertices[v * 6] = worldVertices[v * 5];
					quadVertices[v * 6 + 1] = worldVertices[v * 5 + 1];
					quadVertices[v * 6 + 2] = 0;
					quadVertices[v * 6 + 3] = worldVertices[v * 5 + 2];
					quadVertices[v * 6 + 4] = worldVertices[v * 5 + 3];
					quadVertices[v * 6 + 5] = worldVertices[v * 5 + 4];
				}
				batch.draw(region.getRegion().getTexture(), quadVertices, 0, 24, tempMatrix);
			}
			else if (attachment instanceof SkeletonAttachment)
			{
				Skeleton childSkeleton = ((SkeletonAttachment) attachment).getSkeleton();
				if (childSkeleton != null)
				{
					// The child is placed at the slot bone's world position, and its root bone
					// takes the bone's world scale and rotation relative to its own values. For
					// example, a root scale of 0.5 under a world scale of 2 becomes 1 + 2 - 0.5 =
					// 2.5.
					Bone slotBone = slot.getBone();
					Bone childRootBone = childSkeleton.getRootBone();

					float oldScaleX = childRootBone.getScaleX();
					float oldScaleY = childRootBone.getScaleY();
					float oldRotation = childRootBone.getRotation();

					childSkeleton.setX(slotBone.getWorldX());
					childSkeleton.setY(slotBone.getWorldY());
					childRootBone.setScaleX(1 + slotBone.getWorldScaleX() - oldScaleX);
					childRootBone.setScaleY(1 + slotBone.getWorldScaleY() - oldScaleY);
					childRootBone.setRotation(slotBone.getWorldRotationX() + oldRotation);
					childSkeleton.updateWorldTransform();

					// Recursion draws the child's own draw order with the same batch and matrix.
					drawSlots(batch, childSkeleton);

					// reset skeleton
					childSkeleton.setX(0);
					// Position goes back to 0 and not to its earlier value, while scale and
					// rotation are restored exactly, so the next frame starts from the same root
					// values.
					childSkeleton.setY(0);
					childRootBone.setScaleX(oldScaleX);
					childRootBone.setScaleY(oldScaleY);
					childRootBone.setRotation(oldRotation);
				}
			}
		}
	}

	private void computeBounds ()
	{
		// Float extremes that any real corner replaces; if no slot holds a region attachment, they
		// survive into setSize unchanged.
		float left = Integer.MAX_VALUE;
		float bottom = Integer.MAX_VALUE;
		float right = Integer.MIN_VALUE;
		float top = Integer.MIN_VALUE;

		// Walks the slots in setup order, not draw order, which is enough for a union of boxes.
		Array<Slot> drawOrder = skeleton.getSlots();
		for (int i = 0, n = drawOrder.size; i < n; i++) {
			Slot slot = drawOrder.get(i);
			Attachment attachment = slot.getAttachment();
			if (attachment instanceof RegionAttachment) {
				Bone bone = slot.getBone();
				Skeleton skeleton = slot.getSkeleton();
				RegionAttachment regionAttachment = (RegionAttachment) attachment;
				// Writes into the attachment's own world-vertex array. At 5 floats per vertex, the
				// x,y pairs sit at 0, 5, 10 and 15.
				float[] vertex = regionAttachment.getWorldVertices();

				float[] offset = regionAttachment.getOffset();
				// Each corner is the bone's affine matrix (a b / c d) applied to the offset, plus
				// the skeleton and bone position. For example, offset (10, 0) with an identity
				// bone at world (100, 50) gives (110, 50).
				float sx = skeleton.getX() + bone.getWorldX();
				float sy = skeleton.getY() + bone.getWorldY();

				float a = bone.getA(), b = bone.getB(), c = bone.getC(), d = bone.getD();
				float x = offset[6], y = offset[7];
				vertex[0] = (x * a + y * b + sx);
				vertex[1] = (x * c + y * d + sy);

				x = offset[0];
				y = offset[1];
				vertex[5] = (x * a + y * b + sx);
				vertex[6] = (x * c + y * d + sy);

				x = offset[2];
				y = offset[3];
				vertex[10] = (x * a + y * b + sx);
				vertex[11] = (x * c + y * d + sy);

				x = offset[4];
				y = offset[5];
				vertex[15] = (x * a + y * b + sx);
				vertex[16] = (x * c + y * d + sy);

				left = Math.min(left, vertex[0]);
				bottom = Math.min(bottom, vertex[1]);
				right = Math.max(right, vertex[0]);
				top = Math.max(top, vertex[1]);

				left = Math.min(left, vertex[5]);
				bottom = Math.min(bottom, vertex[6]);
				right = Math.max(right, vertex[5]);
				top = Math.max(top, vertex[6]);

				left = Math.min(left, vertex[10]);
				bottom = Math.min(bottom, vertex[11]);
				right = Math.max(right, vertex[10]);
				top = Math.max(top, vertex[11]);

				left = Math.min(left, vertex[15]);
				bottom = Math.min(bottom, vertex[16]);
				right = Math.max(right, vertex[15]);
				top = Math.max(top, vertex[16]);
			}
		}

		// The node size is the axis-aligned box of all region corners; its position within the
		// skeleton is not kept.
		setSize(right - left, top - bottom);
	}

	// ################################ private methods END ################################

	// ################################ public methods BEGIN ################################
	public AnimationState.TrackEntry addAnimation (int trackIndex, String animationName, boolean loop, float delay)
	{
		// The state is created lazily over fresh data from skeletonData; mixes set later live in
		// that data object.
		if (animationState == null)
			animationState = new AnimationState(new AnimationStateData(skeletonData));

		AnimationState.TrackEntry entry = animationState.addAnimation(trackIndex, animationName, loop, delay);

		// run unschedules itself once all tracks are empty, so queueing an animation must
		// re-register the node.
		if (!isScheduled(this)) {
			this.schedule(this);
		}
		return entry;
	}

	public void addAnimationListener (AnimationState.AnimationStateListener listener)
	{
		if (animationState == null)
			animationState = new AnimationState(new AnimationStateData(skeletonData));

		animationState.addListener(listener);
	}

	public void clearAllAnimationMix ()
	{
		if (animationState == null)
			animationState = new AnimationState(new AnimationStateData(skeletonData));
		// Replaces the mix table with an empty one. When no state exists yet, a state is built
		// first and its data is then swapped at once.
		animationState.setData(new AnimationStateData(skeletonData));
	}

	public void clearTrack ()
	{
		// Does nothing before any animation call has created the state.
		if (animationState != null) {
			animationState.clearTracks();
		}
	}

	public void clearTrack (int trackIndex)
	{
		if (animationState != null) {
			animationState.clearTrack(trackIndex);
		}
	}

	@Override
	public Object copyWithZone (UIZone pZone)
	{
		UISkeleton copy;

		UIZone tZone = pZone;

		// A zone that already carries a target means a subclass is copying and supplies the
		// instance. Otherwise a new one is made and wrapped so super copies node properties into
		// it.
		if ((pZone) != null && pZone.mCopyObject != null)
		{
			copy = (UISkeleton) (pZone.mCopyObject);
		}
		else
		{
			copy = new UISkeleton();
			tZone = new UIZone(copy);
		}

		super.copyWithZone(tZone);
		// The copy shares the atlas and data but never owns them. The animation state, listeners,
		// debug flag, delta queue and deltaTimeCtrled are not carried over, so the copy stays
		// still until an animation is set.
		copy.ownsAtlas = false;
		copy.ownsSkeletonData = false;

		copy.opacityModifyRGB = opacityModifyRGB;
		copy.blendSrcFunction = blendSrcFunction;
		copy.blendDstFunction = blendDstFunction;

		copy.atlas = atlas;
		// The new Skeleton is built from the current one and takes its pose; its world transform
		// is refreshed before the first draw.
		copy.skeleton = new Skeleton(skeleton);
		copy.skeletonData = skeleton.getData();
		copy.skeleton.updateWorldTransform();
		copy.setAnchorPoint(0.5f, 0.5f);
		copy.ignoreAnchorPointForPosition(false);

		return copy;
	}

	@Override
	public void dispose ()
	{
		super.dispose();

		// Listeners are cleared while the state still exists; after this the state is nulled and
		// the call would do nothing.
		this.removeListeners();

		if (atlas != null) {
			if (ownsAtlas) {
				atlas.dispose();
			}
			atlas = null;
		}

		// Spine's skeleton data holds no GL resources (the atlas owns the textures), so an owned
		// one is only dropped.
		skeletonData = null;

		skeleton = null;

		if (animationState != null)
		{
			// Clearing the tracks before dropping the state empties whatever entries remain queued
			// or playing.
			animationState.clearTracks();
			animationState = null;
		}
	}

	public Bone findBone (String boneName)
	{
		return skeleton.findBone(boneName);
	}

	public int findBoneIndex (String boneName)
	{
		Bone bone = skeleton.findBone(boneName);
		// Returns -1 when no bone has that name; findSlotIndex below follows the same rule.
		return bone == null ? -1 : bone.getData().getIndex();
	}

	public Slot findSlot (String slotName)
	{
		return skeleton.findSlot(slotName);
	}

	public int findSlotIndex (String slotName)
	{
		Slot slot = skeleton.findSlot(slotName);
		return slot == null ? -1 : slot.getData().getIndex();
	}

	public Attachment getAttachment (int slotIndex, String attachmentName)
	{
		return skeleton.getAttachment(slotIndex, attachmentName);
	}

	public Attachment getAttachment (String slotName, String attachmentName)
	{
		return skeleton.getAttachment(slotName, attachmentName);
	}

	@Override
	public int getBlendDstFunction ()
	{
		return blendDstFunction;
	}

	@Override
	public int getBlendSrcFunction ()
	{
		return blendSrcFunction;
	}

	public Array<Bone> getBones ()
	{
		return skeleton.getBones();
	}

	public AnimationState.TrackEntry getCurrent (int trackIndex)
	{
		if (animationState != null) {
			return animationState.getCurrent(trackIndex);
		}

		return null;
	}

	public SkeletonData getData ()
	{
		return skeletonData;
	}

	public Array<Slot> getDrawOrder ()
	{
		return skeleton.getDrawOrder();
	}

	public boolean getIsDeltaTimeCtrled ()
	{
		return deltaTimeCtrled;
	}

	public Bone getRootBone ()
	{
		return skeleton.getRootBone();
	}

	public Skin getSkin ()
	{
		return skeleton.getSkin();
	}

	public Array<Slot> getSlots ()
	{
		return skeleton.getSlots();
	}

	public float getTimeScale ()
	{
		// Reports 1 before any state exists, while setTimeScale is ignored until then, so set the
		// scale after the first animation call.
		if (animationState != null) {
			return animationState.getTimeScale();
		}
		return 1.0f;
	}

	public boolean isFlipX ()
	{
		return skeleton.getFlipX();
	}

	public boolean isFlipY ()
	{
		return skeleton.getFlipY();
	}

	@Override
	public boolean isOpacityModifyRGB ()
	{
		return opacityModifyRGB;
	}

	public boolean isRunningAnimation ()
	{
		// False both before the state exists and when every track index holds null.
		if (animationState != null) {
			return hasRunningTrack();
		}

		return false;
	}

	@Override
	public void onRender (UISpriteBatch spriteBatch)
	{
		if (debugDraw)
		{
			// The batch is ended so the debug shape renderer can draw on its own, then begun again
			// so later nodes keep batching.
			spriteBatch.end();

			// 获取矩阵
			UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW, tempMatrix);

			// 移动矩阵到中心点
			tempMatrix.translate(getOriginX(), getOriginY(), 0);

			// 取到renderer
			SkeletonRendererDebug debugRenderer = UIStage.getInstance().getSkeletonRendererDebug();

			// 设置所有矩阵到debugRender
			debugRenderer.getShapeRenderer().setProjectionMatrix(UIStage.getInstance().getCamera().combined);
			// Projection comes from the stage camera and the transform from the origin-shifted
			// modelview, matching the space that drawSlots uses.
			debugRenderer.getShapeRenderer().setTransformMatrix(tempMatrix);
			debugRenderer.draw(skeleton);

			spriteBatch.begin();
		}
		else
		{
			// 获取矩阵
			UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW, tempMatrix);

			// 移动矩阵到中心点
			tempMatrix.translate(getOriginX(), getOriginY(), 0);

			// The custom shader applies to this node only and is reset afterwards;
			// setupCustomMatrices runs once it is bound.
			if (mShaderProgram != null)
			{
				spriteBatch.setShader(mShaderProgram);
				setupCustomMatrices();
			}

			// The batch's current blend pair is saved so that the node's own pair, and any
			// additive switches in drawSlots, do not leak to later nodes.
			int my = spriteBatch.getBlendSrcFunc();
			int mz = spriteBatch.getBlendDstFunc();

			spriteBatch.setBlendFunction(blendSrcFunction, blendDstFunction);

			drawSlots(spriteBatch, skeleton);

			// 恢复原来的blend
			spriteBatch.setBlendFunction(my, mz);

			if (mShaderProgram != null)
			{
				spriteBatch.setShader(null);
			}
		}
	}

	public void removeListener (AnimationState.AnimationStateListener listener)
	{
		if (animationState != null) {
			animationState.removeListener(listener);
		}
	}

	public void removeListeners ()
	{
		if (animationState != null) {
			animationState.clearListeners();
		}
	}

	@Override
	public void run (Object pTarget, float pTimeDelta)
	{
		if (animationState != null)
		{
			// In controlled mode each tick uses at most one queued delta and removes it from the
			// head; the frame delta is ignored.
			if (deltaTimeCtrled)
			{
				if (deltaTimeQueue.size() > 0)
				{
					animationState.update(deltaTimeQueue.get(0).getDelta());
					deltaTimeQueue.remove(0);
				}
			}
			else
			{
				// Uses the global frame delta rather than pTimeDelta.
				animationState.update(Gdx.graphics.getDeltaTime());
			}

			animationState.apply(skeleton);
			skeleton.updateWorldTransform();

			// Stops ticking once no track holds an entry; an addAnimation or setAnimation call
			// schedules the node again.
			if (!hasRunningTrack()) {
				this.unschedule(this);
			}
		} else {
			// Without a state there is nothing to advance, so the task removes itself.
			this.unschedule(this);
		}
	}

	public AnimationState.TrackEntry setAnimation (int trackIndex, String animationName, boolean loop)
	{
		if (animationState == null)
			animationState = new AnimationState(new AnimationStateData(skeletonData));

		AnimationState.TrackEntry entry = animationState.setAnimation(trackIndex, animationName, loop);

		if (!isScheduled(this)) {
			this.schedule(this);
		}
		return entry;
	}

	public void setAnimationMix (String fromAnimationName, String toAnimationName, float duration)
	{
		if (animationState == null) {
			animationState = new AnimationState(new AnimationStateData(skeletonData));
		}

		// The mix is stored in the state's current data, and setAnimationStateData or
		// clearAllAnimationMix replaces that data and its mixes.
		animationState.getData().setMix(fromAnimationName, toAnimationName, duration);
	}

	public void setAnimationStateData (AnimationStateData animationStateData)
	{
		if (animationState != null)
		{
			// The old state's tracks are cleared, and its listeners are not moved to the new
			// state.
			animationState.clearTracks();
		}

		animationState = new AnimationState(animationStateData);

		// The node is scheduled even with empty tracks; the first run then finds no entry and
		// unschedules it.
		if (!isScheduled(this)) {
			this.schedule(this);
		}
	}

	/**
	 * Entries pile up even while deltaTimeCtrled is off, and they are only consumed once it is
	 * turned on.
	 */
	public void setAnimationStateDeltaTime (float deltaTime)
	{
		// 添加新的deltaTime
		deltaTimeQueue.add(new DeltaTime(deltaTime));
	}

	public void setAttachment (String slotName, String attachmentName)
	{
		skeleton.setAttachment(slotName, attachmentName);
	}

	@Override
	public void setBlendDstFunction (int dst)
	{
		blendDstFunction = dst;
	}

	@Override
	public void setBlendFunction (int src, int dst)
	{
		blendSrcFunction = src;
		blendDstFunction = dst;
	}

	@Override
	public void setBlendSrcFunction (int src)
	{
		blendSrcFunction = src;
	}

	public void setBonesToSetupPose ()
	{
		skeleton.setBonesToSetupPose();
	}

	public void setDebugDraw (boolean value)
	{
		debugDraw = value;
	}

	public void setDrawOrder (Array<Slot> drawOrder)
	{
		skeleton.setDrawOrder(drawOrder);
	}

	public void setFlipX (boolean flipX)
	{
		skeleton.setFlipX(flipX);
		// The world transform is refreshed so the flip shows even when no animation is ticking.
		skeleton.updateWorldTransform();
	}

	public void setFlipY (boolean flipY)
	{
		skeleton.setFlipY(flipY);
		skeleton.updateWorldTransform();
	}

	public void setIsDeltaTimeCtrled (boolean deltaTimeCtrled)
	{
		this.deltaTimeCtrled = deltaTimeCtrled;
	}

	@Override
	public void setOpacityModifyRGB (boolean value)
	{
		// The flag itself is read at draw time, while updateColor only refreshes the stored tint.
		if (opacityModifyRGB != value)
		{
			opacityModifyRGB = value;

			updateColor();
		}
	}

	public void setSkin (String skinName)
	{
		skeleton.setSkin(skinName);
		// Setup pose is applied after the skin change so slots show the new skin's setup
		// attachments.
		skeleton.setToSetupPose();
	}

	public void setSlotsToSetupPose ()
	{
		skeleton.setSlotsToSetupPose();
	}

	/** Sets the time scale for this skeleton, affecting playback of all animations set to it.
	 * @param timeScale 1 is normal playback, < 1 slower playback, > 1 faster playback. */
	public void setTimeScale (float timeScale)
	{
		if (animationState != null) {
			animationState.setTimeScale(timeScale);
		}
	}

	public void setToSetupPose ()
	{
		skeleton.setToSetupPose();
	}

	/**
	 * Empty hook, called right after a custom shader is bound in onRender.
	 */
	protected void setupCustomMatrices ()
	{

	}

	@Override
	protected void updateColor ()
	{
		// Copies the node's displayed colour into the skeleton tint, which updateWorldVertices
		// folds into every region's vertex colour.
		float r = mDisplayedColor.r;
		float g = mDisplayedColor.g;
		float b = mDisplayedColor.b;
		float a = mDisplayedColor.a;
		// Kept straight: drawSlots' updateWorldVertices premultiplies by alpha when opacityModifyRGB is on.
		skeleton.getColor().set(r, g, b, a);
	}
	// ################################ public methods END ################################

	/**
	 * Whether a track of the animation state still plays an entry.
	 */
	private boolean hasRunningTrack ()
	{
		// Track indices can hold null, for example after clearTrack; the tracks [null, entry]
		// still count as running.
		Array<AnimationState.TrackEntry> tracks = animationState.getTracks();
		for (int i = 0, n = tracks.size; i < n; i++) {
			if (tracks.get(i) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps one queued delta consumed by run.
	 */
	private class DeltaTime
	{
		private float delta;

		public DeltaTime (float t)
		{
			delta = t;
		}

		public float getDelta ()
		{
			return delta;
		}
	}

}
