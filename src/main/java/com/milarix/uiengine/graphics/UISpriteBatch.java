package com.milarix.uiengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.shaders.UIShaderPositionTextureColor;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * The engine's batch: quads of four vertices in 3D, each vertex x, y, z, packed color, u, v
 * (six floats, 24 a quad), drawn in as few calls as the textures allow. A draw that takes a
 * matrix moves the vertices by it (the model-view matrix of the node) as they are batched.
 */
public class UISpriteBatch implements Disposable {
	private static final int VERTEX_SIZE = 6;
	private static final int SPRITE_SIZE = 4 * VERTEX_SIZE;

	private final Mesh mesh;
	private final float[] vertices;
	private int idx;
	private Texture lastTexture;
	private boolean drawing;

	private final Matrix4 projectionMatrix = new Matrix4();

	private int blendSrcFunc = GL20.GL_SRC_ALPHA;
	private int blendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;

	private final ShaderProgram defaultShader;
	private ShaderProgram customShader;
	private final boolean ownsShader;

	/** Draw calls since the last begin(). */
	public int mRenderCalls;

	/**
	 * @param size the most quads one draw call takes
	 * @param defaultShader the shader used when none is set; null makes one
	 */
	public UISpriteBatch(int size, ShaderProgram defaultShader) {
		mesh = new Mesh(false, size * 4, size * 6,
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
		vertices = new float[size * SPRITE_SIZE];

		short[] indices = new short[size * 6];
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		mesh.setIndices(indices);

		projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		if (defaultShader == null) {
			defaultShader = new ShaderProgram(UIShaderPositionTextureColor.VERTEX_SHADER,
					UIShaderPositionTextureColor.FRAGMENT_SHADER);
			if (!defaultShader.isCompiled()) {
				throw new UIRuntimeException("Couldn't compile shader: " + defaultShader.getLog());
			}
			ownsShader = true;
		} else {
			ownsShader = false;
		}
		this.defaultShader = defaultShader;
	}

	public void begin() {
		if (drawing) {
			throw new IllegalStateException("UISpriteBatch.end must be called before begin.");
		}
		mRenderCalls = 0;
		getShader().bind();
		setupMatrices();
		drawing = true;
	}

	public void end() {
		if (!drawing) {
			throw new IllegalStateException("UISpriteBatch.begin must be called before end.");
		}
		if (idx > 0) {
			flush();
		}
		lastTexture = null;
		drawing = false;
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/** Draws what is batched so far. */
	public void flush() {
		if (idx == 0) {
			return;
		}
		mRenderCalls++;
		int count = idx / SPRITE_SIZE * 6;

		lastTexture.bind();
		mesh.setVertices(vertices, 0, idx);
		mesh.getIndicesBuffer().position(0);
		mesh.getIndicesBuffer().limit(count);

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(blendSrcFunc, blendDstFunc);

		mesh.render(getShader(), GL20.GL_TRIANGLES, 0, count);
		idx = 0;
	}

	/** Quads from vertices already in place (offset and count in floats). */
	public void draw(Texture texture, float[] spriteVertices, int offset, int count) {
		draw(texture, spriteVertices, offset, count, null);
	}

	/** Quads (offset and count in floats) whose x, y, z are moved by the transform. */
	public void draw(Texture texture, float[] spriteVertices, int offset, int count, Matrix4 transform) {
		if (!drawing) {
			throw new IllegalStateException("UISpriteBatch.begin must be called before draw.");
		}
		while (count > 0) {
			if (texture != lastTexture) {
				flush();
				lastTexture = texture;
			} else if (idx == vertices.length) {
				flush();
			}
			int copyCount = Math.min(vertices.length - idx, count);
			System.arraycopy(spriteVertices, offset, vertices, idx, copyCount);
			if (transform != null) {
				Matrix4.mulVec(transform.val, vertices, idx, copyCount / VERTEX_SIZE, VERTEX_SIZE);
			}
			idx += copyCount;
			offset += copyCount;
			count -= copyCount;
		}
	}

	/** The region as a quad at (x, y, z), width by height, moved by the transform. */
	public void draw(TextureRegion region, float x, float y, float z, float color, float width, float height,
			Matrix4 transform) {
		draw(region.getTexture(), x, y, z, color, width, height, region.getU(), region.getV2(), region.getU2(),
				region.getV(), transform);
	}

	/**
	 * A quad at (x, y, z), width by height, with (u, v) at its bottom left and (u2, v2) at its top
	 * right, moved by the transform.
	 */
	public void draw(Texture texture, float x, float y, float z, float color, float width, float height, float u,
			float v, float u2, float v2, Matrix4 transform) {
		float x2 = x + width;
		float y2 = y + height;
		draw(texture, new float[] {
				x, y, z, color, u, v,
				x2, y, z, color, u2, v,
				x2, y2, z, color, u2, v2,
				x, y2, z, color, u, v2 }, 0, SPRITE_SIZE, transform);
	}

	public void setShader(ShaderProgram shader) {
		if (drawing) {
			flush();
		}
		customShader = shader;
		if (drawing) {
			getShader().bind();
			setupMatrices();
		}
	}

	public ShaderProgram getShader() {
		return customShader != null ? customShader : defaultShader;
	}

	public void setBlendFunction(int srcFunc, int dstFunc) {
		if (blendSrcFunc == srcFunc && blendDstFunc == dstFunc) {
			return;
		}
		flush();
		blendSrcFunc = srcFunc;
		blendDstFunc = dstFunc;
	}

	public int getBlendSrcFunc() {
		return blendSrcFunc;
	}

	public int getBlendDstFunc() {
		return blendDstFunc;
	}

	/** The engine's batch always blends. */
	public boolean isBlendingEnabled() {
		return true;
	}

	public Matrix4 getProjectionMatrix() {
		return projectionMatrix;
	}

	public void setProjectionMatrix(Matrix4 projection) {
		if (drawing) {
			flush();
		}
		projectionMatrix.set(projection);
		if (drawing) {
			setupMatrices();
		}
	}

	/** The projection the batch draws with (the batch has no transform of its own). */
	public Matrix4 getCombinedMatrix() {
		return projectionMatrix;
	}

	private void setupMatrices() {
		ShaderProgram shader = getShader();
		shader.setUniformMatrix("u_projTrans", projectionMatrix);
		shader.setUniformi("u_texture", 0);
	}

	@Override
	public void dispose() {
		mesh.dispose();
		if (ownsShader) {
			defaultShader.dispose();
		}
	}
}
