/*
 * Pairs an image path with an isAdd flag; the constructor takes the flag first.
 */
package com.meltara.app.morning.bean;

public class PingjiaImageData {
    public String imagePath;
    public boolean isAdd;

    public PingjiaImageData(boolean isAdd, String imagePath) {
        this.isAdd = isAdd;
        this.imagePath = imagePath;
    }
}
