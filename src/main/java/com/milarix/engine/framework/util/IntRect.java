/*
 * Mutable, serializable integer rectangle stored as a top-left corner plus width and height, not
 * as right and bottom edges.
 */
package com.milarix.engine.framework.util;

import java.io.Serializable;

public class IntRect implements Serializable{
    public int x;
    public int y;
    public int width;
    public int height;

    public IntRect() {
    }

    public IntRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Example: IntRect(10, 20, 30, 40) prints as 10,20,30,40 with no spaces.
     */
    @Override
    public String toString() {
        return x + "," + y + "," + width + "," + height;
    }
}
