// Stand-in for Tianmu's AdSize: requested width and height in px (0 = automatic).
package com.tianmu.ad.entity;

public class AdSize {
    /** The placeholder sizes itself, so the stand-in keeps no size. */
    public AdSize(int width, int height) {
    }
}
