/*
 * Holds one shared set of grid metrics for the workspace pages, kept separately for portrait and
 * landscape: cell sizes, cell counts, gaps and margins. The compute*Layout methods derive a
 * layout, store its counts, gaps and left/top margins here, and return it as CellLayoutAttributes.
 * calculateSpan, getCellPosition and the span getters then read the stored values for whichever
 * orientation ScreenOrientation reports. Cell width and height fields change only through
 * setCellSizes. initialize must run before getInstance, which throws otherwise.
 */
package com.milarix.launcherframework.views.workspace;

import android.content.Context;
import android.content.res.Configuration;

import com.milarix.launcherframework.utils.ScreenOrientation;

/**
 * 
 * 控制每一页如何展示的配置，在切换横竖屏的时候会使用这些配置<br>
 *
 */
public class CellLayoutConfig {

	/**
	 * 方形icon计算小部件cellx,celly
	 */
	private int calcWidgetCellWidth, calcWidgetCellHeight;
	/**
	 * 竖屏每一个cell的宽
	 */
	private int portraitCellWidth;
	/**
	 * 竖屏每一个cell的高
	 */
	private int portraitCellHeight;
	
	/**
	 * 横屏每一个cell的宽
	 */
	private int landscapeCellWidth;
	/**
	 * 横屏每一个cell的高
	 */
	private int landscapeCellHeight;
	
	/**
	 * 竖屏每一个cell的X轴之间的间隙,等于-1的时候不计入跨度宽度
	 */
	private int portraitGapX = 0;
	/**
	 * 竖屏每一个cell的Y轴之间的间隙,等于-1的时候不计入跨度高度
	 */
	private int portraitGapY = 0;
	/**
	 * 竖屏每一个cell的x轴上有几个cell
	 */
	private int portraitCellCountX = -1;
	/**
	 * 竖屏每一个cell的y轴上有几个cell
	 */
	private int portraitCellCountY = -1;
	/**
	 * 记录竖屏的Margin
	 */
	private int portraitMarginLeft = 0;
	/**
	 * Top margin paired with portraitMarginLeft; getCellPosition adds it to every portrait Y
	 * position.
	 */
	private int portraitMarginTop = 0;
	
	/**
	 * 横屏每一个cell的X轴之间的间隙
	 */
	private int landscapeGapX = 0;
	/**
	 * 横屏每一个cell的Y轴之间的间隙
	 */
	private int landscapeGapY = 0;
    /**
     * Landscape counts stay -1 until a landscape compute method runs, so calculateSpan would clamp
     * landscape spans to -1 before then.
     */
    private int landscapeCellCountX = -1;
    private int landscapeCellCountY = -1;
    /**
     * 记录横屏的Margin
     */
    private int landscapeMarginLeft = 0;
    /**
     * Landscape top margin; getCellPosition adds it to every landscape Y position.
     */
    private int landscapeMarginTop = 0;

    /**
     * Created by initialize and handed out by getInstance.
     */
    private static CellLayoutConfig sInstance;

    /**
     * A second call keeps the existing instance, so values already configured are not reset.
     */
    public static void initialize() {
        if (sInstance == null) {
            sInstance = new CellLayoutConfig();
        }
    }

    public static synchronized CellLayoutConfig getInstance() {
        if (sInstance == null) {
            // Reached when getInstance is called before initialize has run.
            throw new RuntimeException("Icon manager must be setup in Application");
        }

        return sInstance;
    }

    /**
     * Sets cell sizes for the configuration. Values that are not positive are ignored.
     * 
     * @param portraitCellWidth the cell width of portrait screen.
     * @param portraitCellHeight the cell heigth of portrait screen.
     * @param landscapeCellWidth the cell width of landscape screen.
     * @param landscapeCellHeight the cell height of landscape screen.
     */
    public void setCellSizes(int calculatorWidgetCellWidth, int calculatorWidgetCellHeight,int portraitCellWidth, int portraitCellHeight, int landscapeCellWidth, int landscapeCellHeight) {
    	// Each argument that is 0 or negative leaves its field unchanged. For example, passing (0,
    	// 0, 120, 140, 0, 0) updates only the portrait sizes.
    	if(calculatorWidgetCellWidth > 0) {
    		calcWidgetCellWidth = calculatorWidgetCellWidth;
    	}
    	if(calculatorWidgetCellHeight > 0) {
    		calcWidgetCellHeight = calculatorWidgetCellHeight;
    	}
    	
        if (portraitCellWidth > 0) {
            this.portraitCellWidth = portraitCellWidth;
        }

        if (portraitCellHeight > 0) {
            this.portraitCellHeight = portraitCellHeight;
        }

        if (landscapeCellWidth > 0) {
            this.landscapeCellWidth = landscapeCellWidth;
        }

        if (landscapeCellHeight > 0) {
            this.landscapeCellHeight = landscapeCellHeight;
        }
    }

    /**
     * 通过DashView width高度 计算控件应占用的CellX，CellY
     * @param w DashView width
     * @param h DashView Height
     * @return Distribute the width and height
     */
    public int[] calculateSpan(Context context, int w, int h, int[] result) {
        // Spans are estimated against a square cell whose side is the smaller of the two widget
        // sizes from setCellSizes, so both axes use the same divisor.
        int actualCellWidth = calcWidgetCellWidth;
        int actualCellHeight = calcWidgetCellHeight;

        int smallerSize = Math.min(actualCellWidth, actualCellHeight);

        // Always round up to next largest cell
        int spanX = (int) Math.ceil(w / (float) smallerSize);
        // Example: widget cell 80x100 gives a side of 80. A 170x90 view gives spanX = ceil(2.125)
        // = 3 and spanY = ceil(1.125) = 2.
        int spanY = (int) Math.ceil(h / (float) smallerSize);

        // Only portrait uses the portrait counts; every other value uses the landscape
        // limits.
        int orientation = ScreenOrientation.getScreenOrientation();
        // Clamps to the stored counts, so a 3x2 span on a portrait grid of 2x5 becomes 2x2.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (spanX > portraitCellCountX) {
                spanX = portraitCellCountX;
            }
            if (spanY > portraitCellCountY) {
                spanY = portraitCellCountY;
            }
        } else {
            if (spanX > landscapeCellCountX) {
                spanX = landscapeCellCountX;
            }
            if (spanY > landscapeCellCountY) {
                spanY = landscapeCellCountY;
            }
        }

        // Writes into the caller's array when one is given, which avoids allocating; otherwise it
        // returns a new two-element array.
        if (result == null) {
            return new int[] { spanX, spanY };
        } else {
            result[0] = spanX;
            result[1] = spanY;
            return result;
        }
    }

    /**
     * Gets the cell width of portrait screen.
     * 
     * @return the cell width of portrait screen.
     */
    public int getPortraitCellWidth() {
        return portraitCellWidth;
    }

    /**
     * Gets the cell height of portrait screen.
     * 
     * @return the cell height of portrait screen.
     */
    public int getPortraitCellHeight() {
        return portraitCellHeight;
    }

    /**
     * Gets the cell width of landscape screen.
     * 
     * @return the cell width of landscape screen.
     */
    public int getLandscapeCellWidth() {
        return landscapeCellWidth;
    }

    /**
     * Gets the cell height of landscape screen.
     * 
     * @return the cell height of landcape screen.
     */
    public int getLandscapeCellHeight() {
        return landscapeCellHeight;
    }

    /**
     * 获取竖屏单元格x轴之间的间隙
     */
    public int getPortraitGapX(){
		return portraitGapX;
	}

    /**
     * 获取横屏单元格x轴之间的间隙
     */
    public int getLandscapeGapX(){
    	return landscapeGapX;
	}

    /**
     * 获取竖屏单元格y轴之间的间隙
     */
    public int getPortraitGapY(){
		return portraitGapY;
	}

    /**
     * 获取横屏单元格y轴之间的间隙
     */
    public int getLandscapeGapY(){
		return landscapeGapY;
	}

    /**
     * 获取Launcher竖屏对齐XLeft
     */
    public int getPortraitMarginLeft(){
		return portraitMarginLeft;
    }

    /**
     * 获取Launcher横屏对齐XLeft
     */
    public int getLandscapeMarginLeft(){
		return landscapeMarginLeft;
    }

    /**
     * 获取Launcher竖屏对齐YTop
     */
    public int getPortraitMarginTop(){
		return portraitMarginTop;
    }

    /**
     * 获取Launcher横屏对齐YTop
     */
    public int getLandscapeMarginTop(){
		return landscapeMarginTop;
    }
    
	/**
	 * The pixel width of a span is its cells plus the gaps between them. With cell 100 and gap 10,
	 * spanX 3 gives 300 + 20 = 320. A gap of -1 gives 300.
	 */
	public int getPortraitSpanWidth(int spanX) {
    	return portraitGapX == -1 ? portraitCellWidth * spanX : portraitCellWidth * spanX + portraitGapX * (spanX - 1);
    }
    
    public int getLandscapeSpanWidth(int spanX) {
    	return landscapeGapX == -1 ? landscapeCellWidth * spanX : landscapeCellWidth * spanX + landscapeGapX * (spanX - 1);
    }
    
    public int getPortraitSpanHeight(int spanY) {
    	return portraitGapY == -1 ? portraitCellHeight * spanY : portraitCellHeight * spanY + portraitGapY * (spanY - 1);
    }
    
    public int getLandscapeSpanHeight(int spanY) {
    	return landscapeGapY == -1 ? landscapeCellHeight * spanY : landscapeCellHeight * spanY + landscapeGapY * (spanY - 1);
    }
    
    /**
     * Fits as many whole cells as the width allows. The leftover space is split into cellCount-1
     * gaps plus two outer margins, each margin being marginRatio times a gap. Example: total 1000,
     * cell 220, ratio 0.5 gives 4 cells and 120 leftover. That is divided by 1 + 3 = 4, so the gap
     * is 30 and the padding is 15 (880 + 90 + 30 = 1000). attr.cellWidth and attr.cellHeight stay
     * 0.
     */
    public CellLayoutAttributes computePortraitLayoutByCellSize(float marginRatio,
            float totalWidth, float totalHeight, float cellWidth, float cellHeight) {
        CellLayoutAttributes attr = new CellLayoutAttributes();
        attr.width = (int) totalWidth;
        attr.height = (int) totalHeight;

        attr.cellCountX = (int) (totalWidth / cellWidth);
        attr.cellCountY = (int) (totalHeight / cellHeight);
        portraitCellCountX = attr.cellCountX;
        portraitCellCountY = attr.cellCountY;

        float gapX = (totalWidth - attr.cellCountX * cellWidth)
                / (marginRatio * 2 + attr.cellCountX - 1);
        float gapY = (totalHeight - attr.cellCountY * cellHeight)
                / (marginRatio * 2 + attr.cellCountY - 1);

        // Truncation to int can leave the laid-out total a few pixels short of totalWidth when the
        // gap is fractional.
        attr.paddingRight = attr.paddingLeft = (int) (gapX * marginRatio);
        portraitMarginLeft = attr.paddingRight ;
        attr.paddingBottom = attr.paddingTop = (int) (gapY * marginRatio);
        portraitMarginTop = attr.paddingTop;

        portraitGapX = (int)gapX;
        portraitGapY = (int)gapY;

        attr.widthGap = portraitGapX;
        attr.heightGap = portraitGapY;
        return attr;
    }

    /**
     * Same arithmetic as the portrait version, but it writes only the landscape fields.
     */
    public CellLayoutAttributes computeLandscapeLayoutByCellSize(float marginRatio,
            float totalWidth, float totalHeight, float cellWidth, float cellHeight) {
        CellLayoutAttributes attr = new CellLayoutAttributes();
        attr.width = (int) totalWidth;
        attr.height = (int) totalHeight;

        attr.cellCountX = (int) (totalWidth / cellWidth);
        attr.cellCountY = (int) (totalHeight / cellHeight);
        landscapeCellCountX = attr.cellCountX;
        landscapeCellCountY = attr.cellCountY;

        float gapX = (totalWidth - attr.cellCountX * cellWidth)
                / (marginRatio * 2 + attr.cellCountX - 1);
        float gapY = (totalHeight - attr.cellCountY * cellHeight)
                / (marginRatio * 2 + attr.cellCountY - 1);

        attr.paddingRight = attr.paddingLeft = (int) (gapX * marginRatio);
        landscapeMarginLeft = attr.paddingRight ;
        attr.paddingBottom = attr.paddingTop = (int) (gapY * marginRatio);
        landscapeMarginTop = attr.paddingTop;

        landscapeGapX = (int)gapX;
        landscapeGapY = (int)gapY;

        attr.widthGap = landscapeGapX;
        attr.heightGap = landscapeGapY;
        return attr;
    }

    /**
     * The counts are imposed rather than derived, so the leftover can go negative. For example, 5
     * cells of 220 in 1000 with ratio 0.5 gives -100 / 5 = a gap of -20.
     */
    public CellLayoutAttributes computePortraitLayoutByCellCount(float marginRatio, float totalWidth,
            float totalHeight, int cellCountX, int cellCountY, float cellWidth, float cellHeight) {
        CellLayoutAttributes attr = new CellLayoutAttributes();
        attr.width = (int) totalWidth;
        attr.height = (int) totalHeight;
        attr.cellCountX = cellCountX;
        attr.cellCountY = cellCountY;
        portraitCellCountX = cellCountX;
        portraitCellCountY = cellCountY;

        float gapX = (totalWidth - attr.cellCountX * cellWidth)
                / (marginRatio * 2 + attr.cellCountX - 1);
        float gapY = (totalHeight - attr.cellCountY * cellHeight)
                / (marginRatio * 2 + attr.cellCountY - 1);

        // A non-positive gap leaves the padding at 0 instead of a negative margin, while the
        // negative gap itself is still stored below.
        if (gapX > 0) {
            attr.paddingRight = attr.paddingLeft = (int) (gapX * marginRatio);
            portraitMarginLeft = attr.paddingRight ;
        } else {
            attr.paddingRight = attr.paddingLeft = 0;
            portraitMarginLeft = 0;
        }

        if (gapY > 0) {
            attr.paddingBottom = attr.paddingTop = (int) (gapY * marginRatio);
            portraitMarginTop = attr.paddingTop;
        } else {
            attr.paddingBottom = attr.paddingTop = 0;
            portraitMarginTop = 0;
        }

        portraitGapX = (int)gapX;
        portraitGapY = (int)gapY;

        attr.widthGap = portraitGapX;
        attr.heightGap = portraitGapY;
        return attr;
    }

    /**
     * Landscape twin of computePortraitLayoutByCellCount, with the same clamping of non-positive
     * gaps to zero padding.
     */
    public CellLayoutAttributes computeLandscapeLayoutByCellCount(float marginRatio, float totalWidth,
            float totalHeight, int cellCountX, int cellCountY, float cellWidth, float cellHeight) {
        CellLayoutAttributes attr = new CellLayoutAttributes();
        attr.width = (int) totalWidth;
        attr.height = (int) totalHeight;

        attr.cellCountX = cellCountX;
        attr.cellCountY = cellCountY;
        landscapeCellCountX = cellCountX;
        landscapeCellCountY = cellCountY;

        float gapX = (totalWidth - attr.cellCountX * cellWidth)
                / (marginRatio * 2 + attr.cellCountX - 1);
        float gapY = (totalHeight - attr.cellCountY * cellHeight)
                / (marginRatio * 2 + attr.cellCountY - 1);

        if (gapX > 0) {
            attr.paddingRight = attr.paddingLeft = (int) (gapX * marginRatio);
            landscapeMarginLeft = attr.paddingRight ;
        } else {
            attr.paddingRight = attr.paddingLeft = 0;
            landscapeMarginLeft = 0;
        }

        if (gapY > 0) {
            attr.paddingBottom = attr.paddingTop = (int) (gapY * marginRatio);
            landscapeMarginTop = attr.paddingTop;
        } else {
            attr.paddingBottom = attr.paddingTop = 0;
            landscapeMarginTop = 0;
        }

        landscapeGapX = (int)gapX;
        landscapeGapY = (int)gapY;

        attr.widthGap = landscapeGapX;
        attr.heightGap = landscapeGapY;
        return attr;
    }

    /**
     * 具体给出每一页的边距信息，计算出相应每个cell的宽高
     */
    public CellLayoutAttributes computePortraitLayoutWithMargins(int marginLeft, int marginRight,
            int marginTop, int marginBottom, int gapX, int gapY, float totalWidth, float totalHeight,
            int cellCountX, int cellCountY) {
        // Works in reverse of the other compute methods: margins, gaps and counts are given, and
        // the cell size is derived into attr only. The stored portrait cell width and height are
        // not changed.
        CellLayoutAttributes attr = new CellLayoutAttributes();
        attr.width = (int) totalWidth;
        attr.height = (int) totalHeight;

        portraitCellCountX = cellCountX;
        attr.cellCountX = cellCountX;
        portraitCellCountY = cellCountY;
        attr.cellCountY = cellCountY;
        float actualWidth = totalWidth - (attr.cellCountX - 1) * gapX - marginLeft - marginRight;
        // Example: total 1080, 4 cells, gap 20, margins 30 + 30 gives 1080 - 60 - 60 = 960, so
        // each cell is 240.
        attr.cellWidth = (int) (actualWidth / cellCountX);
        float actualHeight = totalHeight - (attr.cellCountY - 1) * gapY - marginTop - marginBottom;
        attr.cellHeight = (int) (actualHeight / cellCountY);

        attr.paddingLeft = marginLeft;
        portraitMarginLeft = attr.paddingLeft;
        // Only the left and top margins are stored in the config, since getCellPosition measures
        // from those edges.
        attr.paddingRight = marginRight;

        attr.paddingTop = marginTop;
        portraitMarginTop = attr.paddingTop;
        attr.paddingBottom = marginBottom;

        portraitGapX = gapX;
        attr.widthGap = portraitGapX;
        portraitGapY = gapY;
        attr.heightGap = portraitGapY;
        return attr;
    }

    public CellLayoutAttributes computeLandscapeLayoutWithMargins(int marginLeft, int marginRight,
            int marginTop, int marginBottom, int gapX, int gapY, float totalWidth, float totalHeight,
            int cellCountX, int cellCountY) {
        // Landscape twin of computePortraitLayoutWithMargins, with the same derivation of cell
        // size into attr only.
        CellLayoutAttributes attr = new CellLayoutAttributes();
        attr.width = (int) totalWidth;
        attr.height = (int) totalHeight;

        landscapeCellCountX = cellCountX;
        attr.cellCountX = cellCountX;
        landscapeCellCountY = cellCountY;
        attr.cellCountY = cellCountY;
        float actualWidth = totalWidth - (attr.cellCountX - 1) * gapX - marginLeft - marginRight;
        attr.cellWidth = (int) (actualWidth / cellCountX);
        float actualHeight = totalHeight - (attr.cellCountY - 1) * gapY - marginTop - marginBottom;
        attr.cellHeight = (int) (actualHeight / cellCountY);

        attr.paddingLeft = marginLeft;
        landscapeMarginLeft = attr.paddingLeft;
        attr.paddingRight = marginRight;

        attr.paddingTop = marginTop;
        landscapeMarginTop = attr.paddingTop;
        attr.paddingBottom = marginBottom;

        landscapeGapX = gapX;
        attr.widthGap = landscapeGapX;
        landscapeGapY = gapY;
        attr.heightGap = landscapeGapY;
        return attr;
    }

    /**
     * Returns the top-left pixel of a cell: margin + (cell size + gap) * index, plus the
     * orientation's top offset from WorkspaceUtils. Example: margin 15, width 220, gap 30, cellX 2
     * gives x = 15 + 250 * 2 = 515.
     */
    public int[] getCellPosition(Context context, int cellX, int cellY) {
        int orientation = ScreenOrientation.getScreenOrientation();
        int[] pos = new int[2];

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The bound uses > rather than >=, so an index equal to the count passes and yields
            // the position just past the last cell. Out-of-range indices return {0, 0}.
            if (cellX < 0 || cellX > portraitCellCountX || cellY < 0 || cellY > portraitCellCountY) {
                // error, 点击区域在cell之外
            } else {
                pos[0] = getPortraitMarginLeft() + (getPortraitCellWidth() + portraitGapX) * cellX;
                pos[1] = getPortraitMarginTop() + (getPortraitCellHeight() + portraitGapY) * cellY + WorkspaceUtils.getPortraitTopOffset(context);
            }
            
        } else {
            if (cellX < 0 || cellX > landscapeCellCountX || cellY < 0 || cellY > landscapeCellCountY) {
                // error, 点击区域在cell之外
            } else {
                pos[0] = getLandscapeMarginLeft() +  (getLandscapeCellWidth() + landscapeGapX) * cellX;
                pos[1] = getLandscapeMarginTop() +  (getLandscapeCellHeight() + landscapeGapY) * cellY + WorkspaceUtils.getLandscapeTopOffset(context);
            }
        }

        return pos;
    }

    /**
     * Plain result holder filled by the compute methods. Only the WithMargins variants set
     * cellWidth and cellHeight; the others leave them 0.
     */
    public static class CellLayoutAttributes {
        public int cellCountX;
        public int cellCountY;
        public int width;
        public int height;
        public int paddingLeft;
        public int paddingRight;
        public int paddingTop;
        public int paddingBottom;
        public int widthGap;
        public int heightGap;

        public int cellWidth;
        public int cellHeight;
    }
}
