package com.milarix.uiengine.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShaderCache;
import com.milarix.uiengine.utils.UIDictionary;

import java.io.InputStream;
import java.io.Reader;
import java.nio.Buffer;

public class UIParticleSystemQuad extends UIParticleSystem {

	
	/**
	 * Each particle uses 4 vertices of 6 floats: x, y, z, packed color, u, v. That makes 24 floats
	 * per particle in mVertices.
	 */
	private Mesh mesh;

	protected float[] mVertices;

	protected float mU, mV, mU2, mV2;
	
	private final Matrix4 projectionMatrix = new Matrix4();

	public UIParticleSystemQuad() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param particles
	 *            particle count.
	 */
	public UIParticleSystemQuad(int particles) {
		super(particles);
	}

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            particle file.
	 */
	public UIParticleSystemQuad(FileHandle file) {
		super(file);
	}

	/**
	 * Constructor.
	 * 
	 * @param dictionary
	 *            particle properties.
	 */
	public UIParticleSystemQuad(UIDictionary dictionary) {
		super(dictionary);
	}

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            particle file.
	 */
	public UIParticleSystemQuad(InputStream file) {
		super(file);
	}

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            particle file.
	 */
	public UIParticleSystemQuad(Reader file) {
		super(file);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param fileName
	 *            particle file.
	 */
	public UIParticleSystemQuad(String fileName) {
		super(fileName);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param data
	 *            particle file.
	 */
	public UIParticleSystemQuad(char[] data, int offset, int length) {
		super(data, offset, length);
	}

	/**
	 * Update the specific texture coordinates. should be called manually if
	 * texture is changed
	 */
	private void updateTextureCoords() {
		final float fVal[] = mVertices;
		int count = 0;
	
		float left = mU;
		float top = mV;
		float right = mU2;
		float bottom = mV2;
	
		// This covers totalParticles slots, so mVertices must hold at least totalParticles * 24
		// floats. Only u and v are written here; position and color come from
		// updateQuadWithParticle.
		for (int i = 0; i < totalParticles; i++) {
			// bottom-left vertex:
			fVal[count + 4] = left;
			fVal[count + 5] = bottom;
			// bottom-right vertex:
			fVal[count + 10] = right;
			fVal[count + 11] = bottom;
			// top-right vertex:
			fVal[count + 16] = right;
			fVal[count + 17] = top;
			// top-left vertex:
			fVal[count + 22] = left;
			fVal[count + 23] = top;
	
			count += 24;
		}
	}

	private void allocateMesh(int numberOfParticles) {
		// On the first allocation there are no earlier texture coordinates to restore.
		boolean initialize = mesh == null;
		if( mesh != null ) mesh.dispose();
	
		mesh = new Mesh(Mesh.VertexDataType.VertexBufferObject,
				false, 4 * numberOfParticles, 6 * numberOfParticles,
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	
		mVertices = new float[numberOfParticles * 24];
	
		// the new vertex array has lost the texture coordinates of the old one
		if (!initialize) updateTextureCoords();
	
		// 初始化index index
		int length = 6 * numberOfParticles;
		// Each quad becomes two triangles, (0,1,2) and (2,3,0). Indices are 16-bit shorts, so 4 *
		// numberOfParticles must stay within 65536 for them to stay distinct.
		short[] indices = new short[length];
		short j = 0;
		for (int i = 0; i < length; i += 6, j += 4) {
			indices[i + 0] = (short)(j + 0);
			indices[i + 1] = (short)(j + 1);
			indices[i + 2] = (short)(j + 2);
			indices[i + 3] = (short)(j + 2);
			indices[i + 4] = (short)(j + 3);
			indices[i + 5] = (short)(j + 0);
		}
		mesh.setIndices(indices);
	
		mShaderProgram = UIShaderCache.getInstance()
				.getShaderPorgram("ShaderPositionTextureColor");
	}

	@Override
	public Object copyWithZone(UIZone zone) {
		UIParticleSystemQuad instance = null;
		// If the zone already carries a target, copy into it. Otherwise create one sized to
		// allocatedParticles and wrap it in a zone, so the superclass fills the same instance.
		if (zone != null && zone.mCopyObject != null) {
			instance = (UIParticleSystemQuad) (zone.mCopyObject);
		} else {
			instance =  new UIParticleSystemQuad(allocatedParticles);
			instance.totalParticles = totalParticles;
			
			zone = new UIZone(instance);
		}

		super.copyWithZone(zone);

		instance.mU = this.mU;
		instance.mV = this.mV;
		instance.mU2 = this.mU2;
		instance.mV2 = this.mV2;

		// This requires instance.mVertices to be at least as long as this.mVertices.
		System.arraycopy(this.mVertices, 0, instance.mVertices, 0,
				this.mVertices.length);

		return instance;
	}

	@Override
	public void dispose() {
		mVertices = null;
		
		if(mesh != null){
			mesh.dispose();
			mesh = null;
		}

		super.dispose();
	}

	@Override
	protected boolean initWithTotalParticles(int numberOfParticles) {
		if (super.initWithTotalParticles(numberOfParticles)) {
			allocateMesh(numberOfParticles);

			return true;
		}

		return false;
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		// Nothing is drawn until a texture is set.
		if (texture != null) {
			//先将spriteBatch 所有sprite渲染
			batch.end();
			
			Matrix4 projectionMatrix = UIStage.getInstance().getCamera().combined;
			Matrix4 modelViewMatrix = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
			
			// This field is reused each frame to avoid allocating a matrix, and it is uploaded as
			// u_projTrans.
			this.projectionMatrix.set(projectionMatrix).mul(modelViewMatrix);
			
			mShaderProgram.begin();
			mShaderProgram.setUniformMatrix("u_projTrans", this.projectionMatrix);
			mShaderProgram.setUniformi("u_texture", 0);
			
			// Texture unit 0 matches the "u_texture" sampler value set above.
			texture.bind(0);

			Mesh mesh = this.mesh;
			// Live particles fill the front of mVertices, so only mParticleCount quads are
			// uploaded and drawn: 24 floats and 6 indices each.
			mesh.setVertices(mVertices, 0, mParticleCount * 24);
			((Buffer) mesh.getIndicesBuffer()).position(0);
			((Buffer) mesh.getIndicesBuffer()).limit(mParticleCount * 6);

			Gdx.gl20.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(blendFuncSource, blendFuncDestination);

			mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, mParticleCount * 6);

			// Blending is turned off again so drawing after this node is not affected by this
			// system's blend function.
			Gdx.gl20.glDisable(GL20.GL_BLEND);
			
			mShaderProgram.end();
			
			//渲染完粒子后打开sprite
			batch.begin();
		}
	}
	
	@Override
	public void setTexture(Texture texture) {
		super.setTexture(texture);

		if (texture != null) {
			int width = texture.getWidth();
			int height = texture.getHeight();

			// This defaults to the whole texture. The pixel rectangle becomes u, v = 0 and u2, v2
			// = 1.
			setTextureCoords(0, 0, width, height);
		}
	}
	
	public void setTexture(Texture texture, int x, int y, int width, int height) {
		super.setTexture(texture);

		// If texture is null, the int overload does nothing and the previous coordinates stay.
		setTextureCoords(x, y, width, height);
	}

	/**
	 * <pre>
	 * Set the specific texture coordinates.
	 * 
	 * </pre>
	 * 
	 * @param l
	 *            left.
	 * @param t
	 *            top.
	 * @param r
	 *            right.
	 * @param b
	 *            bottom.
	 */
	public void setTextureCoords(float l, float t, float r, float b) {
		mU = l;
		mV = t;
		mU2 = r;
		mV2 = b;
		updateTextureCoords();
	}

	/**
	 * Set the texture coordinates from a rectangle in pixels of the current
	 * texture; does nothing without a texture.
	 */
	public void setTextureCoords(int x, int y, int width, int height) {
		if (texture != null) {
			// Pixels are turned into 0..1 coordinates. For example, a 64x32 texture with rect (16,
			// 8, 32, 16) gives u=0.25, v=0.25, u2=0.75, v2=0.75.
			float invWidth = 1.0f / texture.getWidth();
			float invHeight = 1.0f / texture.getHeight();
			setTextureCoords(x * invWidth, y * invHeight, invWidth * (x + width), invHeight * (y + height));
		}
	}
	
	/**
	 * Use the texture and the texture coordinates of the given region.
	 * 
	 * @param spriteRegion
	 *            sprite frame which provide the texture coordinations information.
	 */
	public void setTextureRegion(TextureRegion spriteRegion) {
		super.setTexture(spriteRegion.getTexture());
		setTextureCoords(spriteRegion.getU(), spriteRegion.getV(), spriteRegion.getU2(), spriteRegion.getV2());
	}

	public void setTextureRegion(TextureRegion spriteRegion, int x, int y, int width, int height) {
		super.setTexture(spriteRegion.getTexture());
		// x and y are offsets inside the region, while width and height stay in pixels.
		setTextureCoords(spriteRegion.getRegionX() + x, spriteRegion.getRegionY() + y, width, height);
	}
	
	@Override
	public void setTotalParticles(int numberOfParticles) {
		// If we are setting the total numer of particles to a number higher
		// than what is allocated, we need to allocate new arrays
		if (numberOfParticles > allocatedParticles) {
			// Allocate new memory
			final int particlesSize = numberOfParticles;
			// Slots past the old allocatedParticles stay null in this new array.
			UIParticle[] particles = new UIParticle[particlesSize];

			// Copy the existing particles into the new array
			for (int i = 0; i < allocatedParticles; i++) {
				particles[i] = mParticles[i];
			}
			mParticles = particles;

			allocatedParticles = numberOfParticles;
			// totalParticles must be set before allocateMesh, because updateTextureCoords loops
			// over totalParticles to restore u and v in the new array.
			totalParticles = numberOfParticles;

			allocateMesh(numberOfParticles);
		} else {
			// Shrinking keeps the larger arrays and mesh; only the active count drops.
			// resetSystem() runs in both cases.
			totalParticles = numberOfParticles;
		}

		resetSystem();
	}
	
	@Override
	protected void updateQuadWithParticle(UIParticle particle, float newPosition, float newPosition_y) {
		final float halfSize = particle.mSize / 2;
		final float[] fVal = mVertices;
		// particleIndex selects the slot this particle's quad is written to.
		int idx = particleIndex * 24;
	
		float red = particle.mColor.r;
		float green = particle.mColor.g;
		float blue = particle.mColor.b;
		float alpha = particle.mColor.a;
	
		// Premultiplied alpha: with alpha 0.5, a red of 1.0 becomes (int) 127.5 = 127.
		if (opacityModifyRGB) {
			red *= alpha;
			green *= alpha;
			blue *= alpha;
		}
	
		// Channels are expected in 0..1. A value above 1 would spill into the next byte of the
		// packed color.
		int r = (int) (red 	* 255.0f);
		int g = (int) (green * 255.0f);
		int b = (int) (blue 	* 255.0f);
		int a = (int) (alpha * 255.0f);
	
		// packed as ABGR
		int abgr = a << 24 | b << 16 | g << 8 | r;
		float color = NumberUtils.intToFloatColor(abgr);
	
		if (particle.mRotation != 0) {
	
			float x1 = -halfSize;
			float y1 = -halfSize;
	
			float x2 = halfSize;
			float y2 = halfSize;
			float x = newPosition;
			float y = newPosition_y;
	
			// degrees to radians
			float r2 = -particle.mRotation * 0.017453292f;
			float cr = MathUtils.cos(r2);
			float sr = MathUtils.sin(r2);
	
			float ax = x1 * cr - y1 * sr + x;
	
			float ay = x1 * sr + y1 * cr + y;
	
			// Corners are written bottom-left, bottom-right, top-right, top-left, matching the u
			// and v order in updateTextureCoords.
			fVal[idx + 0] = ax;
			fVal[idx + 1] = ay;
			fVal[idx + 2] = mVertexZ;
			fVal[idx + 3] = color;
	
			float bx = x2 * cr - y1 * sr + x;
	
			float by = x2 * sr + y1 * cr + y;
	
			fVal[idx + 6] = bx;
			fVal[idx + 7] = by;
			fVal[idx + 8] = mVertexZ;
			fVal[idx + 9] = color;
	
			float cx = x2 * cr - y2 * sr + x;
	
			float cy = x2 * sr + y2 * cr + y;
	
			fVal[idx + 12] = cx;
			fVal[idx + 13] = cy;
			fVal[idx + 14] = mVertexZ;
			fVal[idx + 15] = color;
	
			float dx = x1 * cr - y2 * sr + x;
	
			float dy = x1 * sr + y2 * cr + y;
	
			fVal[idx + 18] = dx;
			fVal[idx + 19] = dy;
			fVal[idx + 20] = mVertexZ;
			fVal[idx + 21] = color;
	
		} else {
			fVal[idx + 0] = newPosition - halfSize;
			fVal[idx + 1] = newPosition_y - halfSize;
			fVal[idx + 2] = mVertexZ;
			fVal[idx + 3] = color;
	
			fVal[idx + 6] = newPosition + halfSize;
			fVal[idx + 7] = newPosition_y - halfSize;
			fVal[idx + 8] = mVertexZ;
			fVal[idx + 9] = color;
	
			fVal[idx + 12] = newPosition + halfSize;
			fVal[idx + 13] = newPosition_y + halfSize;
			fVal[idx + 14] = mVertexZ;
			fVal[idx + 15] = color;
	
			fVal[idx + 18] = newPosition - halfSize;
			fVal[idx + 19] = newPosition_y + halfSize;
			fVal[idx + 20] = mVertexZ;
			fVal[idx + 21] = color;
		}
	}

}
