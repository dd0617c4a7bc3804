/*
 * Positions child views on a fixed grid whose cell size, gaps and margins come from
 * CellLayoutConfig and WorkspacePreferences, using the landscape set only when orientation is not
 * portrait and width is at least height. onMeasure recomputes every child's CellLayoutParams into
 * pixel size and position and measures the child exactly at that size; onLayout then places
 * children at those stored coordinates, so it relies on a prior measure pass. pixelY is flipped to
 * count from the bottom of the usable height. addView marks params so the next measure gives the
 * child a packed id.
 */
package com.android.launcher.sdk10;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;

/**
 * Lays out its children on a grid of cells.
 */
public class CellLayout extends ViewGroup {
    /**
     * Grid metrics, overwritten on every onMeasure from the orientation-specific config.
     */
    private int cellWidth;
    private int cellHeight;

    private int widthGap;
    private int heightGap;

    private int hPadding;
    private int vPadding;

    /**
     * Subtracted from the height passed to computeLayout; they do not shift children directly.
     */
    private int topPadding;
    private int bottomPadding;

    /**
     * Set true at the start of every measure pass, so every child's params are recomputed each
     * time.
     */
    private boolean needsPositionUpdate;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Params must already be CellLayoutParams here, otherwise the cast throws.
        CellLayoutParams cellLayoutParams = (CellLayoutParams) params;

        // Makes the next onMeasure assign this child an id built from its position.
        cellLayoutParams.requiresLayout = true;

        super.addView(child, index, cellLayoutParams);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof CellLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new CellLayoutParams(p);
    }

    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final CellLayoutParams params = (CellLayoutParams) child.getLayoutParams();

                // pixelX and pixelY are filled by computeLayout in onMeasure; width and height
                // also come from there.
                final int childLeft = params.pixelX;
                final int childTop = params.pixelY;
                child.layout(childLeft, childTop, childLeft + params.width, childTop + params.height);
            }
        }
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	final int orientation = ScreenOrientation.getScreenOrientation();

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Landscape values apply only when both the reported orientation is not portrait and the
        // spec is at least as wide as tall; a square spec in landscape counts as landscape.
        if (orientation != Configuration.ORIENTATION_PORTRAIT && widthSpecSize >= heightSpecSize) {
            cellHeight = CellLayoutConfig.getInstance().getLandscapeCellHeight();

            cellWidth = CellLayoutConfig.getInstance().getLandscapeCellWidth();

            hPadding = CellLayoutConfig.getInstance().getLandscapeMarginLeft();
            vPadding = CellLayoutConfig.getInstance().getLandscapeMarginTop();

            widthGap = CellLayoutConfig.getInstance().getLandscapeGapX();
            heightGap = CellLayoutConfig.getInstance().getLandscapeGapY();
            
            topPadding = WorkspacePreferences.getLandscapeCellLayoutMarginTop(getContext());
            bottomPadding = WorkspacePreferences.getLandscapeCellLayoutMarginBottom(getContext());
        } else {
            cellHeight = CellLayoutConfig.getInstance().getPortraitCellHeight();

            cellWidth = CellLayoutConfig.getInstance().getPortraitCellWidth();

            hPadding = CellLayoutConfig.getInstance().getPortraitMarginLeft();
            vPadding = CellLayoutConfig.getInstance().getPortraitMarginTop();

            widthGap = CellLayoutConfig.getInstance().getPortraitGapX();
            heightGap = CellLayoutConfig.getInstance().getPortraitGapY();
            
            topPadding = WorkspacePreferences.getCellLayoutMarginTop(getContext());
            bottomPadding = WorkspacePreferences.getCellLayoutMarginBottom(getContext());
        }
        
        // Usable height, e.g. 1920 - 100 top - 150 bottom - 60 status bar = 1610, is the base that
        // computeLayout flips Y against.
        int cellLayoutHeight = heightSpecSize - topPadding - bottomPadding - SystemBarSettings.getStatusBarHeight(getContext(), 19);

        // An UNSPECIFIED spec has no usable size to build the grid from, so measuring fails
        // outright.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }

        needsPositionUpdate = true;
        final int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            if (needsPositionUpdate) {
                lp.computeLayout(cellLayoutHeight, cellWidth, cellHeight, widthGap, heightGap, hPadding, vPadding, 0);
            }

            if (lp.requiresLayout) {
                // Packs the low 8 bits of this layout's id, pixelX and pixelY: id 2, pixelX 130,
                // pixelY 670 gives (2<<16)|(130<<8)|(670&0xFF=158) = 164510.
                child.setId(((getId() & 0xFF) << 16) | ((lp.pixelX & 0xFF) << 8) | (lp.pixelY & 0xFF));
                lp.requiresLayout = false;
            }

            // EXACTLY forces each child to its computed cell-span size regardless of its own
            // preferences.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }

        // The layout always takes the full size its parent offers.
        setMeasuredDimension(widthSpecSize, heightSpecSize);

    }

    /**
     * Cell coordinates and spans are set by callers; pixel position and requiresLayout are
     * package-private and owned by CellLayout's measure pass.
     */
    public static class CellLayoutParams extends MarginLayoutParams {
        @ViewDebug.ExportedProperty
        public int cellX;
        @ViewDebug.ExportedProperty
        public int cellY;

        @ViewDebug.ExportedProperty
        public int cellHSpan;
        @ViewDebug.ExportedProperty
        public int cellVSpan;

        @ViewDebug.ExportedProperty
        int pixelX;
        @ViewDebug.ExportedProperty
        int pixelY;

        boolean requiresLayout;

        public CellLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Params from XML or from other params default to a 1×1 span at cell 0,0.
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public CellLayoutParams(ViewGroup.LayoutParams source) {
            super(source);

            cellHSpan = 1;
            cellVSpan = 1;
        }

        public CellLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
        	
            // MATCH_PARENT is only a placeholder; computeLayout overwrites width and height on the
            // next measure.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        /**
         * Computes size and position; pixelY is measured from the bottom of the layout.
         */
        public void computeLayout(int cellLayoutHeight, int cellWidth, int cellHeight, int widthGap, int heightGap, int hStartPadding, int vStartPadding, int widgetClickPadding) {
            int myCellHSpan = cellHSpan;
            int myCellVSpan = cellVSpan;
            int myCellX = cellX;
            int myCellY = cellY;

            // Spans include the gaps between cells: 2 cells of 100 with gap 10 and no margins
            // gives 2*100 + 1*10 = 210.
            width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * widthGap) - leftMargin - rightMargin;
            height = myCellVSpan * cellHeight + ((myCellVSpan - 1) * heightGap) - topMargin - bottomMargin;

            pixelX = hStartPadding + myCellX * (cellWidth + widthGap) + leftMargin;
            // Top-down offset first: vStartPadding 10, cellY 0 gives 10, and cellY 2 with
            // cellHeight 120 and gap 10 gives 10 + 2*130 = 270.
            int gdxY = vStartPadding + myCellY * (cellHeight + heightGap) + topMargin;
            // Flip to a bottom origin: height 1610, offset 10, height 120 gives 1610 - 10 - 120 =
            // 1480; widgetClickPadding raises it further, and onMeasure passes 0.
            pixelY = cellLayoutHeight - gdxY - height + widgetClickPadding;
        }
    }
}
