package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIActionInstantGrid3D;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISpriteBachelor;

/**
 * 
 * this class implements a simple wave propagation algorithm using the
 * discretized wave equation. it simulates ripples on a water surface. we assume
 * the surface height f(x,y,t) is given by a function who's time derivative is
 * given by the following formula:
 * 
 * f(x,y,t+1) = (f(x-1,y,t) + f(x+1,y,t) + f(x,y-1,t) + f(x,y+1,t)) / 4 - f(x,y,t-1)
 * f(x,y,t+1) *= 0.9f
 * 
 * the heightmap is stepped at a fixed rate and two versions of the surface are
 * stored. during rendering, we interpolate between the two versions and offset
 * the grid's texture coordinates by the result.
 *
 */
public class UIGrid3DWaterRippleAction extends UIActionInstantGrid3D {

    /**
     * currentHeights and nextHeights swap roles every step. renderHeights holds the blend of the
     * two that drives the texture offset.
     */
    private float[][] currentHeights;
    private float[][] nextHeights;
    private float[][] renderHeights;
    private float invGridX, invGridY;
    private float timeAccumulator;
    // Modifiers that control the image warping
    private int rippleRadius = 3;
    private float maxAbsHeight = 0;

    private Vector2 center = new Vector2();

    private Vector2 uvScratch = new Vector2();
    private boolean flipY = false;

    // Calculate the ripples for the next step from the current heightmap.
    private void stepWaves() {
        // maxAbsHeight ends up as the largest magnitude reached in this step.
        maxAbsHeight = 0.0f;
        for (int y = 0; y < mGridNumY + 1; y++) {
            for (int x = 0; x < mGridNumX + 1; x++) {
                // Border cells are not recomputed, only damped by 0.9 each step. The interior rule
                // reads nextHeights[x][y] as f(t-1) before overwriting it, because after the swap
                // in update that buffer still holds the older heights.
                if (x > 0 && x < mGridNumX && y > 0 && y < mGridNumY) {
                    // the actual wave rule
                    nextHeights[x][y] = (currentHeights[x - 1][y] + currentHeights[x + 1][y]
                            + currentHeights[x][y + 1] + currentHeights[x][y - 1]) / 4.0f - nextHeights[x][y];
                }
                nextHeights[x][y] *= 0.9f;
                if (Math.abs(nextHeights[x][y]) > maxAbsHeight) {
                    maxAbsHeight = Math.abs(nextHeights[x][y]);
                }
            }
        }
    }

    private void blendBuffers(float k) {
        for (int js = 0; js < mGridNumY; js++) {
            for (int is = 0; is < mGridNumX; is++) {
                // k of 1 gives currentHeights, k of 0 gives nextHeights, and 0.5 averages them.
                // Only indices below mGridNumX and mGridNumY are written.
                renderHeights[is][js] = currentHeights[is][js] * k + (1 - k) * nextHeights[is][js];

            }

        }
    }

    // Disturb the heightmap around a point within rippleRadius cells,
    // lowering it and clamping the heights to [-10, 10].
    private void disturb(Vector2 pos) {
        // Covers cells from pos - rippleRadius up to pos + rippleRadius - 1 on each axis, kept
        // within [0, mGridNumX) and [0, mGridNumY). pos is truncated to int.
        for (int js = Math.max(0, (int) pos.y - rippleRadius); js < Math
                .min(mGridNumY, (int) pos.y + rippleRadius); ++js) {
            for (int is = Math.max(0, (int) pos.x - rippleRadius); is < Math
                    .min(mGridNumX, (int) pos.x + rippleRadius); ++is) {
                float h = nextHeights[is][js];
                // The cosine factor is clamped at zero, so a disturbance can only lower cells, by
                // at most 10 per call.
                h += Math.max(0, (float) Math.cos(Math.PI / 2.0f * Math.sqrt(pos.dst2(is, js)) / rippleRadius)) * -10f;

                if (h < -10) {
                    h = -10;
                }
                else if (h > 10) {
                    h = 10;
                }
                nextHeights[is][js] = h;
            }
        }
    }

    // Offset the grid's texture coordinates by the height gradient.
    private void updateUVs(float[][] renderBuffer) {
        for (int j = 0; j <= mGridNumY; j++) {
            for (int i = 0; i <= mGridNumX; i++) {

                float du = 0;
                float dv = 0;
                // Only interior vertices read their neighbours. Border vertices get the plain grid
                // uv i/mGridNumX, j/mGridNumY, so the edges of the texture stay fixed.
                if( i > 0 && i < mGridNumX && j > 0 && j < mGridNumY)
                {
	                du = renderBuffer[i - 1][j] - renderBuffer[i + 1][j];
	                if (flipY) {
	                    dv = renderBuffer[i][j + 1] - renderBuffer[i][j - 1];
	                }
	                else {
	                    dv = renderBuffer[i][j - 1] - renderBuffer[i][j + 1];
	                }
                }
                if (flipY) {
                    // Example: mGridNumX 10, i 5 and du 0.2 give u = 5.2 * 0.1 = 0.52. With flipY,
                    // v counts rows from the top and the gradient sign is reversed to match.
                    uvScratch.x = (du + i) * invGridX;
                    uvScratch.y = (dv + (mGridNumY - j)) * invGridY;
                }
                else {
                    uvScratch.x = (du + i) * invGridX;
                    uvScratch.y = (dv + j) * invGridY;
                }
                setOriginalUV(i, j, uvScratch);

            }
        }

    }

    /**
     * Create and initialize
     */
    public static UIGrid3DWaterRippleAction obtain(final int gridX, final int gridY, final float x, final float y, final int radius) {
        final UIGrid3DWaterRippleAction action = obtain(UIGrid3DWaterRippleAction.class);
        action.initGrid(gridX, gridY);
        // gridX and gridY must be non-zero. These factors turn cell indices into 0..1 texture
        // coordinates.
        action.invGridX = 1.0f / (float) gridX;
        action.invGridY = 1.0f / (float) gridY;
        action.rippleRadius = radius;

        // The centre only takes effect when start runs.
        action.center.set(x, y);
        return action;
    }

    /**
     * Picks a random grid cell within the grid's width and height, or (0, 0) when there is no
     * target. Like addRipple(int, int), this only works between start and stop, since disturb
     * writes into buffers that are null otherwise.
     */
    public void addRipple() {
        float x = 0, y = 0;
        if (mTarget != null) {
            x = (float) (Math.random() * mGridNumX);
            y = (float) (Math.random() * mGridNumY);
        }
        disturb(new Vector2(x, y));
    }

    public void addRipple(int x, int y) {
        disturb(new Vector2(x, y));
    }

    @Override
    public boolean isDone() {
        // Never finishes by itself and runs until stop is called.
        return false;
    }

    @Override
    public void start(final UINode target) {
        super.start(target);
        // One entry per vertex, hence the +1. The buffers must exist before disturb(center) below.
        currentHeights = new float[mGridNumX + 1][mGridNumY + 1];
        nextHeights = new float[mGridNumX + 1][mGridNumY + 1];
        renderHeights = new float[mGridNumX + 1][mGridNumY + 1];

        disturb(center);
        
        // Targets of this type get mirrored v coordinates in updateUVs.
        if(target instanceof UISpriteBachelor)
        	flipY = true;
        else
        	flipY = false;
        
    }

    @Override
    public void stop() {
        currentHeights = null;
        nextHeights = null;
        renderHeights = null;
        super.stop();
    }

    @Override
    public void update(final float dt) {
        // advance the heightmap in fixed steps of about 30 hz
        final float updateRate = 0.033f;
        // Steps follow the frame time from Gdx.graphics rather than dt, so the simulation advances
        // at a fixed rate regardless of the action's progress.
        timeAccumulator += Gdx.graphics.getDeltaTime();
        // The comparison is strict, so an accumulator of exactly 0.033 waits for the next frame.
        // Example: a 0.05 s frame starting from zero runs one step and leaves 0.017, so
        // blendBuffers gets k of about 0.52.
        while (timeAccumulator > updateRate) {
            // Swap first, so currentHeights holds the latest step and stepWaves overwrites the
            // older buffer.
            float[][] temp = nextHeights;
            nextHeights = currentHeights;
            currentHeights = temp;
            timeAccumulator -= updateRate;
            stepWaves();
        }
        blendBuffers(timeAccumulator / updateRate);

        // update the uv of the grid according to the heightmap.
        updateUVs(renderHeights);
        super.update(dt);
    }
}
