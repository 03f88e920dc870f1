// Stand-in for GDT's ADSize: requested width and height in dp (FULL_WIDTH / AUTO_HEIGHT = -1 / -2).
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    /** The placeholder sizes itself, so the stand-in keeps no size. */
    public ADSize(int width, int height) {
    }
}
