package com.lorvara.spotter;

/**
 * The colours that the numbered circles of the party screens (schedule, form, fee and contact
 * rows) take in turn.
 */
public class ColorPalette {

    private static final int[] COLORS = {
            0xff3fa9f5, 0xffff7f50, 0xff4cbb7f, 0xffe9566a, 0xff9b6cd6, 0xfff5b43f
    };

    private static int next;

    /** The palette's next colour, starting again after the last one. */
    public static synchronized int nextColor() {
        int color = COLORS[next];
        next = (next + 1) % COLORS.length;
        return color;
    }
}
