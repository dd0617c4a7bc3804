/*
 * Holds a 2D affine transform as six floats. The concat, invert, rotate, scale and translate
 * operations each come in two forms: static ones return a new instance and leave their inputs
 * unchanged, while instance ones overwrite the receiver. The apply methods map points and
 * rectangles through the matrix. The GL methods move the six values to and from a 16-float
 * column-major 4x4 array.
 */
package com.milarix.uiengine.math;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * 2D变换矩阵类
 * 表示一个仿射变换矩阵
 */
public final class UIAffineTransform
{
    /**
     * Built once as identity. The static operations only read their arguments, so it can be passed
     * to them as a starting matrix.
     */
    public static final UIAffineTransform sAffineTransformIdentity = affineTransformMakeIdentity();

    // 临时变换矩阵，供内部使用
    public static final UIAffineTransform sAffineTransformTemp = affineTransformMakeIdentity();

    /**
     * The fields follow the column form x' = a*x + c*y + tx, y' = b*x + d*y + ty, so skewY (b)
     * feeds y from x and skewX (c) feeds x from y.
     */
    private float scaleX; // a
    private float skewY; // b
    private float skewX; // c
    private float scaleY; // d
    private float translateX; // tx
    private float translateY; // ty

    /**
     * Starts as identity; affineTransformMake then overwrites all six fields.
     */
    public UIAffineTransform()
    {
        setValue(1f, 0f, 0f, 1f, 0f, 0f);
    }

    /**
     * 将t与transT相乘，即 t x transT
     *
     * <p><b>Note:</b> 该方法返回一个新的实例</p>
     * @param t - 变换矩阵
     * @param transT - 将被叠加的变换矩阵
     *
     * @return 叠加后的变换矩阵
     */
    public static UIAffineTransform affineTransformConcat(UIAffineTransform t, UIAffineTransform transT)
    {
        // The result applies t first and transT second. For t = translate 10 in x (a=d=1, tx=10)
        // and transT = scale 2 (a=d=2), the result has a=d=2 and tx=20, and point (1,0) maps to
        // (22,0) either way.
        return affineTransformMake(t.scaleX * transT.scaleX + t.skewY * transT.skewX, t.scaleX * transT.skewY + t.skewY
                * transT.scaleY, t.skewX * transT.scaleX + t.scaleY * transT.skewX, t.skewX * transT.skewY + t.scaleY
                * transT.scaleY, t.translateX * transT.scaleX + t.translateY * transT.skewX + transT.translateX,
                t.translateX * transT.skewY + t.translateY * transT.scaleY + transT.translateY);
    }

    /**
     * 求变换的逆
     * <p><b>Note:</b> 该方法返回一个新的实例</p>
     *
     * @param t - 变换矩阵
     * @return 逆矩阵
     */
    public static UIAffineTransform affineTransformInvert(UIAffineTransform t)
    {
        // Holds the reciprocal of the determinant a*d - b*c. When that is zero, float division
        // yields infinity or NaN instead of throwing, and those values spread into every field.
        float determinant = 1 / (t.scaleX * t.scaleY - t.skewY * t.skewX);

        // For a=d=2, tx=10 the reciprocal is 0.25, giving a=d=0.5 and tx=0.25*(0*0 - 2*10) = -5,
        // which sends (12,0) back to (1,0).
        return affineTransformMake(determinant * t.scaleY, -determinant * t.skewY, -determinant * t.skewX, determinant
                * t.scaleX, determinant * (t.skewX * t.translateY - t.scaleY * t.translateX), determinant
                * (t.skewY * t.translateX - t.scaleX * t.translateY));
    }

    /**
     * 创建变换矩阵
     * @param scaleX，a
     * @param skewY，b
     * @param skewX，c
     * @param scaleY，d
     * @param translateX，tx
     * @param translateY，ty
     * @return 变换矩阵
     */
    public static UIAffineTransform affineTransformMake(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY)
    {
        UIAffineTransform transform = new UIAffineTransform();

        transform.scaleX = scaleX;
        transform.skewY = skewY;
        transform.skewX = skewX;
        transform.scaleY = scaleY;
        transform.translateX = translateX;
        transform.translateY = translateY;

        return transform;
    }

    /**
     * 创建变换矩阵
     * <p><b>Note:</b> 该方法返回一个新的实例</p>
     * @param transform - 变换矩阵
     * @return 变换矩阵
     */
    public static UIAffineTransform affineTransformMake(UIAffineTransform transform)
    {
        UIAffineTransform transformCopy = new UIAffineTransform();

        transformCopy.scaleX = transform.scaleX;
        transformCopy.skewY = transform.skewY;
        transformCopy.skewX = transform.skewX;
        transformCopy.scaleY = transform.scaleY;
        transformCopy.translateX = transform.translateX;
        transformCopy.translateY = transform.translateY;

        return transformCopy;
    }

    /**
     * 创建单元变换
     * <p><b>Note:</b> 该方法返回一个新的实例</p>
     * @return 单元变换矩阵
     */
    public static UIAffineTransform affineTransformMakeIdentity()
    {
        return affineTransformMake(1, 0, 0, 1, 0, 0);
    }

    /**
     * 将变换t旋转anAngle之后返回
     * <p><b>Note:</b> 该方法返回一个新的实例</p>
     * @param t - 变换矩阵
     * @param anAngle - 角度（弧度）
     * @return 旋转后的变换矩阵
     */
    public static UIAffineTransform affineTransformRotate(UIAffineTransform t, float anAngle)
    {
        float sine = (float) Math.sin(anAngle);
        float cosine = (float) Math.cos(anAngle);

        // The rotation is applied before t, in t's local space, so only the 2x2 part changes and
        // the translation is kept. From identity, point (1,0) goes to (cos, sin), turning the x
        // axis toward y for positive angles.
        return affineTransformMake(t.scaleX * cosine + t.skewX * sine, t.skewY * cosine + t.scaleY * sine, t.skewX
                * cosine - t.scaleX * sine, cosine * t.scaleY - sine * t.skewY, t.translateX, t.translateY);
    }

    /**
     * 将t缩放sx, sy后返回
     * <p><b>Note:</b> 该方法返回一个新的实例</p>
     * @param t - 变换矩阵
     * @param sx - x缩放比
     * @param sy - y缩放比
     * @return 缩放后的变换矩阵
     */
    public static UIAffineTransform affineTransformScale(UIAffineTransform t, float sx, float sy)
    {
        // Scales in t's local space: sx multiplies the first column (a, b) and sy the second (c,
        // d), so the translation is not scaled.
        return affineTransformMake(t.scaleX * sx, t.skewY * sx, t.skewX * sy, t.scaleY * sy, t.translateX, t.translateY);
    }

    /**
     * 将t平移tx, ty后返回
     * <p><b>Note:</b> 该方法返回一个新的实例</p>
     * @param t - 变换矩阵
     * @param tx - x平移数
     * @param ty - y平移数
     * @return 平移后的变换矩阵
     */
    public static UIAffineTransform affineTransformTranslate(UIAffineTransform t, float tx, float ty)
    {
        // Moves the origin by (tx, ty) measured along t's own axes: with a=2 and no skew,
        // translating by 5 in x adds 10 to translateX.
        return affineTransformMake(t.scaleX, t.skewY, t.skewX, t.scaleY, t.translateX + t.scaleX * tx + t.skewX * ty,
                t.translateY + t.skewY * tx + t.scaleY * ty);
    }

    /**
     * 将变换transform叠加到自身上
     *
     * <p><b>Note:</b> 该方法会修改自身</p>
     *
     * @param transform - 将被叠加的变换矩阵
     */
    public void affineTransformConcat(UIAffineTransform transform)
    {
        // All new values go into locals before any field is written, because each formula reads
        // fields that an earlier assignment would already have changed. The order matches the
        // static affineTransformConcat, with this applied first.
        float new_a = this.scaleX * transform.scaleX + this.skewY * transform.skewX;
        float new_b = this.scaleX * transform.skewY + this.skewY * transform.scaleY;
        float new_c = this.skewX * transform.scaleX + this.scaleY * transform.skewX;
        float new_d = this.skewX * transform.skewY + this.scaleY * transform.scaleY;
        float new_tx = this.translateX * transform.scaleX + this.translateY * transform.skewX + transform.translateX;
        float new_ty = this.translateX * transform.skewY + this.translateY * transform.scaleY + transform.translateY;
        this.scaleX = new_a;
        this.skewY = new_b;
        this.skewX = new_c;
        this.scaleY = new_d;
        this.translateX = new_tx;
        this.translateY = new_ty;
    }

    /**
     * 比较两个变换矩阵，判断相等性
     * <p><b>Note:</b>直接比较浮点数，不考虑精度误差</p>
     * @param t - 目标变换矩阵
     * @return 是否相等
     */
    public boolean affineTransformEqualToTransform(UIAffineTransform t)
    {
        // Uses exact float ==, so values differing only by rounding compare unequal, any NaN field
        // makes the result false, and 0.0 equals -0.0.
        return (this.scaleX == t.scaleX && this.skewY == t.skewY && this.skewX == t.skewX && this.scaleY == t.scaleY
                && this.translateX == t.translateX && this.translateY == t.translateY);
    }

    /**
     * 从GL矩阵数组中获取变换矩阵
     * @param array - 16个元素的数组
     */
    public void affineTransformFromGL(float[] array)
    {
        // Reads the column-major layout: indexes 0 and 1 form the first column (a, b), 4 and 5 the
        // second (c, d), and 12 and 13 the translation. The other ten entries, including any z or
        // perspective terms, are ignored.
        this.scaleX = array[0];
        this.skewX = array[4];
        this.translateX = array[12];
        this.skewY = array[1];
        this.scaleY = array[5];
        this.translateY = array[13];
    }

    /**
     * 求逆变换
     * <p><b>Note:</b> 该方法会修改自身</p>
     */
    public void affineTransformInvert()
    {
        // Same formula as the static affineTransformInvert, including infinite or NaN output when
        // a*d - b*c is zero.
        float determinant = 1 / (this.scaleX * this.scaleY - this.skewY * this.skewX);

        float new_a = determinant * this.scaleY;
        float new_b = -determinant * this.skewY;
        float new_c = -determinant * this.skewX;
        float new_d = determinant * this.scaleX;
        float new_tx = determinant * (this.skewX * this.translateY - this.scaleY * this.translateX);
        float new_ty = determinant * (this.skewY * this.translateX - this.scaleX * this.translateY);

        this.scaleX = new_a;
        this.skewY = new_b;
        this.skewX = new_c;
        this.scaleY = new_d;
        this.translateX = new_tx;
        this.translateY = new_ty;
    }

    /**
     * 将自身旋转anAngle
     *
     * <p><b>Note:</b> 该方法会修改自身</p>
     * @param anAngle - 角度（弧度）
     */
    public void affineTransformRotate(float anAngle)
    {
        float sine = (float) Math.sin(anAngle);
        float cosine = (float) Math.cos(anAngle);

        float new_a = this.scaleX * cosine + this.skewX * sine;
        float new_b = this.skewY * cosine + this.scaleY * sine;
        float new_c = this.skewX * cosine - this.scaleX * sine;
        float new_d = cosine * this.scaleY - sine * this.skewY;

        this.scaleX = new_a;
        this.skewY = new_b;
        this.skewX = new_c;
        this.scaleY = new_d;
    }

    /**
     * 将自身缩放sx, sy
     *
     * <p><b>Note:</b> 该方法会修改自身</p>
     * @param sx - x缩放比
     * @param sy - y缩放比
     */
    public void affineTransformScale(float sx, float sy)
    {
        // b scales with a and d with c, because sx scales the first column and sy the second;
        // translation is untouched.
        this.scaleX *= sx;
        this.skewY *= sx;

        this.skewX *= sy;
        this.scaleY *= sy;
    }

    /**
     * 将变换矩阵转换为GL形式的矩阵数组
     * @param array - 16个元素的数组
     */
    public void affineTransformToGL(float[] array)
    {
        // All 16 entries are written so stale values in a reused array do not remain. Outside the
        // 2D part the array is set to identity, with 1 at indexes 10 and 15 and 0 elsewhere, so it
        // must hold at least 16 elements.
        array[14] = 0.0f;
        array[11] = 0.0f;
        array[9] = 0.0f;
        array[8] = 0.0f;
        array[7] = 0.0f;
        array[6] = 0.0f;
        array[3] = 0.0f;
        array[2] = 0.0f;
        array[15] = 1.0f;
        array[10] = 1.0f;
        array[0] = this.scaleX;
        array[4] = this.skewX;
        array[12] = this.translateX;
        array[1] = this.skewY;
        array[5] = this.scaleY;
        array[13] = this.translateY;
    }

    /**
     * 将自身平移tx, ty
     *
     * <p><b>Note:</b> 该方法会修改自身</p>
     * @param tx - x平移数
     * @param ty - y平移数
     */
    public void affineTransformTranslate(float tx, float ty)
    {
        float new_tx = this.translateX + this.scaleX * tx + this.skewX * ty;
        float new_ty = this.translateY + this.skewY * tx + this.scaleY * ty;

        this.translateX = new_tx;
        this.translateY = new_ty;
    }

    /**
     * 将自身变换应用在point上,结果返回到point上
     *
     * <p><b>Note:</b> 该方法会修改point</p>
     * @param point - 点
     */
    public void applyAffineTransform(Vector2 point)
    {
        // Sums in double and narrows to float once. Both x and y are computed from the original
        // point before either is stored, since writing point.x first would corrupt y.
        float x = (float) ((double) this.scaleX * point.x + (double) this.skewX * point.y + this.translateX);
        float y = (float) ((double) this.skewY * point.x + (double) this.scaleY * point.y + this.translateY);

        point.x = x;
        point.y = y;
    }

    /**
     * 将自身变换应用在point（point[0]=x, point[1]=y）上，结果返回到point上
     *
     * <p><b>Note:</b>该方法不会创建新数组</p>
     * @param point - 至少2个元素的数组
     */
    public void applyAffineTransform(float[] point)
    {
        // Only indexes 0 and 1 are read and written; a longer array keeps its other elements.
        float x = (float) ((double) this.scaleX * point[0] + (double) this.skewX * point[1] + this.translateX);
        float y = (float) ((double) this.skewY * point[0] + (double) this.scaleY * point[1] + this.translateY);

        point[0] = x;
        point[1] = y;
    }

    /**
     * 将自身变换应用在点(x, y)上，结果以新数组返回
     *
     * <p><b>Note:</b> 该方法会创建新数组</p>
     * @param x - x坐标
     * @param y - y坐标
     * @return - 结果数组 {x, y}
     */
    public float[] applyAffineTransform(float x, float y)
    {
        float[] effectiveAffineTransformed = new float[2];
        effectiveAffineTransformed[0] = (float) ((double) this.scaleX * x + (double) this.skewX * y + this.translateX);
        effectiveAffineTransformed[1] = (float) ((double) this.skewY * x + (double) this.scaleY * y + this.translateY);
        return effectiveAffineTransformed;
    }

    /**
     * 将自身变换应用在rect上，结果返回到rect上
     *
     * <p><b>Note:</b> 该方法会修改rect
     * 	<ul>
     * 		<li>该方法会变换所有4个顶点并重新计算出合适（贴合最新顶点）的轴对齐矩形</li>
     * 	</ul>
     * </p>
     * @param rect - 矩形
     */
    public void rectApplyAffineTransform(Rectangle rect)
    {
        // top is y and bottom is y plus height; these are just labels for the two edges, and the
        // result does not depend on which way y points.
        float top = rect.getY();
        float left = rect.getX();
        float bottom = top + rect.getHeight();
        float right = left + rect.getWidth();

        // All four corners are transformed because rotation or skew can move any of them to an
        // extreme. Under a 90 degree rotation (x, y) becomes about (-y, x), so rect (0,0,2,1) has
        // corners near (0,0), (0,2), (-1,0), (-1,2) and ends as about (-1,0,1,2). Each call
        // allocates four arrays.
        float topLeft[] = this.applyAffineTransform(left, top);

        float topRight[] = this.applyAffineTransform(right, top);

        float bottomLeft[] = this.applyAffineTransform(left, bottom);

        float bottomRight[] = this.applyAffineTransform(right, bottom);

        float minX, maxX, minY, maxY;

        minX = Math.min(Math.min(topLeft[0], topRight[0]), Math.min(bottomLeft[0], bottomRight[0]));

        maxX = Math.max(Math.max(topLeft[0], topRight[0]), Math.max(bottomLeft[0], bottomRight[0]));

        minY = Math.min(Math.min(topLeft[1], topRight[1]), Math.min(bottomLeft[1], bottomRight[1]));

        maxY = Math.max(Math.max(topLeft[1], topRight[1]), Math.max(bottomLeft[1], bottomRight[1]));

        // The result is the axis-aligned bounding box of the corners, which covers more than the
        // transformed shape for angles that are not multiples of 90 degrees.
        rect.x = minX;
        rect.y = minY;
        rect.width = maxX - minX;
        rect.height = maxY - minY;
    }

    /**
     * 设置变换矩阵的值
     *
     * <p><b>Note:</b> 该方法会修改自身</p>
     * @param a - scaleX
     * @param b - skewY
     * @param c - skewX
     * @param d - scaleY
     * @param tx - translateX
     * @param ty - translateY
     */
    public void setValue(float a, float b, float c, float d, float tx, float ty)
    {
        this.scaleX = a;
        this.skewY = b;
        this.skewX = c;
        this.scaleY = d;
        this.translateX = tx;
        this.translateY = ty;
    }

    /**
     * 设置变换矩阵的值
     *
     * <p><b>Note:</b> 该方法会复制参数到自身
     * <ul>
     *             <li>该方法虽然复制参数信息到自身，但并不会将参数引用</li>
     *     </ul>
     * </p>
     *
     * @param a - 变换矩阵
     */
    public void setValue(UIAffineTransform a)
    {
        this.scaleX = a.scaleX;
        this.skewY = a.skewY;
        this.skewX = a.skewX;
        this.scaleY = a.scaleY;
        this.translateX = a.translateX;
        this.translateY = a.translateY;
    }
}
