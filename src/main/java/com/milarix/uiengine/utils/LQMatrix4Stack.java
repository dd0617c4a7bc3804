/*
 * Keeps a stack of libGDX matrices whose top is edited by GL-style calls, in the manner of the
 * fixed-function matrix stack. Push copies the top, pop discards it, and the x variants convert
 * 16.16 fixed-point arguments to floats before delegating.
 */
package com.milarix.uiengine.utils;

import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

/**
 * 用Java实现的矩阵堆栈,对应OpenGL ES 1.x中的矩阵堆栈操作。
 */
public class LQMatrix4Stack {

	/**
	 * Index of the top matrix; push and pop keep it equal to the list size minus one.
	 */
	private int stackIndex;
	private ArrayList<Matrix4> matrixStack;
	
	
	
	public LQMatrix4Stack() {
		matrixStack = new ArrayList<Matrix4>();
		
		pushIdentity();
	}

	// 16.16定点数转换为浮点数
	private float fixedToFloat( int value )  {
		// Divides by 65536: 98304 becomes 1.5.
		return value * (1f/65536f);
	}

	private void pushIdentity() {
		Matrix4 matirx = new Matrix4();
		matrixStack.add( matirx );
	}

	public void getMatrix(Matrix4 dest) {
		if( dest == null ) {
			dest = new Matrix4();
		}
		
		dest.set(matrixStack.get( stackIndex ));
		
	}

	public void getMatrix(float[] m, int offset) {
		System.arraycopy( matrixStack.get( stackIndex ).val, 0, m, offset, 16 );
	}

	public void glLoadIdentity() {
		matrixStack.get( stackIndex ).idt();
	}

	public void glLoadMatrix(Matrix4 m) {
		matrixStack.get( stackIndex ).set( m );
	}

	public void glLoadMatrix(float[] m) {
		matrixStack.get( stackIndex ).set( m );
	}

	public void glMultMatrixf(Matrix4 m) {
		// libGDX mul multiplies on the right: top = top * m.
		matrixStack.get( stackIndex ).mul( m );
	}

	public void glPopMatrix() {
		matrixStack.remove( stackIndex );
		
		stackIndex --;
	}

	public void glPushMatrix() {
		// A copy, so edits made after the push leave the saved matrix intact for the pop.
		Matrix4 m = new Matrix4( matrixStack.get( stackIndex ) );
		matrixStack.add( m );
		
		stackIndex ++;
	}

	public void glRotatef(float angle, float x, float y, float z) {
		// libGDX takes the axis first and the angle, in degrees, last.
		matrixStack.get( stackIndex ).rotate(x, y, z, angle);
	}

	public void glRotatex(int angle, int x, int y, int z) {
		glRotatef(fixedToFloat( angle ), fixedToFloat( x ), fixedToFloat( y ), fixedToFloat( z ) );
	}

	public void glScalef(float x, float y, float z) {
		matrixStack.get( stackIndex ).scale( x, y, z );
	}

	public void glScalex(int x, int y, int z) {
		glScalef( fixedToFloat( x ), fixedToFloat( y ), fixedToFloat( z ) );
	}

	public void glTranslatef(float x, float y, float z) {
		matrixStack.get( stackIndex ).translate( x, y, z );
	}

	public void glTranslatex(int x, int y, int z) {
		glTranslatef( fixedToFloat( x ), fixedToFloat( y ), fixedToFloat( z ) );
	}

}
