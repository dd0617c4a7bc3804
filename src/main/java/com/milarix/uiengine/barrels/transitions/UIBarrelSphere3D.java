/*
 * Wraps each page onto a sphere during paging. onTransition picks one of two shared SphereGrid
 * instances by the sign of the time, then sets the page opacity, the z-order and the background
 * alpha. SphereMove then bends the grid from flat to sphere, turns it and flattens it again.
 * SphereGrid draws its framebuffer texture in three passes around a background texture.
 * onInitTransition sets the radius axis, and onDeinitTransition frees the texture and both grids.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.grid.UIGrid3D;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShaderPositionTexturePassColor;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.widgets.common.UICellProtocol;

/**
 * 球体翻页特效<br/>
 */
public class UIBarrelSphere3D extends UIBarrel
{
	private Texture backgroundTexture;

	public UIBarrelSphere3D()
	{
		this.backgroundTexture =
				new Texture(Gdx.files.internal("lqengineres/pic/sphere_viewbg.png"));
	}

	private final int segmentsX = 30;// 分割小格子的列数
	private final int segmentsY = 30;// 分割小格子的行数

	// 背景的alpha值，用来表现翻页切换开始和结束时的过渡效果
	private float backgroundAlpha = 0.0f;

	private boolean isHorizontal = false;

	@Override
	public void onInitTransition(boolean vertical, float pageWidth, float pageHeight, float pageSpacing, int pageNum, float timeRate,
			UICellProtocol cellProtocol)
	{
		super.onInitTransition(vertical, pageWidth, pageHeight, pageSpacing, pageNum, timeRate, cellProtocol);

		// Pages wider than tall take the sphere radius from height (height / 2.2) instead of width
		// (width / 2.4).
		this.isHorizontal = pageWidth > pageHeight;
	}

	/**
	 * 球体翻页
	 *
	 * @param targetNode
	 *            球体变换所作用的节点
	 * @param rotateX
	 *            球体沿x轴转动的角度系数——[-1,1]
	 * @param powerX
	 *            垂直于x轴方向的势能，[0,1.0]
	 * @param extrudeZ
	 *            沿z轴挤压的强度
	 */
	public void SphereMove(UINode targetNode, float rotateX, float powerX, float extrudeZ)
	{

		float boost = 0.0f;
		// 算法能量參数
		if (this.isHorizontal == false)
		{
			boost = targetNode.getWidth() / 2.4f;// 半径
		}
		else
		{
			boost = targetNode.getHeight() / 2.2f;
		}

		// 两种扭曲算法结果，插值
		Vector3 newPoint = new Vector3();
		Vector3 defaultValue = new Vector3();
		float rotateRate = Math.abs(rotateX);// 转动的比例

		float xLength = targetNode.getWidth() / 2;
		float yLength = targetNode.getHeight() / 2;

		// 根据分割的对象来获取顶点，从左上到右下
		UIGrid3D targetGrid = (UIGrid3D) targetNode.getGrid();

		// The loops run to gridNum inclusive because n cells have n + 1 vertices per side. Each
		// vertex starts from its original position, so repeated calls do not compound.
		for (int indexX = 0; indexX <= targetNode.getGrid().getGridNumX(); indexX++)
		{
			for (int indexY = 0; indexY <= targetNode.getGrid().getGridNumY(); indexY++)
			{
				targetGrid.getOriginalVertex(indexX, indexY, newPoint);

				// 顶点正常投影结果，以节点中心为枢纽
				newPoint.x -= xLength;
				newPoint.y -= yLength;
				defaultValue.set(newPoint);
				// cos(a−π) = −cos a and sin(a−π) = −sin a, so a sphere turned by rotateX ±1 has x
				// and z negated. Mirroring the flat target makes powerX 0 land on a page mirrored
				// the same way.
				if (rotateRate == 1.0f)
				{
					defaultValue.x *= -1.0f;
				}

				// 转角计算，转成极坐标系角度
				float rotX = (float) ((float) ((newPoint.x / (xLength)
						- 1.0f)
						* -1.0f * Math.PI / 2) - rotateX * Math.PI);
				float rotZ = (float) ((newPoint.y / (yLength) - 1.0f) * -1.0f * Math.PI / 2);

				// 计算变形后的x，sin
				newPoint.x = (float) (boost * Math.cos(rotX) * Math.sin(rotZ));
				// 计算y，cos
				newPoint.y = (float) (boost * Math.cos(rotZ));
				float zNew = (float) (boost * Math.sin(rotX) * (Math.sin(rotZ)));
				newPoint.z = zNew;
				newPoint.z += extrudeZ;

				// 势能插值
				if (1.0f != powerX)
				{
					newPoint.x = defaultValue.x + (newPoint.x - defaultValue.x) * powerX;
					newPoint.y = defaultValue.y + (newPoint.y - defaultValue.y) * powerX;
					newPoint.z = defaultValue.z + (newPoint.z - defaultValue.z) * powerX;
				}

				// 位置复原
				newPoint.x += xLength;
				newPoint.y += yLength;

				// 更新顶点坐标
				targetGrid.setVertex(indexX, indexY, newPoint);
			} // end Y
		} // end X
	}

	/**
	 * 3D球体网格，根据切换到的目标节点来重用
	 *
	 */
	private class SphereGrid extends UIGrid3D
	{
		/**
		 * Each grid builds its own pass-colour shader and remembers its node, so onTransition can
		 * detach the grid before moving it to another page.
		 */
		private ShaderProgram shaderProgram;

		private UINode target; // 作用的对象
		private float alpha; // 渲染的透明度

		private float savedOpacity = 1.0f;

		public SphereGrid(UINode target, int gridNumX, int gridNumY)
		{
			super(target, gridNumX, gridNumY);

			this.target = target;
			this.shaderProgram =
					UIShaderUtil.getShaderProgram(new UIShaderPositionTexturePassColor());
		}

		/**
		 * Set default passcolor shader uniform value
		 */
		private void setPassColor(float r, float g, float b, float a)
		{
			// The colour is premultiplied by alpha to match the GL_ONE, GL_ONE_MINUS_SRC_ALPHA
			// blend set in renderPass.
			shaderProgram.setUniformf("u_passColor", r * a, g * a, b * a, a);
		}

		/**
		 * GPU Render
		 */
		private void renderPass(Texture texture, boolean cull_front, boolean cull_back, float alpha)
		{
			texture.bind(); // bind texture

			Matrix4 projMat = UIStage.getInstance().getCamera().combined;
			Matrix4 viewMat = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);

			sCombinedMatrix.set(projMat).mul(viewMat);

			float mixAlpha = 0.4f * alpha;// 边缘透明度设为0.4

			// 效果只剩背面 要加上CULL
			boolean mCull = Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
			if (mCull == false)
			{
				Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
			}

			boolean mBlend = Gdx.gl20.glIsEnabled(GL20.GL_BLEND);
			if (mBlend == false)
			{
				Gdx.gl20.glEnable(GL20.GL_BLEND);
			}

			Gdx.gl20.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

			// 深度测试
			boolean mDepth = Gdx.gl20.glIsEnabled(GL20.GL_DEPTH_TEST); // 启用深度测试
			if (mDepth == false)
			{
				Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
			}

			// LEQUAL lets later passes over the same vertices pass the depth test, so each pass
			// can paint over the one before.
			Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);

			shaderProgram.begin();
			shaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix); // apply model*view*proj(device screen matrix)

			mMesh.setVertices(mTransformedVertices); // 设置顶点buffer

			// The clockwise pass keeps the faces that the counter-clockwise passes cull, drawn at
			// 0.4 of the grid alpha.
			if (cull_front)
			{
				Gdx.gl20.glFrontFace(GL20.GL_CW);
				setPassColor(1.0f, 1.0f, 1.0f, mixAlpha);// 设置透明度
				mMesh.render(shaderProgram, GL20.GL_TRIANGLES);
			}

			if (cull_back)
			{
				Gdx.gl20.glFrontFace(GL20.GL_CCW);
				boolean mPolygonOffset = Gdx.gl20.glIsEnabled(GL20.GL_POLYGON_OFFSET_FILL);
				if (mPolygonOffset == false)
				{
					Gdx.gl20.glEnable(GL20.GL_POLYGON_OFFSET_FILL);
				}

				// A negative offset lowers these fragments' depth so they pass against coincident
				// faces already drawn.
				Gdx.gl20.glPolygonOffset(-1.0f, -2.0f);
				setPassColor(1.0f, 1.0f, 1.0f, alpha);// 设置透明度
				shaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix);
				mMesh.render(shaderProgram, GL20.GL_TRIANGLES);

				if (mPolygonOffset == false)
				{
					Gdx.gl20.glDisable(GL20.GL_POLYGON_OFFSET_FILL);
				}
			}

			if (mCull == false)
			{
				Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
			}

			if (mBlend == false)
			{
				Gdx.gl20.glDisable(GL20.GL_BLEND);
			}

			// 恢复深度测试
			if (mDepth == false)
			{
				Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
			}

			shaderProgram.end();
		}

		/**
		 * 渲染的目标节点
		 */
		public UINode getTarget()
		{
			return this.target;
		}

		public void setAlpha(float alpha)
		{
			this.alpha = alpha;
		}

		public void setTarget(UINode target)
		{
			this.target = target;
			if (target != null)
			{
				target.setOnlyGridRender(false);
			}
		}

		@Override
		public void afterRender(UINode target)
		{
			super.afterRender(target);

			if (this.target != null)
			{
				// After each draw the node is left in grid-only rendering; setTarget turns that
				// off on a newly attached node.
				this.target.setOnlyGridRender(true);

				// 还原透明度
				if (1.0f != this.savedOpacity)
				{
					this.target.setOpacity(savedOpacity);
				}
			}
		}

		@Override
		public void beforeRender(UINode target)
		{
			// Opacity is forced to 1 while the base class prepares and is restored in afterRender.
			// With no target, the saved value resets to 1 so nothing stale is restored.
			if (this.target != null)
			{
				this.savedOpacity = this.target.getOpacity();
				this.target.setOpacity(1.0f);
			}
			else
			{
				this.savedOpacity = 1.0f;
			}

			super.beforeRender(target);
		}

		@Override
		public void render()
		{
			// 前排侧背面
			this.renderPass(this.mFrameBuffer.getColorBufferTexture(), true, false, alpha);
			this.renderPass(backgroundTexture, false, true, backgroundAlpha);
			// 后排正背面
			this.renderPass(this.mFrameBuffer.getColorBufferTexture(), false, true, alpha);
		}
	}

	@Override
	public void onDeinitTransition()
	{
		super.onDeinitTransition();

		if (this.backgroundTexture != null)
		{
			this.backgroundTexture.dispose();
			this.backgroundTexture = null;
		}

		// These releases balance the retain calls made when the grids were created.
		if (this.negativeGrid != null)
		{
			this.negativeGrid.release();
			this.negativeGrid = null;
		}

		if (this.positiveGrid != null)
		{
			this.positiveGrid.release();
			this.positiveGrid = null;
		}
	}

	private SphereGrid negativeGrid;// 负方向的网格
	private SphereGrid positiveGrid;// 正方向的网格

	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final UINode target = property.mTarget;

		float timeRate = property.mTime;

		float absTimeRate = Math.abs(timeRate);

		if (this.isShowAllPage() && (timeRate < -1 || timeRate > 1)) // 如果是显示所有页面
		{
			target.setVisible(false);
		}
		else
		// 正常翻页
		{

			target.setOpacity(1.0f - absTimeRate); // 透明度

			// The sphere is pushed back by a twentieth of the width, e.g. -24 for width 480, and
			// passed on as extrudeZ through sphereCenter.z.
			float invAlignZ = -target.getWidth() / 20;

			float centerX = target.getWidth() / 2;
			float centerY = target.getHeight() / 2;

			this.sphereCenter.set(centerX, centerY, invAlignZ);

			// 如果网格对象未创建，创建之
			if (this.negativeGrid == null)
			{
				this.negativeGrid = new SphereGrid(target, this.segmentsX, this.segmentsY);
				this.negativeGrid.retain(); // 增加引用计数，之后只使用不再创建
			}

			// 如果网格对象未创建，创建之
			if (this.positiveGrid == null)
			{
				this.positiveGrid = new SphereGrid(target, this.segmentsX, this.segmentsY);
				this.positiveGrid.retain(); // 增加引用计数，之后只使用不再创建
			}

			// Negative time uses negativeGrid and zero or positive time uses positiveGrid, so an
			// outgoing and an incoming page can each be bent. A second page of the same sign takes
			// the grid, detaching it from the earlier node first.
			if (timeRate < 0)
			{
				if (target.getGrid() != this.negativeGrid)
				{
					if (this.negativeGrid.getTarget() != null)
					{
						this.negativeGrid.getTarget().setGrid(null);
					}
					target.setGrid(this.negativeGrid);
					this.negativeGrid.setTarget(target);
				}
				target.getGrid().setActive(true);
			}
			else
			{
				if (target.getGrid() != this.positiveGrid)
				{
					if (this.positiveGrid.getTarget() != null)
					{
						this.positiveGrid.getTarget().setGrid(null);
					}
					target.setGrid(this.positiveGrid);
					this.positiveGrid.setTarget(target);
				}
				target.getGrid().setActive(true);
			}

			// 左右转 有一定幅度的旋转处于静态，否则中间部分看不到
			float alignZ = sphereCenter.z; // 挤压z
			float rotateX; // 沿x轴旋转的角度系数
			float powerX = 1.0f;

			// Below 0.1 the page morphs from flat to sphere without turning, and above 0.9 it
			// morphs back with rotateX at 1. In between it turns linearly, e.g. |t| 0.05 gives
			// powerX 0.5 and |t| 0.5 gives rotateX 0.5.
			if (absTimeRate < 0.1f)
			{
				rotateX = 0.0f;
				powerX = absTimeRate / 0.1f;
			}
			else if (absTimeRate > 1.0f - 0.1f)
			{
				rotateX = 1.0f;
				powerX = 1.0f - ((absTimeRate - (1.0f - 0.1f)) / 0.1f);
			}
			else
			{
				rotateX = (absTimeRate - 0.1f) / (1.0f - 2.0f * 0.1f);
			}

			float sphereAlpha = 1.0f; // 网格的透明度

			// The grid fades over the last fifth of the turn: rotateX 0.9 (|t| 0.82) gives 0.5,
			// and from |t| 0.9 on the alpha is 0.
			if (rotateX > 1.0f - 0.2f)
			{
				sphereAlpha = 1.0f - ((rotateX - (1.0f - 0.2f)) / 0.2f);
			}

			((SphereGrid) target.getGrid()).setAlpha(sphereAlpha);

			// 方向要调整
			rotateX = Math.signum(timeRate) * rotateX;

			// 背景透明度
			if (absTimeRate < 0.05f)
			{
				backgroundAlpha = (float) Math.sin((absTimeRate) * Math.PI / 2 / 0.05f);
			}
			else if (absTimeRate > 1.0f - 0.1f)
			{
				backgroundAlpha = 1.0f - (float) Math.sin(((absTimeRate - (1.0f - 0.1f)) / 0.1f) * Math.PI / 2);
			}
			else
			{
				backgroundAlpha = 1.0f;
			}

			backgroundAlpha *= 0.5f;

			if (absTimeRate < 0.5f)
			{
				target.setZOrder(1);
			}
			else
			{
				target.setZOrder(0);
			}

			this.SphereMove(target, rotateX, powerX, alignZ);

		}
	}

	private Vector3 sphereCenter = new Vector3();// 球心
}
