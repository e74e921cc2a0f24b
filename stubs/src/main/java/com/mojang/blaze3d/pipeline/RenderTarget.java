// Stand-in for the host (Blaze3D): a frame buffer, by its size in window pixels; it keeps no pixels (see Screenshot).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
