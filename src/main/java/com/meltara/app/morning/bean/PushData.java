/*
 * Item with shop, title, content and image url plus a review state, and getters that map state 0
 * to 2 to a label and two ARGB colours.
 */
package com.meltara.app.morning.bean;

import android.graphics.Color;

public class PushData {
    public String shopName;
    public String title;
    public String content;
    public String imageUrl;
    public int state;//0代表待审核，1代表已通过审核，2代表已送达

    /**
     * States outside 0 to 2 return an empty string.
     */
    public String getText() {
        String text = "";
        if (state == 0) {
            text = "待审核";
        } else if (state == 1) {
            text = "通过审核";
        } else if (state == 2) {
            text = "已送达";
        }
        return text;
    }

    /**
     * Only state 0 gets its own text colour; every other state, known or not, keeps Color.WHITE.
     */
    public int getTextColor() {
        int color = Color.WHITE;
        if (state == 0) {
            color = 0xFFA2A2A2;
        }
        return color;
    }

    public int getTextBackground() {
        int background = 0xFFFFFFFF;
        if (state == 0) {
            background = 0xFFE5E5E5;
        } else if (state == 1) {
            background = 0xFF61BF6F;
        } else if (state == 2) {
            background = 0xFFF2972C;
        }
        return background;
    }
}
