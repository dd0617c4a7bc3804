package com.milarix.uiengine.visualfx;

import com.badlogic.gdx.utils.Disposable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 水波纹效果的物理模拟模型
 * <p>
 * <b>注意</b>：使用完毕后请调用dispose()释放资源。
 * </p>
 * The simulation the engine ran in native code runs here in Java (the nested Simulation): a
 * height field on a grid of cells over the view, stepped with the discrete wave equation, moves
 * the texture coordinates and depth of a triangle-strip mesh.
 */
public final class UIRippleModel implements Disposable
{
    /** Below this height everywhere (a touch raises 512) the surface counts as flat. */
    private static final float SETTLED_HEIGHT = 1;

    private int verticesCount;
    private int indicesCount;

    private ByteBuffer verticesBuffer;
    private ByteBuffer indicesBuffer;

    private Simulation handle;

    public UIRippleModel(int gridPointNumberPerLine, int gridPointNumberPerRow, int verticesSizeWidth, int verticesSizeHeight)
    {
        // Default amplitude settings: speed 1, damp 0, multiplier 1, offset 0.
        this(gridPointNumberPerLine, gridPointNumberPerRow, verticesSizeWidth, verticesSizeHeight, 1.0F, 0.0F, 1.0F, 0.0F);
    }

    public UIRippleModel(int gridPointNumberPerLine, int gridPointNumberPerRow, int verticesSizeWidth, int verticesSizeHeight, float ampSpeed, float ampDamp, float ampMul, float ampOff)
    {
        // The handle owns the simulation until dispose(); every other method passes it on.
        handle = nativeCreate(gridPointNumberPerLine, gridPointNumberPerRow, verticesSizeWidth, verticesSizeHeight, ampSpeed, ampDamp, ampMul, ampOff);

        // Counts are read once here and cached; later simulation steps do not refresh them.
        verticesCount = nativeGetVerticesCount(handle);
        indicesCount = nativeGetIndicesCount(handle);

        // The buffer is the simulation's own memory. Native byte order makes multi-byte reads
        // match its layout. The flip, position and limit calls then expose the whole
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
        // A null handle marks the model as disposed, so repeated dispose() calls do nothing.
        if (handle != null)
        {
            nativeDispose(handle);
            handle = null;
            // The buffers belong to the dropped simulation, so they go together with the handle.
            verticesBuffer = null;
            indicesBuffer = null;
        }
    }

    public ByteBuffer getIndicesBuffer()
    {
        // The simulation's buffer itself, not a copy. It is null after dispose().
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

    private static Simulation nativeCreate(int gridPointNumberPerLine, int gridPointNumberPerRow, int verticesSizeWidth, int verticesSizeHeight, float ampSpeed, float ampDamp, float ampMul, float ampOff)
    {
        return new Simulation(gridPointNumberPerLine, gridPointNumberPerRow, verticesSizeWidth, verticesSizeHeight, ampSpeed, ampDamp, ampMul, ampOff);
    }

    private static void nativeDispose(Simulation instance)
    {
        instance.heights = null;
        instance.previous = null;
    }

    private static ByteBuffer nativeGetIndicesBuffer(Simulation instance)
    {
        return instance.indices;
    }

    private static int nativeGetIndicesCount(Simulation instance)
    {
        return instance.indices.capacity() / 2;
    }

    private static ByteBuffer nativeGetVerticesBuffer(Simulation instance)
    {
        return instance.vertices;
    }

    private static int nativeGetVerticesCount(Simulation instance)
    {
        return instance.vertices.capacity() / 4;
    }

    /**
     * Lowers the surface around (x, y), in view pixels, within radius pixels: by 512 * d at the
     * centre, easing to 0 at the rim. b becomes the texture offset per unit of height and c the
     * share of height lost per step.
     */
    private static void nativeInitiateRippleAtLocation(Simulation instance, float x, float y, float radius, float b, float c, float d)
    {
        instance.strength = b;
        instance.damping = c;
        float cx = x / instance.cellWidth, cy = y / instance.cellHeight;
        float rx = Math.max(1, radius / instance.cellWidth), ry = Math.max(1, radius / instance.cellHeight);
        for (int j = Math.max(0, (int) (cy - ry)); j <= Math.min(instance.rows, (int) (cy + ry)); j++) {
            for (int i = Math.max(0, (int) (cx - rx)); i <= Math.min(instance.columns, (int) (cx + rx)); i++) {
                float dx = (i - cx) / rx, dy = (j - cy) / ry;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance <= 1) {
                    instance.heights[j * (instance.columns + 1) + i] -= (float) (Math.cos(distance * Math.PI) + 1) * 256 * d;
                }
            }
        }
        instance.moving = true;
    }

    /**
     * One step of the wave; false once the surface has settled (then it is flat again and the
     * mesh at rest).
     */
    private static boolean nativeRunSimulation(Simulation instance)
    {
        if (!instance.moving) {
            return false;
        }
        int w = instance.columns + 1, h = instance.rows + 1;
        float[] current = instance.heights, next = instance.previous;
        float max = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int k = j * w + i;
                float sum = (i > 0 ? current[k - 1] : 0) + (i < w - 1 ? current[k + 1] : 0)
                        + (j > 0 ? current[k - w] : 0) + (j < h - 1 ? current[k + w] : 0);
                float value = (sum / 2 - next[k]) * instance.ampSpeed;
                value -= value * (instance.damping + instance.ampDamp);
                next[k] = value;
                max = Math.max(max, Math.abs(value));
            }
        }
        instance.previous = current;
        instance.heights = next;
        if (max < SETTLED_HEIGHT) {
            Arrays.fill(instance.heights, 0);
            Arrays.fill(instance.previous, 0);
            instance.moving = false;
        }
        instance.updateVertices();
        return instance.moving;
    }

    /**
     * The state of one ripple surface. The view is cut into cells of verticesSizeWidth by
     * verticesSizeHeight pixels, with a vertex at each cell corner. Each vertex has x, y, z in view
     * pixels and u, v over the view's texture: the texture offset follows the slope of the
     * surface and the depth its height, ampMul * height * strength + ampOff. ampSpeed scales the
     * wave and ampDamp adds to its damping.
     */
    private static final class Simulation
    {
        final int columns, rows;
        final float cellWidth, cellHeight, width, height;
        final float ampSpeed, ampDamp, ampMul, ampOff;
        final ByteBuffer vertices, indices;
        float[] heights, previous;
        float strength = 1 / 2048f, damping = 1 / 32f;
        boolean moving;

        Simulation(int width, int height, int cellWidth, int cellHeight, float ampSpeed, float ampDamp, float ampMul, float ampOff)
        {
            this.width = Math.max(1, width);
            this.height = Math.max(1, height);
            this.cellWidth = Math.max(1, cellWidth);
            this.cellHeight = Math.max(1, cellHeight);
            columns = Math.max(1, (int) Math.ceil(this.width / this.cellWidth));
            rows = Math.max(1, (int) Math.ceil(this.height / this.cellHeight));
            this.ampSpeed = ampSpeed;
            this.ampDamp = ampDamp;
            this.ampMul = ampMul;
            this.ampOff = ampOff;
            int w = columns + 1, h = rows + 1;
            heights = new float[w * h];
            previous = new float[w * h];
            vertices = ByteBuffer.allocateDirect(w * h * 5 * 4).order(ByteOrder.nativeOrder());
            // One strip row per cell row, joined by two degenerate indices.
            indices = ByteBuffer.allocateDirect(rows * (w * 2 + 2) * 2).order(ByteOrder.nativeOrder());
            for (int j = 0; j < rows; j++) {
                for (int i = 0; i < w; i++) {
                    indices.putShort((short) (j * w + i));
                    indices.putShort((short) ((j + 1) * w + i));
                }
                indices.putShort((short) ((j + 1) * w + w - 1));
                indices.putShort((short) ((j + 1) * w));
            }
            updateVertices();
        }

        void updateVertices()
        {
            int w = columns + 1, h = rows + 1;
            // Absolute writes, so the buffer's position stays where its readers left it.
            int at = 0;
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    int k = j * w + i;
                    float du = ((i < w - 1 ? heights[k + 1] : heights[k]) - (i > 0 ? heights[k - 1] : heights[k])) * strength;
                    float dv = ((j < h - 1 ? heights[k + w] : heights[k]) - (j > 0 ? heights[k - w] : heights[k])) * strength;
                    float x = Math.min(i * cellWidth, width), y = Math.min(j * cellHeight, height);
                    vertices.putFloat(at, x);
                    vertices.putFloat(at + 4, y);
                    vertices.putFloat(at + 8, heights[k] * strength * ampMul + ampOff);
                    vertices.putFloat(at + 12, x / width + Math.max(-0.5f, Math.min(0.5f, du)));
                    vertices.putFloat(at + 16, y / height + Math.max(-0.5f, Math.min(0.5f, dv)));
                    at += 20;
                }
            }
        }
    }
}
