package com.milarix.uiengine.math;

import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.util.ArrayList;

/**
 * 模拟GL的矩阵栈操作
 * 
 */
public final class UIGLMatrix
{

	/**
	 * Slots are preallocated Matrix4 objects. push copies into slot top and current always points
	 * at slot top-1, so no caller's matrix is kept.
	 */
	static class MatrixStack
	{
		private int capacity;
		private int top;

		private ArrayList<Matrix4> matrices;
		public Matrix4 current;

		/**
		 * Matrix stack constructor. Creates an empty matrix stack.
		 */
		public MatrixStack()
		{
			top = 0;
			capacity = 30;

			matrices = new ArrayList<Matrix4>( capacity );
			for ( int i = 0; i < capacity; i++ )
				matrices.add( new Matrix4() );

			current = null;
		}

		/**
		 * Pop a matrix from the stack.
		 */
		public void pop()
		{
			// Needs at least two entries. With one left, top-1 is -1 and ArrayList.get throws
			// IndexOutOfBoundsException.
			top--;
			current = matrices.get( top - 1 );
		}

		/**
		 * Push a matrix on the stack.
		 * 
		 * @param matrix
		 */
		public void push( Matrix4 matrix )
		{
			current = matrices.get( top++ ).set( matrix );

			// Grows by 50 slots once the last slot is used, so the next push always finds a slot
			// at index top.
			if ( top >= capacity )
			{
				// expand the size of the arraylist
				capacity += 50;
				matrices.ensureCapacity( capacity );

				for ( int i = 0; i < 50; i++ )
					matrices.add( new Matrix4() );
			}
		}

		/**
		 * Releases the resources used by the view matrix stack.
		 */
		public void release()
		{
			if ( matrices != null )
			{
				matrices.clear();
				matrices = null;
			}

			current = null;
			top = 0;
			// After release the list is gone, so the stack must not be pushed or popped again.
			capacity = 0;
		}
	}

	private static MatrixStack modelViewStack;
	private static MatrixStack projectionStack;
	private static MatrixStack textureStack;
	private static MatrixStack currentStack;

	private static final Matrix4 tempMatrix = new Matrix4();

	/**
	 * Cleans up the matrix stacks.
	 */
	public static void deInitialize()
	{

		if ( modelViewStack != null )
		{
			modelViewStack.release();
			modelViewStack = null;
		}

		if ( projectionStack != null )
		{
			projectionStack.release();
			projectionStack = null;
		}

		if ( textureStack != null )
		{
			textureStack.release();
			textureStack = null;
		}

		currentStack = null;
	}

	/**
	 * Returns the live stack entry, so changes to it alter the stack; the out overload gives a
	 * copy. Before initialize() the stacks are null and this throws NullPointerException.
	 */
	public static final Matrix4 glGetMatrix( int matrixMode )
	{
		if ( matrixMode == GL_MODELVIEW )
			return modelViewStack.current;
		else if ( matrixMode == GL_PROJECTION )
			return projectionStack.current;
		else if ( matrixMode == GL_TEXTURE )
			return textureStack.current;
		else
			throw new UIRuntimeException( "Invalid matrix mode specified" );
	}

	public static Matrix4 glGetMatrix( int matrixMode, Matrix4 out )
	{
		if ( matrixMode == GL_MODELVIEW )
			out.set( modelViewStack.current );
		else if ( matrixMode == GL_PROJECTION )
			out.set( projectionStack.current );
		else if ( matrixMode == GL_TEXTURE )
			out.set( textureStack.current );
		else
			throw new UIRuntimeException( "Invalid matrix mode specified" );

		return out;
	}

	public static Matrix4 glGetModelViewMatrix()
	{
		return modelViewStack.current;
	}

	public static Matrix4 glGetProjectionMatrix()
	{
		return projectionStack.current;
	}

	public static Matrix4 glGetTextureMatrix()
	{
		return textureStack.current;

	}

	/**
	 * Resets the current matrix to the identity matrix.
	 */
	public static void glLoadIdentity()
	{
		currentStack.current.idt();
	}

	/**
	 * Loads a matrix onto the current matrix stack.
	 * 
	 * @param matrix
	 *            the matrix to load
	 */
	public static void glLoadMatrix( Matrix4 matrix )
	{
		currentStack.current.set( matrix );
	}

	/**
	 * Sets the current matrix mode.
	 * 
	 * @param matrixMode
	 */
	public static void glMatrixMode( int matrixMode )
	{
		if ( matrixMode == GL_MODELVIEW )
			currentStack = modelViewStack;
		else if ( matrixMode == GL_PROJECTION )
			currentStack = projectionStack;
		else if ( matrixMode == GL_TEXTURE )
			currentStack = textureStack;
		else
			throw new UIRuntimeException( "Invalid matrix mode specified" );
	}

	/**
	 * Multiplies another matrix with the current matrix and stores the result as the current matrix.
	 * 
	 * @param matrix
	 *            the matrix to multiply with the current matrix
	 */
	public static void glMultMatrix( Matrix4 matrix )
	{
		currentStack.current.mul( matrix );
	}

	/**
	 * Multiplies a 16 element matrix with the current matrix and stores the result as the current matrix.
	 * 
	 * @param matrix
	 *            the float array to multiply with the current matrix
	 */
	public static void glMultMatrix( float[] matrix )
	{
		// Matrix4.mul(a, b) writes a*b back into a, so the current matrix is post-multiplied in
		// place.
		Matrix4.mul( currentStack.current.val, matrix );
	}

	/**
	 * Restores the previous matrix from the stack.
	 */
	public static void glPopMatrix()
	{
		if ( currentStack != null )
			currentStack.pop();
		else
			throw new UIRuntimeException( "Cannot pop empty matrix stack" );
	}

	/**
	 * Saves the current matrix on the stack.
	 */
	public static void glPushMatrix()
	{
		// Duplicates the current matrix into a new top slot, so changes made until glPopMatrix
		// leave the saved one untouched.
		tempMatrix.set( currentStack.current );
		currentStack.push( tempMatrix );
	}

	/**
	 * Rotates the current matrix.
	 * 
	 * @param angle
	 *            the angle of rotation, in degrees
	 * @param x
	 *            the x component of the vector specifying the axis to rotate around
	 * @param y
	 *            the y component of the vector specifying the axis to rotate around
	 * @param z
	 *            the z component of the vector specifying the axis to rotate around
	 */
	public static void glRotate( float angle, float x, float y, float z )
	{
		// libGDX takes the axis first and the angle, in degrees, last.
		currentStack.current.rotate( x, y, z, angle );
	}

	/**
	 * Scales the current matrix.
	 * 
	 * @param x
	 *            the x component to scale by
	 * @param y
	 *            the y component to scale by
	 * @param z
	 *            the z component to scale by
	 */
	public static void glScale( float x, float y, float z )
	{
		currentStack.current.scale( x, y, z );
	}

	/**
	 * Translates the current matrix.
	 * 
	 * @param x
	 *            the x component to translate by
	 * @param y
	 *            the y component to translate by
	 * @param z
	 *            the z component to translate by
	 */
	public static void glTranslate( float x, float y, float z )
	{
		currentStack.current.translate( x, y, z );
	}

	/**
	 * Initialize the matrix stacks.
	 */
	public static void initialize()
	{
		// Runs only once until deInitialize() clears currentStack. Each stack starts with one
		// identity matrix, and model-view is selected.
		if ( currentStack == null )
		{
			modelViewStack = new MatrixStack();
			modelViewStack.push( new Matrix4() );

			projectionStack = new MatrixStack();
			projectionStack.push( new Matrix4() );

			textureStack = new MatrixStack();
			textureStack.push( new Matrix4() );

			currentStack = modelViewStack;
		}
	}

	/**
	 * Same values as the OpenGL GL_MODELVIEW, GL_PROJECTION and GL_TEXTURE enums.
	 */
	public static final int GL_MODELVIEW = 5888;
	public static final int GL_PROJECTION = 5889;
	public static final int GL_TEXTURE = 5890;
}
