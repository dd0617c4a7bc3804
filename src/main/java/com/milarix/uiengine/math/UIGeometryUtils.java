/*
 * Stateless geometry helpers: a one-dimensional cubic Bezier evaluator, a cardinal spline
 * evaluator that writes into a caller's vector, and a triangle backface test using pooled vectors
 * and the UIStage camera.
 */
package com.milarix.uiengine.math;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.nodes.UIStage;

/**
 * UI引擎中所有的几何计算工具类
 */
public final class UIGeometryUtils
{
    /**
     * 计算t的贝塞尔曲线值
     * @param a - 起点
     * @param b - 控制点1
     * @param c - 控制点2
     * @param d - 终点
     * @param t - 时间参数（在0~1之间）
     * @return 贝塞尔曲线值 B(t)（一维实值）
     */
    public static float bezierAt(float a, float b, float c, float d, float t)
    {
        // Cubic Bernstein form computed in double: t = 0 returns a, t = 1 returns d, and t = 0.5
        // gives (a + 3b + 3c + d)/8.
        return (float) (Math.pow(1-t, 3) * a +
                3 * t * (Math.pow(1-t, 2)) * b +
                3 * Math.pow(t, 2) * (1-t) * c +
                Math.pow(t, 3) * d);
    }

    /**
     * 计算基数样条曲线的二维坐标值
     * @param p0 - p1之前的样条点
     * @param p1 - 曲线段起点
     * @param p2 - 曲线段终点
     * @param p3 - p2之后的样条点
     * @param tension - 切线向量紧密度
     * @param t - 计算t时间时的点
     * @param out - 输出的点
     */
    public static void cardinalSplineAt(Vector2 p0,
                                        Vector2 p1,
                                        Vector2 p2,
                                        Vector2 p3,
                                        float tension,
                                        float t,
                                        Vector2 out)
    {
        float t2 = t * t;
        float t3 = t2 * t;

        // tension 0 gives s = 0.5, the Catmull-Rom case. tension 1 gives s = 0, which drops p0 and
        // p3 and eases straight from p1 to p2.
        float s = (1 - tension) / 2;

        // At t = 0 the weights are 0, 1, 0, 0, and at t = 1 they are 0, 0, 1, 0, so the curve
        // passes through p1 and p2 for any tension.
        float b1 = s * ((-t3 + (2 * t2)) - t);                      // p0的系数
        float b2 = s * (-t3 + t2) + (2 * t3 - 3 * t2 + 1);          // p1的系数
        float b3 = s * (t3 - 2 * t2 + t) + (-2 * t3 + 3 * t2);      // p2的系数
        float b4 = s * (t3 - t2);                                   // p3的系数

        float x = p0.x * b1 + p1.x * b2 + p2.x * b3  + p3.x * b4;
        float y = p0.y * b1 + p1.y * b2 + p2.y * b3  + p3.y * b4;

        out.set(x, y);
    }

    /**
     * 判断三个点构成的面相对相机是否为背面。
     *
     * @param points - 点集
     * @param modelViewMatrix - 模型视图矩阵
     * @return - 是否为背面
     */
    public static boolean removeBackfaces(float[] points, Matrix4 modelViewMatrix)
    {
        // Reads three floats at offsets 0, 6 and 12, so points needs at least 15 elements.
        final Vector3 v1 = Pools.obtain(Vector3.class).set(points[0], points[1], points[2]).mul(modelViewMatrix);
        final Vector3 v2 = Pools.obtain(Vector3.class).set(points[6], points[7], points[8]).mul(modelViewMatrix);
        final Vector3 v3 = Pools.obtain(Vector3.class).set(points[12], points[13], points[14]).mul(modelViewMatrix);

        final Vector3 backface = Pools.obtain(Vector3.class)
                .set(UIStage.getInstance().getCamera().position)
                .sub(v1);
        final Vector3 v12 = Pools.obtain(Vector3.class).set(v2).sub(v1).nor();
        final Vector3 v13 = Pools.obtain(Vector3.class).set(v3).sub(v1).nor();

        // crs overwrites v12, so v12crs13 is the same pooled object and is freed with it.
        // Clockwise winding as seen from the camera, or a degenerate triangle (zero normal, dot
        // 0), counts as a backface.
        final Vector3 v12crs13 = v12.crs(v13);
        boolean isBackface = v12crs13.dot(backface) <= 0;

        Pools.free(v1);
        Pools.free(v2);
        Pools.free(v3);

        Pools.free(backface);
        Pools.free(v12);
        Pools.free(v13);
        return isBackface;
    }

    /**
     * 定义贝塞尔曲线路径
     */
    public static class UIBezierConfig
    {
        /** 控制点1 */
        public final Vector2 mControlPoint1 = new Vector2();
        /** 控制点2 */
        public final Vector2 mControlPoint2 = new Vector2();
        /** 终点位置 */
        public final Vector2 mEndPosition = new Vector2();
    }
}
