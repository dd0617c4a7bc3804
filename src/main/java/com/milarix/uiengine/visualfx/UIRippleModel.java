package com.milarix.uiengine.visualfx;

import com.badlogic.gdx.utils.Disposable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 水波纹效果的物理模拟模型，由本地代码实现
 * <p>
 * <b>注意</b>：使用完毕后请调用dispose()释放本地资源。
 * </p>
 */
public final class UIRippleModel implements Disposable
{
    private int verticesCount;
    private int indicesCount;

    private ByteBuffer verticesBuffer;
    private ByteBuffer indicesBuffer;

    private long handle;

    public UIRippleModel(int gridPointNumberPerLine, int gridPointNumberPerRow, int verticesSizeWidth, int verticesSizeHeight)
    {
        // Default amplitude settings: speed 1, damp 0, multiplier 1, offset 0.
        this(gridPointNumberPerLine, gridPointNumberPerRow, verticesSizeWidth, verticesSizeHeight, 1.0F, 0.0F, 1.0F, 0.0F);
    }

    public UIRippleModel(int gridPointNumberPerLine, int gridPointNumberPerRow, int verticesSizeWidth, int verticesSizeHeight, float ampSpeed, float ampDamp, float ampMul, float ampOff)
    {
        // The handle owns native memory that lives until dispose(); every other method passes it
        // to native code.
        handle = nativeCreate(gridPointNumberPerLine, gridPointNumberPerRow, verticesSizeWidth, verticesSizeHeight, ampSpeed, ampDamp, ampMul, ampOff);

        // Counts are read once here and cached; later simulation steps do not refresh them.
        verticesCount = nativeGetVerticesCount(handle);
        indicesCount = nativeGetIndicesCount(handle);

        // The buffer is memory handed over by native code. Native byte order makes multi-byte
        // reads match its layout. The flip, position and limit calls then expose the whole
        // capacity, whatever state the buffer was left in.
        verticesBuffer = nativeGetVerticesBuffer(handle);
        verticesBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) verticesBuffer).flip();
        ((Buffer) verticesBuffer).position(0);
        ((Buffer) verticesBuffer).limit(verticesBuffer.capacity());

        indicesBuffer = nativeGetIndicesBuffer(handle);
        indicesBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) indicesBuffer).flip();
        ((Buffer) indicesBuffer).position(0);
        ((Buffer) indicesBuffer).limit(indicesBuffer.capacity());
    }

    @Override
    public void dispose()
    {
        // A zero handle marks the model as disposed, so repeated dispose() calls do nothing.
        if (handle != 0)
        {
            nativeDispose(handle);
            handle = 0;
            // The buffers point into freed native memory, so they are dropped together with the
            // handle.
            verticesBuffer = null;
            indicesBuffer = null;
        }
    }

    public ByteBuffer getIndicesBuffer()
    {
        // The native-backed buffer itself, not a copy. It is null after dispose().
        return indicesBuffer;
    }

    public int getIndicesCount()
    {
        return indicesCount;
    }

    public ByteBuffer getVerticesBuffer()
    {
        return verticesBuffer;
    }

    public int getVerticesCount()
    {
        return verticesCount;
    }

    public void initiateRippleAtLocation(float x, float y)
    {
        // Default parameters: radius 256, b = 2^-11 (1/2048), c = 2^-5 (1/32), d = 1.
        nativeInitiateRippleAtLocation(handle, x, y, 256.0F, 0.00048828125F, 0.03125F, 1.0F);
    }

    public void initiateRippleAtLocation(float x, float y, float radius, float b, float c, float d)
    {
        nativeInitiateRippleAtLocation(handle, x, y, radius, b, c, d);
    }

    public boolean runSimulation()
    {
        return nativeRunSimulation(handle);
    }

    private static native long nativeCreate(int gridPointNumberPerLine, int gridPointNumberPerRow, int verticesSizeWidth, int verticesSizeHeight, float ampSpeed, float ampDamp, float ampMul, float ampOff);
    private static native void nativeDispose(long instance);

    private static native ByteBuffer nativeGetIndicesBuffer(long instance);
    private static native int nativeGetIndicesCount(long instance);
    private static native ByteBuffer nativeGetVerticesBuffer(long instance);
    private static native int nativeGetVerticesCount(long instance);

    private static native void nativeInitiateRippleAtLocation(long instance, float x, float y, float radius, float b, float c, float d);
    private static native boolean nativeRunSimulation(long instance);
}
