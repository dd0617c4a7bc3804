/*
 * Animates a page turn in a UIPageControl by spinning each page as a thin, lit slab.
 * onInitTransition sizes a shared container node, two offscreen frame buffers, the UICrystalModel
 * slab and three light textures. onTransition then runs for each page on each frame. It clones the
 * page into the container as the front or back face and routes each clone through a UIGridDummy
 * whose frame buffer becomes the slab's face texture. It also rotates, swings, fades and
 * depth-pushes the page. The container's z is driven by tagged tweens that push it back while a
 * finger is down and pull it forward afterwards, and onDeinitTransition disposes what these steps
 * created.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.actions.base.UIActionTweenListener;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.grid.UIGridDummy;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShader;
import com.milarix.uiengine.shaders.UIShaderPositionPremultialphaTexColor;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.widgets.common.UICellProtocol;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;

/**
 * crystal turn page trans
 */
public class UIBarrelCrystal extends UIBarrel{

	// over swing length
	private static final float swingDistance = Gdx.graphics.getWidth() / 6;

	// texture of crystal
	private Texture frontBackLightTexture;
	private Texture topBottomLightTexture;
	private Texture slideLightTexture;

	// model of crystal, and node of crystal
	private UICrystalModel crystalModel;
	
	/**
	 * Offscreen targets of the front and back grids, whose color textures the model draws as page
	 * faces; they are built with pixel sizes rounded up and rebuilt only after releaseResources.
	 */
	private FrameBuffer frontBuffer;
	private FrameBuffer backBuffer;

	// grid of crystal front and back
	private UIGridDummy frontGrid, backGrid;

	// width of crystal
	private float barrelWidth;

	// height of crystal
	private float barrelHeight;

	/**
	 * Fade thresholds on the absolute time: opacity is 1 below 0.325 and 0 above 0.725. In between
	 * it is 1 - (absTime - 0.625) * 10, so 0.675 gives 0.5 and 0.725 gives 0.
	 */
	private final float fullOpacityEdge = 0.5f - 0.175f, fadeStart = 0.5f + 0.225f, fadeWidth = 0.1f,
			fadeScale = 1f / fadeWidth;

	/**
	 * Holds the page clones and the slab; one instance is reused across transitions, tagged so the
	 * page control can tell it apart from pages, and parented lazily in onTransition.
	 */
	private UINode container = null;

	/**
	 * Tagged with a fixed base plus the target index, so a change of target page is detected and
	 * the stale clone replaced.
	 */
	private UINode frontNode = null, backNode = null;// from target node clone out
	private UIPageControl pageControl = null;
	/**
	 * Z speed set by startPushTween and reused, sign flipped, by startPullTween; it stays 0 until
	 * a push has started.
	 */
	private float moveSpeed = 0;
	/**
	 * Depth the container is pushed back to while touched: a quarter of the screen height, read
	 * once per instance, e.g. 200 on an 800 pixel high screen.
	 */
	private final float pushDistance = (float)(Gdx.graphics.getHeight() / 4.);

	@Override
	public void onDeinitTransition() {
		super.onDeinitTransition();
		// Grids, buffers and model go first; the light textures and clones follow, each nulled so
		// a later onInitTransition recreates them.
		releaseResources();

		if (topBottomLightTexture != null) {
			topBottomLightTexture.dispose();
			topBottomLightTexture = null;
		}
		if (slideLightTexture != null) {
			slideLightTexture.dispose();
			slideLightTexture = null;
		}
		if (frontBackLightTexture != null) {
			frontBackLightTexture.dispose();
			frontBackLightTexture = null;
		}
		
		if (frontNode != null) {
			frontNode.removeFromParent();
			frontNode.dispose();
			frontNode = null;
		}
		if (backNode != null) {
			backNode.removeFromParent();
			backNode.dispose();
			backNode = null;
		}
	}

	/**
	 * Drops every size-dependent resource, both on deinit and when a new width or height differs
	 * from the model's, after which prepareResources rebuilds them. The model is detached before
	 * disposal so no parent keeps it in its tree.
	 */
	private void releaseResources() {
		if (frontGrid != null) {
			frontGrid.release();
			frontGrid = null;
		}

		if (backGrid != null) {
			backGrid.release();
			backGrid = null;
		}

		if (frontBuffer != null) {
			frontBuffer.dispose();
			frontBuffer = null;
		}

		if (backBuffer != null) {
			backBuffer.dispose();
			backBuffer = null;
		}

		if (crystalModel != null) {
			crystalModel.removeFromParent();
			crystalModel.dispose();
			crystalModel = null;
		}
	}

	@Override
	public void onInitTransition(boolean isRight, float width, float height, float delta, int index, float densityDpiRation,
			UICellProtocol cellProtocol) {
		super.onInitTransition(isRight, width, height, delta, index, densityDpiRation, cellProtocol);

		// Created only once; later inits just resize it.
		if (container == null) {
			container = new UINode();
			container.setTag(UIPageControl.BARREL_EXTRA_NODE_TAG);
		}
		
		container.setSize(width, height);

		barrelWidth = width * 1.0f;
		barrelHeight = height * 1.0f;

		// A reused model has its actions stopped; a size mismatch releases everything so
		// prepareResources builds buffers and a model of the new size, while an unchanged size
		// keeps them.
		if (crystalModel != null) {
			crystalModel.stopAllActions();
			if (crystalModel.getHeight() != barrelHeight || crystalModel.getWidth() != barrelWidth) {
				releaseResources();
			}
		}

		prepareResources(width, height);
	}
	
	private void prepareResources(float width, float height) {
		if (frontBuffer == null) {
			// Rounding up means a 719.5 wide page gets a 720 pixel buffer.
			frontBuffer = new FrameBuffer(Format.RGBA8888, (int) Math.ceil(width), (int) Math.ceil(height), false);
		}
		
		if (backBuffer == null) {
			backBuffer = new FrameBuffer(Format.RGBA8888, (int) Math.ceil(width), (int) Math.ceil(height), false);
		}
		
		// Slab thickness scales with height: 1280 high gives about 21.6.
		float crystalDepth = 0.016860f * height;
		if (crystalModel == null) {
			crystalModel = new UICrystalModel(barrelWidth, barrelHeight, crystalDepth);
		} else {
			// An existing model is detached here; attachTarget re-adds it when it finds no parent.
			crystalModel.removeFromParent();
		}
		crystalModel.setVisible(true);

		if (topBottomLightTexture == null) {
			// Light textures load once and survive releaseResources; only onDeinitTransition
			// disposes them.
			topBottomLightTexture = new Texture(Gdx.files.internal("lqengineres/pic/crystal_tb_premulti.png"));
		}
		crystalModel.setTopBottomLightTexture(topBottomLightTexture);

		if (slideLightTexture == null) {
			slideLightTexture = new Texture(Gdx.files.internal("lqengineres/pic/crystal_side_premulti.png"));
		}
		crystalModel.setSlideLightTexture(slideLightTexture);

		if (frontBackLightTexture == null) {
			frontBackLightTexture = new Texture(Gdx.files.internal("lqengineres/pic/crystal_front_premulti.png"));
		}
		crystalModel.setFrontBackLightTexture(frontBackLightTexture);

		// if having new target texture, forces the crystal model to reset back color texture
		crystalModel.setBackColorTexture(null);
	}

	@Override
	public void onTransition(UIBarrelProperty property) {
		float time = property.mTime;
		float absTime = Math.abs(time);
		UINode targetNode = property.mTarget;

		// When all pages are shown, pages more than one page away are hidden and skipped before
		// the base class sees them.
		if (isShowAllPage() && (time < -1 || time > 1)) {
			targetNode.setVisible(false);
			return;
		} 
		super.onTransition(property);
		
		// The target's grandparent must be the UIPageControl; any other ancestry fails the cast.
		pageControl = (UIPageControl) targetNode.getParentNode().getParentNode();

		if (container.getParentNode() == null) {
			// Added at z-order -1 so it sits between near pages (z-order 1) and far ones (-2). It
			// is centered over the target: a 720 wide container over a 700 wide target sits 10
			// left of the target's x.
			targetNode.getParentNode().addChild(container, -1);
			container.ignoreAnchorPointForPosition(targetNode.isIgnoreAnchorPointForPosition());
			container.setAnchorPoint(targetNode.getAnchorPointX(), targetNode.getAnchorPointY());
			container.setPosition(
					targetNode.getX() - (container.getWidth() - targetNode.getWidth()) / 2, 
					targetNode.getY() - (container.getHeight() - targetNode.getHeight()) / 2
					);
		}

		// The page in the near half, absTime up to 0.5, supplies the front face; a page farther
		// out supplies the back face.
		if (absTime <= 0.5f) {
			attachTarget(property, 1);
		} else {
			attachTarget(property, 2);
		}

		// While a finger is down and no fling runs, any pull tween is cancelled and a push toward
		// -pushDistance starts unless one is already running.
		if (Gdx.input.isTouched() && !pageControl.isFlinging()) {
			if (container.getZ() != -pushDistance) {
				if (container.getActionByTag(1610612719) != null) {
					container.stopActionByTag(1610612719);
				}
				if (container.getActionByTag(1610612718) == null) {
					startPushTween();
				}
			}
		} else {
			// After release only positive time is handled. Between 0.3 and 0.7 the container snaps
			// straight to the pushed depth; outside that band, when moving in the matching
			// direction, the push is cancelled and a pull back to 0 begins.
			if (time > 0 ) {
				if (time >=0.3 && time <= 0.7) {
					if (container.getZ() != -pushDistance) {
						container.stopAllActions();
						container.setToTranslationVisual3D(0, 0, -pushDistance);
					}
				} else if (time < 0.3 &&  property.mDirection == -1 || time > 0.7 && property.mDirection == 1) {
					if (container.getActionByTag(1610612718) != null) {
						container.stopActionByTag(1610612718);
					}
					startPullTween();
				}
			}
		}
		
		
		// Only the near-half page turns the container, so it is rotated once per frame; time 0.5
		// gives 90 degrees, edge-on. The light window follows absTime clamped to 0..1.
		if (absTime <= 0.5f) {

			if (mVertical) {
				container.setToRotationXVisual3D(-time * 180);
			} else {
				container.setToRotationYVisual3D(time * 180);
			}

			crystalModel.updateTextureCoordinates(Math.max(Math.min(absTime, 1f), 0f));
		}

		if (absTime < 0.5f) {
			targetNode.setZOrder(1);
		} else {
			targetNode.setZOrder(-2);
		}

		// The swing offset is sin(pi * time) * swingDistance: zero at time 0 and ±1, peaking at
		// ±0.5. The page reuses the container's z so it follows the push.
		if (mVertical) {
			targetNode.setToTranslationVisual3D(0, (float) (Math.sin(time * Math.PI) * swingDistance),  container.getZ());
			targetNode.rotateXVisual3D(-time * 180);
		} else {
			targetNode.setToTranslationVisual3D((float) (Math.sin(time * Math.PI) * swingDistance), 0, container.getZ());
			targetNode.rotateYVisual3D(time * 180);
		}

		if (absTime > fadeStart) {
			targetNode.setOpacity(0);
		} else if (absTime < fullOpacityEdge) {
			targetNode.setOpacity(1);
		} else {
			float opacity = 1 - (absTime - fadeStart + fadeWidth) * fadeScale;
			targetNode.setOpacity(opacity);
		}
	}

	/**
	 * Index 1 builds or reuses the front clone and its grid, index 2 the back ones. The slab is
	 * added last with a near-maximum z-order so it draws after the clones.
	 */
	private void attachTarget(UIBarrelProperty property, int index) {
		UINode targetNode = property.mTarget;
		if (targetNode != null) {
			UINode mainFrontNode = null;
			if (index == 1) {
				// Recreate when there is no clone yet or its tag belongs to a different target
				// index.
				if (frontNode == null || frontNode.getTag() != 1610612720 + property.mTargetIndex) {
					if (frontNode != null) {
						frontNode.removeFromParent();
						frontNode.dispose();
					}

					frontNode = targetNode.clone();
					frontNode.setCascadeColorEnabled(true);
					// Black at 0.3 alpha is applied to the clone and cascaded to its children.
					frontNode.setColor(new Color(0, 0, 0, 0.3f));
					frontNode.setTag(1610612720 + property.mTargetIndex);
					container.addChild(frontNode);
				}
				mainFrontNode = frontNode;
			}

			UINode mainBackNode = null;
			if (index == 2) {
				if (backNode == null || backNode.getTag() != 1610612720 + property.mTargetIndex) {
					if (backNode != null) {
						backNode.removeFromParent();
						backNode.dispose();
					}

					backNode = targetNode.clone();
					backNode.setCascadeColorEnabled(true);
					backNode.setColor(new Color(0, 0, 0, 0.3f));
					backNode.setTag(1610612720 + property.mTargetIndex);
					container.addChild(backNode);
				}
				mainBackNode = backNode;
			}

			if (index == 1) {
				if (frontGrid == null) {
					// The grid renders the clone into frontBuffer, and after each render the
					// buffer's color texture becomes the slab's front face. It is retained here
					// and released in releaseResources.
					frontGrid = new UIGridDummy(frontNode, 1, 1, false, frontBuffer) {

						@Override
						public void afterRender(UINode gridNode) {
							super.afterRender(gridNode);

							if (crystalModel != null) {
								crystalModel.setFrontColorTexture(getColorBufferTexture());
							}
						}
					};
					frontGrid.retain();
				}

				// Attach and activate only when the clone is not already on this grid, e.g. right
				// after it was recreated.
				if (mainFrontNode.getGrid() != frontGrid) {
					mainFrontNode.setGrid(frontGrid);
					mainFrontNode.getGrid().setActive(true);
				}
			}

			if (index == 2) {
				if (backGrid == null) {
					backGrid = new UIGridDummy(backNode, 1, 1, false, backBuffer) {

						@Override
						public void afterRender(UINode gridNode) {
							super.afterRender(gridNode);

							if (crystalModel != null) {
								crystalModel.setBackColorTexture(getColorBufferTexture());
							}
						}
					};
					backGrid.retain();
				}

				if (mainBackNode.getGrid() != backGrid) {
					mainBackNode.setGrid(backGrid);
					mainBackNode.getGrid().setActive(true);
				}
			}

			// On first attachment after prepareResources: white gives the light faces full vertex
			// color, and the slab is centered in the container. Its z is clamped to at most
			// -originZ.
			if (crystalModel.getParentNode() == null) {
				crystalModel.setColor(Color.WHITE);
				crystalModel.ignoreAnchorPointForPosition(true);
				crystalModel.setAnchorPoint(0.5f, 0.5f, 0.5f);
				crystalModel.setPosition(0, 0);
				if (crystalModel.getZ() > -crystalModel.getOriginZ()) {
					crystalModel.setZ(-crystalModel.getOriginZ());
				}
				container.addChild(crystalModel, 2147483646);
			}
		}
	}
	
	private void startPushTween() {
		// The speed covers pushDistance plus originZ in 0.3, and the duration is remaining
		// distance over speed, times 0.3. With originZ 0 and z 0, speed is -pushDistance / 0.3 and
		// duration 0.3 * 0.3 = 0.09.
		moveSpeed = (-pushDistance + crystalModel.getOriginZ()) / 0.3f;

		UIActionTween aTween = UIActionTween.obtain((-pushDistance - container.getZ()) / moveSpeed * 0.3f, "MOVE_Z", container, container.getZ(), -pushDistance, new UIActionTweenListener() {
			@Override
			public void updateTweenAction(float z, String id, Object target) {
				UINode node = (UINode)target;
				node.setZ(z);
			}
		});
		// The tag lets onTransition find or cancel the push.
		aTween.setTag(1610612718);
		container.runAction(aTween);
	}

	private void startPullTween() {
		// Does nothing while a pull is running, so calls on every frame do not stack tweens.
		if (container.getActionByTag(1610612719) == null) {
			UISequenceAction seqAction = UISequenceAction.obtain(
					UIActionTween.obtain((-crystalModel.getOriginZ() - (container.getZ())) / -(moveSpeed) * 0.3f, "MOVE_Z", container, container.getZ(), 0, new UIActionTweenListener() {
						@Override
						public void updateTweenAction(float z, String id, Object target) {
							UINode node = (UINode)target;
							node.setZ(z);
						}
					}),
					UIRunnableAction.obtain(new Runnable() {
						
						@Override
						public void run() {
						}
					})
					);

			seqAction.setTag(1610612719);
			container.runAction(seqAction);
		}
	}
	
	/**
	 * Slab node drawn with raw GL meshes in eight quads. Faces 0 and 1 show the front and back
	 * page images, and 2 and 3 overlay a light on the same corners. Faces 4 and 5 are the top (y =
	 * +h/2) and bottom, and 6 and 7 the x = -w/2 and x = +w/2 sides, each with a light texture.
	 */
	public static class UICrystalModel extends UINode implements UIBlendProtocol{

		private static final float fullAlpha = Color.WHITE.toFloatBits();

		/**
		 * Corner indices per face, listed in the order updateVertices pairs with texture
		 * coordinates (1,0), (1,1), (0,1), (0,0).
		 */
		private static final int[][] faceVertexIndices = new int[][] {
			new int[] { 0, 1, 2, 3 }, 
			new int[] { 4, 5, 6, 7 }, 
			new int[] { 0, 1, 2, 3 }, 
			new int[] { 4, 5, 6, 7 }, 
			new int[] { 1, 6, 5, 2 },
			new int[] { 7, 0, 3, 4 }, 
			new int[] { 3, 2, 5, 4 }, 
			new int[] { 7, 6, 1, 0 }, 
		};

		/**
		 * Two triangles per quad.
		 */
		private static final short[] indices = new short[] { 0, 1, 2, 2, 3, 0 };

		/**
		 * Static scratch shared by all instances; onRender loads the current modelview into it.
		 */
		private static final Matrix4 tmpMatrix = new Matrix4();

		/**
		 * These defaults suit premultiplied-alpha colors, matching the premultiplied light images
		 * and fragment shader.
		 */
		private int blendSrc = GL20.GL_ONE, blendDst = GL20.GL_ONE_MINUS_SRC_ALPHA;

		private Texture frontColorTexture, backColorTexture;// front and back render
															// texture, give texture with
															// render buffer
		private Texture frontBackLightTexture, topBottomLightTexture, slideLightTexture;
		private final Matrix4 projectionMatrix = new Matrix4();// shader uniform

		private final Mesh[] faceMeshes = new Mesh[8];// face number

		/** each face vertices **/
		private final float[][] faceData = new float[8][];
		/**
		 * Corners 0 to 3 lie on z = +d/2, corners 4 to 7 on z = -d/2.
		 */
		private final Vector3[] corners = new Vector3[8];
		private float diagonalAngle;

		public UICrystalModel(float width, float height, float depth) {
			
			mShaderProgram = UIShaderUtil.getShaderProgram(new SlideShader());

			// face vertices
			for (int i = 0; i < faceMeshes.length; i++) {
				// Each face has its own four-vertex mesh: 3 position floats, 1 packed color float
				// and 2 texture floats, i.e. 6 per vertex and 24 per face, matching faceData.
				Mesh mesh = new Mesh(VertexDataType.VertexArray, false, 4, indices.length,
						new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
						new VertexAttribute(Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
						new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
				mesh.setIndices(indices);
				// The index buffer is rewound and limited to the six indices so rendering reads
				// them from the start.
				mesh.getIndicesBuffer().position(0);
				mesh.getIndicesBuffer().limit(indices.length);
				faceMeshes[i] = mesh;
			}

			// Corners and face arrays must exist before setSize below, since sizeChanged writes
			// corner positions into faceData.
			for (int i = 0; i < corners.length; i++) {
				corners[i] = new Vector3();
			}

			for (int i = 0; i < faceData.length; i++) {
				faceData[i] = new float[24];
			}
			diagonalAngle = (float)Math.atan(Gdx.graphics.getHeight()/Gdx.graphics.getWidth());
			setColor(Color.WHITE);
			setSize(width, height, depth);
			setAnchorPoint(0.5f, 0.5f, 0.5f);
		}

		public void setBackColorTexture(Texture backColorTexture) {
			this.backColorTexture = backColorTexture;
		}

		public void setFrontColorTexture(Texture frontColorTexture) {
			this.frontColorTexture = frontColorTexture;
		}

		public void setFrontBackLightTexture(Texture frontBackLightTexture) {
			this.frontBackLightTexture = frontBackLightTexture;
		}

		public void setTopBottomLightTexture(Texture topBottomLightTexture) {
			this.topBottomLightTexture = topBottomLightTexture;
		}

		public void setSlideLightTexture(Texture slideLightTexture) {
			this.slideLightTexture = slideLightTexture;
		}

		// update vertex buffer, and vertex data
		private void updateVertices(float w, float h, float d) {

			// Half extents center the slab on zero: w 720, h 1280, d 21.6 give x ±360, y ±640, z
			// ±10.8.
			float x1 = 0.5f * w, y1 = 0.5f * h, z1 = 0.5f * d;

			corners[0].set(x1, -y1, z1);
			corners[1].set(x1, y1, z1);
			corners[2].set(-x1, y1, z1);
			corners[3].set(-x1, -y1, z1);
			corners[4].set(-x1, -y1, -z1);
			corners[5].set(-x1, y1, -z1);
			corners[6].set(x1, y1, -z1);
			corners[7].set(x1, -y1, -z1);

			// Color slots 3, 9, 15 and 21 are left to updateFaceAlpha. The default UVs written
			// here are later overwritten for faces 2 to 7 by updateTextureCoordinates.
			for (int i = 0; i < faceData.length; i++) {
				int[] indices = faceVertexIndices[i];
				float[] data = faceData[i];
				Vector3 v = corners[indices[0]];
				data[0] = v.x;
				data[1] = v.y;
				data[2] = v.z;
				data[4] = 1;
				data[5] = 0;
				v = corners[indices[1]];
				data[6] = v.x;
				data[7] = v.y;
				data[8] = v.z;
				data[10] = 1;
				data[11] = 1;
				v = corners[indices[2]];
				data[12] = v.x;
				data[13] = v.y;
				data[14] = v.z;
				data[16] = 0;
				data[17] = 1;
				v = corners[indices[3]];
				data[18] = v.x;
				data[19] = v.y;
				data[20] = v.z;
				data[22] = 0;
				data[23] = 0;
			}
		}

		/**
		 * Takes face 0's first three corners through the transform and uses (c2 - c1) x (c3 - c1),
		 * normalized, as the normal. A positive dot with the vector to the stage camera means the
		 * front faces the viewer.
		 */
		private boolean isFrontVisible(float[] faceData, Matrix4 transform) {
			Vector3 c1 = Pools.obtain(Vector3.class).set(faceData[0], faceData[1], faceData[2]).mul(transform);
			Vector3 c2 = Pools.obtain(Vector3.class).set(faceData[6], faceData[7], faceData[8]).mul(transform);
			Vector3 c3 = Pools.obtain(Vector3.class).set(faceData[12], faceData[13], faceData[14]).mul(transform);
			Vector3 e1 = Pools.obtain(Vector3.class).set(UIStage.getInstance().getCamera().position).sub(c1);
			Vector3 t1 = Pools.obtain(Vector3.class).set(c3).sub(c1).nor();
			Vector3 t2 = Pools.obtain(Vector3.class).set(c2).sub(c1).nor();
			Vector3 n = t2.crs(t1);
			boolean visible = n.dot(e1) > 0;

			// c1 is main corner, c2/c3 are the next to c1, e1 is camera position relative to c1
			Pools.free(c1);
			Pools.free(c2);
			Pools.free(c3);
			Pools.free(e1);
			Pools.free(t1);
			// crs works in place, so n is t2 and freeing n returns t2 to the pool.
			Pools.free(n);
			return visible; 
		}
		/**
		 * Faces 0 and 1 always keep opaque white, so page images ignore node color. The rest take
		 * the displayed color packed with red in the low byte and alpha in the top, so fading the
		 * node fades only the lights.
		 */
		private void updateFaceAlpha() {
			int i;
			for (i = 0; i < 2; i++)
				faceData[i][3] = faceData[i][9] = faceData[i][15] = faceData[i][21] = fullAlpha;
			final float alpha = NumberUtils.intToFloatColor(((int) (mDisplayedColor.r * 0xff))
					| ((int) (mDisplayedColor.g * 0xff) << 8) | ((int) (mDisplayedColor.b * 0xff) << 16)
					| ((int) (mDisplayedColor.a * 0xff) << 24));
			for (; i < faceData.length; i++)
				faceData[i][3] = faceData[i][9] = faceData[i][15] = faceData[i][21] = alpha;
		}

		/**
		 * Every size change rebuilds the corner positions through updateVerticesForSize.
		 */
		@Override
		protected void sizeChanged() {
			super.sizeChanged();

			updateVerticesForSize();
		}

		@Override
		public void dispose() {
			super.dispose();

			// Meshes are GL resources and are disposed; textures are only dereferenced, the light
			// ones being disposed by the enclosing barrel. Afterwards faceData is null, so the
			// model must not be updated or rendered again.
			for (int i = 0; i < faceMeshes.length; i++) {
				if (faceMeshes[i] != null) {
					faceMeshes[i].dispose();
					faceMeshes[i] = null;
				}
			}

			for (int i = 0; i < corners.length; i++) {
				corners[i] = null;
			}

			for (int i = 0; i < faceData.length; i++) {
				faceData[i] = null;
			}

			frontColorTexture = null;
			backColorTexture = null;
			frontBackLightTexture = null;
			topBottomLightTexture = null;
			slideLightTexture = null;
		}

		private void updateVerticesForSize() {
			updateVertices(getWidth(), getHeight(), getDepth());
		}

		@Override
		protected void updateDisplayedColor(Color color) {
			super.updateDisplayedColor(color);

			// Any color or opacity change repacks the per-vertex colors.
			updateFaceAlpha();
		}

		/**
		 * Slides a 0.3-wide window across the light textures, with start = alpha * 0.7 and end =
		 * start + 0.3, moving u on faces 2 to 5 and v on the sides 6 and 7. Alpha 0 shows 0..0.3,
		 * 0.5 shows 0.35..0.65 and 1 shows 0.7..1.
		 */
		public void updateTextureCoordinates(float alpha) {// from 0-1
			float texcoord = alpha * (1 - 0.3f), texcoord2 = 0.3f + texcoord;
			float[] v;

			v = faceData[2];
			v[22] = v[16] = texcoord;
			v[10] = v[4] = texcoord2;
			v = faceData[3];
			v[22] = v[16] = texcoord;
			v[10] = v[4] = texcoord2;
			v = faceData[4];
			v[22] = v[16] = texcoord;
			v[10] = v[4] = texcoord2;
			v = faceData[5];
			v[22] = v[16] = texcoord;
			v[10] = v[4] = texcoord2;
			v = faceData[6];
			v[23] = v[5] = texcoord;
			v[17] = v[11] = texcoord2;
			v = faceData[7];
			v[23] = v[5] = texcoord;
			v[17] = v[11] = texcoord2;
		}

		@Override
		public void onRender(UISpriteBatch batch) {
			// The sprite batch is ended before the raw GL draws and begun again at the end so the
			// caller can keep using it.
			batch.end();
			Matrix4 combinedMatrix = batch.getCombinedMatrix();

			Matrix4 tmp = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW, tmpMatrix);
			// Vertices are built centered on zero, so the modelview is shifted by the node origin
			// before being combined with the batch matrix into u_projTrans.
			tmp.translate(getOriginX(), getOriginY(), mOriginZ);

			projectionMatrix.set(combinedMatrix).mul(tmp);
			mShaderProgram.begin();
			mShaderProgram.setUniformMatrix("u_projTrans", projectionMatrix);
			mShaderProgram.setUniformi("u_texture", 0);

			GL20 gl = Gdx.graphics.getGL20();

			gl.glEnable(GL20.GL_BLEND);
			gl.glBlendFunc(blendSrc, blendDst);

			// render front or back texture
			if (isFrontVisible(faceData[0], tmp)) {

				/* draw front color buffer */
				if (frontColorTexture != null) {
					frontColorTexture.bind();

					Mesh mesh = faceMeshes[0];
					// Vertex data is uploaded on every draw because UVs and colors change between
					// frames.
					mesh.setVertices(faceData[0]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
				}

				/* draw front light */
				if (frontBackLightTexture != null) {
					// -0.7854 radians, about -45 degrees, makes the vertex shader rotate this
					// quad's texture coordinates about their center.
					mShaderProgram.setUniformf("u_sampleRadians", -0.7854f);

					frontBackLightTexture.bind();

					Mesh mesh = faceMeshes[2];
					mesh.setVertices(faceData[2]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
				}
			} else {

				/* draw back color buffer */
				if (backColorTexture != null) {
					backColorTexture.bind();

					Mesh mesh = faceMeshes[1];
					mesh.setVertices(faceData[1]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
				}

				/* draw back light */
				if (frontBackLightTexture != null) {
					mShaderProgram.setUniformf("u_sampleRadians", -0.7854f);

					frontBackLightTexture.bind();

					Mesh mesh = faceMeshes[3];
					mesh.setVertices(faceData[3]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
				}
			}

			// Reset so the top, bottom and side lights sample unrotated.
			mShaderProgram.setUniformf("u_sampleRadians", 0f);

			/* draw top bottom light */
			if (topBottomLightTexture != null) {
				topBottomLightTexture.bind();

				Mesh mesh = faceMeshes[4];
				mesh.setVertices(faceData[4]);
				mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);

				mesh = faceMeshes[5];
				mesh.setVertices(faceData[5]);
				mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
			}

			/* draw slide light */
			if (slideLightTexture != null) {
				slideLightTexture.bind();

				Mesh mesh = faceMeshes[6];
				mesh.setVertices(faceData[6]);
				mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);

				mesh = faceMeshes[7];
				mesh.setVertices(faceData[7]);
				mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
			}

			// Blending is switched off again before the batch resumes.
			gl.glDisable(GL20.GL_BLEND);

			mShaderProgram.end();

			batch.begin();
		}

		final class SlideShader implements UIShader {

			/**
			 * Vertex shader: passes color and UVs through, and when u_sampleRadians is non-zero
			 * rotates the UVs about (0.5, 0.5) by that angle. At -pi/4 the UV (1, 0.5) becomes
			 * about (0.854, 0.146).
			 */
			private String shaderSource = "attribute vec4 a_position;\n" +
					"attribute vec4 a_color;\n" +
					"attribute vec2 a_texCoord0;\n" +
					"uniform mat4 u_projTrans;\n" + 
					"uniform float u_sampleRadians;\n" 
					+ "varying vec4 v_color;\n" +
					"varying vec2 v_texCoords;\n" +
					"\n" +
					"void main()\n" +
					"{\n" +
					"   v_color = a_color;\n" +
					"   v_texCoords = a_texCoord0;\n" + 
					" if (u_sampleRadians != 0.00)\n" +
					" {\n" +
					"       float sinval = sin(u_sampleRadians); \n" +
					"       float cosval = cos(u_sampleRadians); \n" +
					"       float x = v_texCoords.s - 0.50;\n" +
					"       float y = v_texCoords.t - 0.50;\n" +
					"       v_texCoords.s = x * cosval - y * sinval + 0.50;\n" +
					"       v_texCoords.t = x * sinval + y * cosval + 0.50;\n" + 
					"   }\n" + 
					"   gl_Position =  u_projTrans * a_position;\n" +
					"}\n";

			@Override
			public ShaderProgram getShader() {
				// Paired with the engine's premultiplied-alpha fragment shader; a failed compile
				// throws with the shader log.
				ShaderProgram shader = new ShaderProgram(shaderSource, UIShaderPositionPremultialphaTexColor.FRAGMENT_SHADER);
				if (!shader.isCompiled())
					throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
				return shader;
			}
		}

		@Override
		public void setBlendSrcFunction(int src) {
		}

		@Override
		public void setBlendDstFunction(int dst) {
		}

		@Override
		public void setBlendFunction(int src, int dst) {
			// Stores both factors, which glBlendFunc uses on the next onRender.
			if (src != blendSrc || dst != blendDst) {
				blendSrc = src;
				blendDst = dst;
			}
		}

		@Override
		public int getBlendSrcFunction() {
			return blendSrc;
		}

		@Override
		public int getBlendDstFunction() {
			return blendDst;
		}
	}
}
