package com.android.launcher.sdk10;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents an item in the launcher.
 */
public class ItemInfo {


    /**
     * Marks an id or container that has not been assigned.
     */
    static final int NO_ID = -1;

    /**
     * The id in the settings database for this item
     */
    public long id = NO_ID;

    /**
     * The type of this item.
     */
    public int itemType;

    /**
     * The id of the container that holds this item.
     */
    public long container = NO_ID;

    /**
     * Indicates the screen in which the shortcut appears.
     */
    public int screen = -1;

    /**
     * Indicates the X position of the associated cell.
     */
    public int cellX = -1;

    /**
     * Indicates the Y position of the associated cell.
     */
    public int cellY = -1;

    /**
     * Indicates the X cell span.
     */
    public int spanX = 1;

    /**
     * Indicates the Y cell span.
     */
    public int spanY = 1;

    public int minSpanX = 1;
    public int minSpanY = 1;

    /**
     * Indicates the position in an ordered list.
     */
    public int rank = -1;

    /**
     * Indicates whether this item is hidden (isn't shown on the workspace).
     */
    public boolean hidden;

    public int[] extras = null;

    public ItemInfo() {
    }

   public  int version;
    
    /**
     * extras and version are not copied.
     */
    public ItemInfo(ItemInfo info) {
        id = info.id;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        screen = info.screen;
        itemType = info.itemType;
        container = info.container;
        rank = info.rank;
        hidden = info.hidden;
    }

    public void reset(){
    	
    }
    
    /**
     * Write the fields of this item to the DB
     */
    public void toContentValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    
    /**
     * Overrides only the cell columns and leaves the rest of values as they are.
     */
    void putCellPosition(ContentValues values, int cellx, int celly){
        values.put("cellX", cellx);
        values.put("cellY", celly);
    }

    /**
     * The buffer is presized to the raw 4-byte-per-pixel size, for example 72x72 gives 20736
     * bytes. PNG is lossless, so the quality of 100 has no effect. This returns null if writing
     * fails.
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        byte[] data = null;
        final int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close();
            data = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void putIcon(ContentValues values, Bitmap icon) {
        // Null or recycled bitmaps leave the icon column unset.
        if (icon != null && !icon.isRecycled()) {
            byte[] compressed = compressBitmap(icon);
            values.put("icon", compressed);
        }

    }
    
    /**
     * Only id and type are shown.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Item(");
        sb.append("id="); sb.append(this.id);
        sb.append(" type="); sb.append(this.itemType);
        sb.append(" title = ");
        sb.append(")");
        return sb.toString();
    }

   
}
