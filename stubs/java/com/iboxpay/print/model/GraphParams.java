// Stand-in for the POS terminal printer SDK's GraphParams: the canvas size (width, height in dots)
// an image item is printed into.
package com.iboxpay.print.model;

public class GraphParams {

    private final int width;
    private final int height;

    public GraphParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
