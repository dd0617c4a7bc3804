/*
 * Loads a Tiled TMX map at construction and draws it inside the node tree with a map renderer
 * supplied through setRender. onRender pauses the sprite batch and combines the stage camera's
 * projection with the current model-view matrix, so the map follows the node's transform. It then
 * renders the map over the node's width and height.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;

/**
 * UI引擎TiledMap类。
 */
public final class UITMXView extends UIView {

    /**
     * Scratch matrix shared by all instances; it is fully overwritten on each render.
     */
    private static final Matrix4 transformMatrix = new Matrix4();

    private TiledMap mTiledMap;
    private BatchTiledMapRenderer mMapRenderer;

    public UITMXView(String fileName) {
        this(fileName, new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver(), new TmxMapLoader.Parameters());
    }

    public UITMXView(String fileName, FileHandleResolver tmxResolver) {
        this(fileName, tmxResolver, new TmxMapLoader.Parameters());
    }

    public UITMXView(String fileName, FileHandleResolver tmxResolver,
                     TmxMapLoader.Parameters textureParams) {
        // Loads the map and its textures synchronously here, using the given resolver and
        // parameters.
        TiledMap tiledMap = new TmxMapLoader(tmxResolver).load(fileName,
                textureParams);
        mTiledMap = tiledMap;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposes the map, but only drops the renderer reference, since the renderer was supplied
        // from outside.
        if (mTiledMap != null) {
            mTiledMap.dispose();
            mTiledMap = null;
        }
        mMapRenderer = null;
    }

    /**
     * 获得地图数据对象
     */
    public TiledMap getTiledMap() {
        return mTiledMap;
    }

    @Override
    public void onRender(UISpriteBatch spriteBatch) {
        /**
         * 画Tile地图前先结束SpriteBatch渲染
         */
        spriteBatch.end();

        Matrix4 projectionMatrix = UIStage.getInstance().getCamera().combined;
        Matrix4 transformModelMatrix = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
        // Projection times model-view, so the tiles are placed in the node's local space.
        transformMatrix.set(projectionMatrix).mul(transformModelMatrix);

        // setRender must be called before the first render, or this line throws a
        // NullPointerException. The view covers 0..width by 0..height in local units.
        mMapRenderer.setView(transformMatrix, 0, 0, getWidth(), getHeight());
        mMapRenderer.render();

        /**
         * 画Tile地图结束后恢复SpriteBatch渲染
         */
        spriteBatch.begin();
    }

    /**
     * 设定TiledMap的渲染器
     */
    public void setRender(BatchTiledMapRenderer renderer) {
        mMapRenderer = renderer;
    }
}
