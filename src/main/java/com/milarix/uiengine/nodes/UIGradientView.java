package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.base.UIZone;

/**
 * A {@link UIColorView} with gradient color
 *
 */
public class UIGradientView extends UIColorView
{

	private final Color endColor = new Color();

	private final Vector2 vector = new Vector2();

	private boolean compressedInterpolation;

	/** Create a gradient view with the default start and end color and
	 * {@link UIGradientView#vector} = (0, -1)
	 */
	public UIGradientView()
	{
		this(Color.WHITE, Color.WHITE, new Vector2(0, -1), Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
	}

	/** Create a gradient view with {@link UIGradientView#vector} = (0, -1)
	 * 
	 * @param startColor
	 *            start color && normal color
	 * @param endColor
	 *            end color */
	public UIGradientView(Color startColor, Color endColor)
	{
		this(startColor, endColor, new Vector2(0, -1), Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
	}

	/** Create a gradient view with the screen size
	 * 
	 * @param startColor
	 *            start color && normal color
	 * @param endColor
	 *            end color
	 * @param vector
	 *            the gradient direction vector */
	public UIGradientView(Color startColor, Color endColor, Vector2 vector)
	{
		this(startColor, endColor, vector, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
	}

	/** Create a gradient view with specified rectangle size
	 * 
	 * @param startColor
	 *            start color && normal color
	 * @param endColor
	 *            end color
	 * @param vector
	 *            the gradient direction vector
	 * @param width
	 *            the view width
	 * @param height
	 *            the view height */
	public UIGradientView(Color startColor, Color endColor, Vector2 vector,
			float width, float height)
	{
		super(startColor, width, height);

		this.endColor.set(endColor);
		this.vector.set(vector);
		// Set before the call below so the first gradient is built with it.
		compressedInterpolation = true;

		// Needed because the call reached during super construction returned before building any
		// gradient.
		updateColor();
	}

	@Override
	public Object copyWithZone(UIZone zone)
	{
		UIGradientView newView = null;
		if (zone != null && zone.mCopyObject != null)
		{
			// in case of being called at sub class
			newView = (UIGradientView) zone.mCopyObject;
		}
		else
		{
			newView = new UIGradientView();
			zone = new UIZone(newView);
		}

		super.copyWithZone(zone);

		newView.endColor.set(endColor);
		newView.vector.set(vector);
		newView.compressedInterpolation = compressedInterpolation;

		return newView;
	}

	/** @return the endColor */
	public Color getEndColor()
	{
		// Returns the internal instance; changing it does not rebuild the vertex colors.
		return endColor;
	}

	/** @return The start color */
	public Color getStartColor()
	{
		return getColor();
	}

	/** @return a copy of the gradient vector
	 * @see #getVector(Vector2) */
	public Vector2 getVector()
	{
		// Allocates on every call; getVector(Vector2) does not.
		return new Vector2().set(vector);
	}

	/** Set the given vector's values to be the same with the gradient vector
	 * 
	 * @param out
	 *            the output vector */
	public void getVector(Vector2 out)
	{
		out.set(vector);
	}

	/** @return whether the gradient should compress the interpolation. If not it just simply linear-interpolates them. */
	public boolean isCompressedInterpolation()
	{
		return compressedInterpolation;
	}

	/** Make the gradient looks better. Default is true
	 * 
	 * @param compressedInterpolation
	 *            whether to make the gradient looks better */
	public void setCompressedInterpolation(boolean compressedInterpolation)
	{
		this.compressedInterpolation = compressedInterpolation;
		updateColor();
	}

	/** Set the endColor
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 * @param alpha */
	public void setEndColor(float red, float green, float blue, float alpha)
	{
		this.endColor.set(red, green, blue, alpha);
		updateColor();
	}

	/** Set the endColor
	 * 
	 * @param endColor
	 *            the endColor */
	public void setEndColor(Color endColor)
	{
		this.endColor.set(endColor);
		updateColor();
	}

	/** Sets the start color
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 * @param alpha */
	public void setStartColor(float red, float green, float blue, float alpha)
	{
		setColor(red, green, blue, alpha);
	}

	/** Sets the start color
	 * 
	 * @param startColor
	 *            The start color */
	public void setStartColor(Color startColor)
	{
		setColor(startColor);
	}

	/** Set the gradient vector
	 * 
	 * @param x
	 *            the vector x
	 * @param y
	 *            the vector y */
	public void setVector(float x, float y)
	{
		this.vector.set(x, y);
		updateColor();
	}

	/** Set the gradient vector
	 * 
	 * @param vector
	 *            the vector */
	public void setVector(Vector2 vector)
	{
		this.vector.set(vector);
		updateColor();
	}

	@Override
	protected void updateColor()
	{
		super.updateColor();

		// zero = startColor
		// one = endColor
		final float factor = (float) Math.sqrt(2);
		// The super constructor reaches this override before the final fields are assigned, so
		// vector is null then; it is tested before endColor, which is unset too. The flat start
		// color from super.updateColor stays.
		if (vector == null)
		{
			return;
		}

		final float length = vector.len();
		// A zero-length vector leaves the whole quad in the flat start color.
		if (length == 0)
		{
			return;
		}

		float x = vector.x / length;
		float y = vector.y / length;
		// Rescales the unit direction so |x| + |y| = sqrt(2): (0, -1) becomes (0, -1.414), letting
		// corners reach the pure start and end colors, while (0.707, 0.707) is unchanged.
		if (compressedInterpolation)
		{
			final float min = 1 / (Math.abs(x) + Math.abs(y));
			x *= min * factor;
			y *= min * factor;
		}

		final Color zero = new Color(mDisplayedColor);
		final Color one = new Color(endColor);
		// The blend takes premultiplied color, as UIColorView.updateColor writes it.
		if (mOpacityModifyRGB)
		{
			zero.premultiplyAlpha();
			one.premultiplyAlpha();
		}

		final Color adder = new Color();

		// Each corner's weight toward the start color is (sqrt(2) + s) / (2 * sqrt(2)), with s =
		// ±x ±y by corner. For (0, -1) compressed, the bottom corners C1 and C2 get 0 (end color)
		// and the top corners C3 and C4 get 1 (start color); uncompressed they get 0.146 and
		// 0.854.
		adder.r = one.r + (zero.r - one.r) * ((factor + x + y) / (2 * (float) Math.sqrt(2)));
		adder.g = one.g + (zero.g - one.g) * ((factor + x + y) / (2 * (float) Math.sqrt(2)));
		adder.b = one.b + (zero.b - one.b) * ((factor + x + y) / (2 * (float) Math.sqrt(2)));
		adder.a = one.a + (zero.a - one.a) * ((factor + x + y) / (2 * (float) Math.sqrt(2)));
		mVertices[C1] =adder.toFloatBits();

		adder.r = one.r + (zero.r - one.r) * ((factor - x + y) / (2 * (float) Math.sqrt(2)));
		adder.g = one.g + (zero.g - one.g) * ((factor - x + y) / (2 * (float) Math.sqrt(2)));
		adder.b = one.b + (zero.b - one.b) * ((factor - x + y) / (2 * (float) Math.sqrt(2)));
		adder.a = one.a + (zero.a - one.a) * ((factor - x + y) / (2 * (float) Math.sqrt(2)));
		mVertices[C2] =adder.toFloatBits();

		adder.r = one.r + (zero.r - one.r) * ((factor - x - y) / (2 * (float) Math.sqrt(2)));
		adder.g = one.g + (zero.g - one.g) * ((factor - x - y) / (2 * (float) Math.sqrt(2)));
		adder.b = one.b + (zero.b - one.b) * ((factor - x - y) / (2 * (float) Math.sqrt(2)));
		adder.a = one.a + (zero.a - one.a) * ((factor - x - y) / (2 * (float) Math.sqrt(2)));
		mVertices[C3] =adder.toFloatBits();

		adder.r = one.r + (zero.r - one.r) * ((factor + x - y) / (2 * (float) Math.sqrt(2)));
		adder.g = one.g + (zero.g - one.g) * ((factor + x - y) / (2 * (float) Math.sqrt(2)));
		adder.b = one.b + (zero.b - one.b) * ((factor + x - y) / (2 * (float) Math.sqrt(2)));
		adder.a = one.a + (zero.a - one.a) * ((factor + x - y) / (2 * (float) Math.sqrt(2)));
		mVertices[C4] =adder.toFloatBits();

	}

}
