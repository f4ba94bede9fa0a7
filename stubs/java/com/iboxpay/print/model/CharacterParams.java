// Stand-in for the POS terminal printer SDK's CharacterParams: how a text item is printed. The app
// passes either nothing (printer defaults) or three small integers; the last grows for titles
// (2) and rules (1), so it is kept as the size level.
package com.iboxpay.print.model;

public class CharacterParams {

    private final int first;
    private final int second;
    private final int size;

    public CharacterParams() {
        this(0, 0, 0);
    }

    public CharacterParams(int first, int second, int size) {
        this.first = first;
        this.second = second;
        this.size = size;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getSize() {
        return size;
    }
}
