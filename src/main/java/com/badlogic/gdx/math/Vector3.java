package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.NumberUtils;

import java.io.Serializable;

/** Encapsulates a 3D vector. Allows chaining operations by returning a reference to itself in all modification methods.
 * @see Matrix4 */
public class Vector3 implements Serializable {
	public static final Vector3	d	= new Vector3(1, 0, 0);
	public static final Vector3	e	= new Vector3(0, 1, 0);
	public static final Vector3	f	= new Vector3(0, 0, 1);
	public static final Vector3	g	= new Vector3(0, 0, 0);
	
	private static final Matrix4 h = new Matrix4();

	/** the x-component of this vector **/
	public float				x;

	/** the y-component of this vector **/
	public float				y;

	/** the z-component of this vector **/
	public float				z;

	public Vector3() {
	}

	/** Creates a vector with the given components
	 * @param x The x-component
	 * @param y The y-component
	 * @param z The z-component */
	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	/** Constructs a vector from the given vector
	 * @param v The vector */
	public Vector3(Vector3 v) {
		set(v);
	}

	/** @return The euclidean length */
	public static float len(final float x, final float y, final float z) {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	/** @return The squared euclidean length */
	public float len2() {
		return x * x + y * y + z * z;
	}

	/** Multiplies this vector by a scalar
	 * @param scalar The value
	 * @return This vector for chaining */
	public Vector3 scl(float scalar) {
		return set(x * scalar, y * scalar, z * scalar);
	}

	/** Sets this vector to the given components
	 * @param x The x-component
	 * @param y The y-component
	 * @param z The z-component
	 * @return this vector for chaining */
	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
	
	public Vector3 mul (final Matrix4 matrix) {
		final float[] val = matrix.val;
		return set(x * val[0] + y * val[4] + z * val[8] + val[12], x * val[1] + y * val[5] + z * val[9] + val[13],
			x * val[2] + y * val[6] + z * val[10] + val[14]);
	}

	/** Sets this vector to the given components
	 * @param v The vector
	 * @return this vector for chaining */
	public Vector3 set(Vector3 v) {
		return set(v.x, v.y, v.z);
	}

	/** Normalizes this vector. Does nothing if it is zero.
	 * @return This vector for chaining */
	public Vector3 nor() {
		final float len2 = len2();
		if (len2 == 0f || len2 == 1f) return this;
		return scl(1f / (float)Math.sqrt(len2));
	}

	/** Adds the given components to this vector
	 * @param x The x-component
	 * @param y The y-component
	 * @param z The z-component
	 * @return This vector for chaining */
	public Vector3 add(float x, float y, float z) {
		return set(this.x + x, this.y + y, this.z + z);
	}
	
	public Vector3 b (final Matrix4 matrix) {
		final float[] l_mat = matrix.val;
		final float l_w = 1f / (x * l_mat[3] + y * l_mat[7] + z * l_mat[11] + l_mat[15]);
		return set((x * l_mat[0] + y * l_mat[4] + z * l_mat[8] + l_mat[12]) * l_w,
			(x * l_mat[1] + y * l_mat[5] + z * l_mat[9] + l_mat[13]) * l_w,
			(x * l_mat[2] + y * l_mat[6] + z * l_mat[10] + l_mat[14]) * l_w);
	}

	/** Adds the given vector to this vector
	 * @param v The vector
	 * @return This vector for chaining */
	public Vector3 add(Vector3 v) {
		return add(v.x, v.y, v.z);
	}

	/** Subtracts the given values from this vector
	 * @param x The x-component
	 * @param y The y-component
	 * @param z The z-component
	 * @return This vector for chaining */
	public Vector3 sub(float x, float y, float z) {
		return set(this.x - x, this.y - y, this.z - z);
	}

	/** Subtracts the other vector from this vector.
	 * @param a_vector The other vector
	 * @return This vector for chaining */
	public Vector3 sub(Vector3 a_vector) {
		return sub(a_vector.x, a_vector.y, a_vector.z);
	}

	/** Calculates the distance between this and the other vector
	 * @param v The other vector
	 * @return The distance */
	public float dst(Vector3 v) {
		final float a = v.x - x;
		final float b = v.y - y;
		final float c = v.z - z;
		return (float)Math.sqrt(a * a + b * b + c * c);
	}

	/** Calculates the squared distance between this and the other vector
	 * @param v The other vector
	 * @return The squared distance */
	public float dst2(Vector3 v) {
		final float a = v.x - x;
		final float b = v.y - y;
		final float c = v.z - z;
		return a * a + b * b + c * c;
	}

	/** Calculates the cross product between this and the other vector, storing the result in this vector.
	 * @param x The x-component of the other vector
	 * @param y The y-component of the other vector
	 * @param z The z-component of the other vector */
	public Vector3 crs(float x, float y, float z) {
		return set(this.y * z - this.z * y, this.z * x - this.x * z, this.x * y - this.y * x);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Vector3 other = (Vector3)obj;
		if (NumberUtils.floatToIntBits(x) != NumberUtils.floatToIntBits(other.x)) return false;
		if (NumberUtils.floatToIntBits(y) != NumberUtils.floatToIntBits(other.y)) return false;
		if (NumberUtils.floatToIntBits(z) != NumberUtils.floatToIntBits(other.z)) return false;
		return true;
	}

	/** @return The dot product between the two vectors */
	public float dot(Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/** Calculates the cross product between this and the other vector, storing the result in this vector.
	 * @param v The other vector
	 * @return This vector for chaining */
	public Vector3 crs(Vector3 v) {
		return set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	/** @return a hash code */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + NumberUtils.floatToIntBits(x);
		result = prime * result + NumberUtils.floatToIntBits(y);
		result = prime * result + NumberUtils.floatToIntBits(z);
		return result;
	}

	/** @return String containing the coordinates of the vector in the form of "[x, y, z]" */
	@Override
	public String toString() {
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
