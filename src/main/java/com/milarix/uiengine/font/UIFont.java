package com.milarix.uiengine.font;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

public interface UIFont {

    public static enum HAlignment {
        LEFT,
        RIGHT,
        CENTER
    }

    public static enum VAlignment {
        TOP,
        BOTTOM,
        CENTER
    }

    public static class StringBounds {
        public int mWidth;

        public int mHeight;
    };

    public static class TextProperty {

        public int mMaxWidth;

        public int mHeightPerLine;

        public int mTotalHeight;

        public String[] mLines;

        /**
         * Leaves all sizes at zero and mLines null.
         */
        public TextProperty() {

        }

        public TextProperty(int maxWidth, int heightPerLine, String[] lines) {
            mMaxWidth = maxWidth;
            mHeightPerLine = heightPerLine;
            // Total height is fixed at construction, e.g. 3 lines at 20 per line gives 60; later
            // changes to mLines or mHeightPerLine do not update it. A null lines array throws.
            mTotalHeight = lines.length * heightPerLine;
            mLines = lines;
        }
    };

    /**
     * 根据指定的参数生成Pixmap。
     * 
     * @param text 要生成的字符串。
     * @param fontName 使用的字体名。
     * @param size 使用的字体大小。
     * @param hAlignment 字符串的水平对齐方式。
     * @param vAlignment 字符串的竖直对齐方式。
     * @param fontColor 字体的颜色。
     * @param bounds 字符串的范围信息。
     * @return 生成的Pixmap。
     */
    Pixmap generatePixmap(String text, String fontName, float size, UIFont.HAlignment hAlignment, UIFont.VAlignment vAlignment, Color fontColor, UIFont.StringBounds bounds);

    /**
     * 设置指定的字符串在显示时是否需要进行压缩。
     * 
     * @param ellipsize True如果字符串在显示时需要进行压缩，否则false。
     * @param text 要压缩的字符串。
     */
    void setEllipsize(boolean ellipsize, String text);
}
