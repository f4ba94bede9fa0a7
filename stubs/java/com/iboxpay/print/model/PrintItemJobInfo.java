// Stand-in for the POS terminal printer SDK's PrintItemJobInfo: one item of a print job, either text
// with CharacterParams or an image with GraphParams.
package com.iboxpay.print.model;

import android.graphics.Bitmap;

public class PrintItemJobInfo {

    private final String text;
    private final CharacterParams characterParams;
    private final Bitmap bitmap;
    private final GraphParams graphParams;

    public PrintItemJobInfo(String text, CharacterParams params) {
        this.text = text;
        this.characterParams = params;
        this.bitmap = null;
        this.graphParams = null;
    }

    public PrintItemJobInfo(Bitmap bitmap, GraphParams params) {
        this.text = null;
        this.characterParams = null;
        this.bitmap = bitmap;
        this.graphParams = params;
    }

    /** true for an image item, false for a text item */
    public boolean isGraph() {
        return graphParams != null || bitmap != null;
    }

    public String getText() {
        return text;
    }

    public CharacterParams getCharacterParams() {
        return characterParams;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public GraphParams getGraphParams() {
        return graphParams;
    }
}
