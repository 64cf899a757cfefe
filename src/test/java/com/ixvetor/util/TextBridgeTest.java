/*
 * Tests of VCTextBridge after the game is set up and the bridge is initialized with 32 and SIZE.
 * They check the bounds array for a string with a surrogate pair, the glyph bitmap drawn for a
 * chosen code point, and the code point index helpers. Glyph bitmaps are read by ink(), which
 * treats them as rows SIZE bytes wide.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.ixvetor.myteam.gameactivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextBridgeTest {

    /**
     * SIZE is the bitmap's row width; ink() uses it to turn a byte index into a column.
     */
    private static final int SIZE = 64;
    /**
     * U+1F600 lies above U+FFFF, so in a Java String it takes two chars.
     */
    private static final String SMILE = new String(Character.toChars(0x1F600));

    @Before
    public void startGame() {
        Robolectric.buildActivity(gameactivity.class).setup();
        assertTrue(VCTextBridge.initialize(32, SIZE));
    }

    /** Leftmost and rightmost inked column, and the strongest ink, of a glyph bitmap. */
    private static int[] ink(byte[] pixels) {
        // The minimum starts at SIZE and the maximum at -1, so a bitmap with no ink returns {64,
        // -1, 0}.
        int[] found = {SIZE, -1, 0};
        for (int i = 0; i < pixels.length; i++) {
            // The mask turns the signed byte into 0 to 255, so for example (byte) -46 reads as
            // 210.
            int value = pixels[i] & 0xFF;
            if (value > 0) {
                found[0] = Math.min(found[0], i % SIZE);
                found[1] = Math.max(found[1], i % SIZE);
                found[2] = Math.max(found[2], value);
            }
        }
        return found;
    }

    @Test
    public void boundsGiveTheHeaderAndOneBoxPerCodePointWithTheLastReachingTheEnd() {
        float[] bounds = VCTextBridge.getAllTextBoundsStatic("a" + SMILE + "b");

        // The array begins with a 5-float header, then 7 floats per code point, starting at 5, 12
        // and 19 for three code points. The header's first value is the code point count (3), not
        // the char count (4).
        assertEquals(3, bounds[0], 0);
        float width = bounds[3];
        assertTrue(width > 0 && bounds[4] > 0);
        float box = bounds[5 + 5];
        // The first box starts at 0, and the second starts where the first ends.
        assertEquals(0, bounds[5 + 1], 0);
        assertEquals(box, bounds[5 + 7 + 1], 0);
        assertEquals(box, bounds[5 + 7 + 5], 0);
        // The last box's start plus its width equals the total width in the header, and its offset
        // 6 equals header value 4.
        assertEquals(width, bounds[5 + 14 + 1] + bounds[5 + 14 + 5], 0);
        assertEquals(bounds[4], bounds[5 + 14 + 6], 0);
    }

    @Test
    public void glyphPixelsDrawTheChosenCodePointAtTheOriginFromTheRedChannel() {
        Paint paint = new Paint();
        paint.setTextSize(32);
        float advance = paint.measureText("B");

        // The first result is copied, keeping its pixels apart from anything the second call
        // writes.
        int[] both = ink(VCTextBridge.generateGlyphPixels("BB", 0).clone());
        int[] second = ink(VCTextBridge.generateGlyphPixels("BB", 1));

        // When index 1 is drawn, only the second B is drawn, starting at the left edge, with its
        // strongest value 210. Drawing from index 0 inks past one advance.
        assertEquals(210, second[2]);
        assertTrue(second[0] <= 3);
        assertTrue(second[1] < advance + 2);
        assertTrue(both[1] > advance);
    }

    @Test
    public void codePointHelpersCountSurrogatePairsOnceAndRefuseOutOfRangeIndexes() {
        // The helpers are used on a bridge built with null, apart from the initialized one.
        VCTextBridge bridge = new VCTextBridge(null);
        String text = "a" + SMILE + "b";

        assertEquals(3, bridge.getCodePointCount(text));
        assertEquals(0x1F600, bridge.getCodePoint(text, 1));
        // Each pair is {char index, char count}: the emoji at code point 1 starts at char 1 and
        // spans 2, so 'b' starts at char 3. Indexes out of range give {-1, 0}, and getCodePoint
        // returns 0 for them.
        assertArrayEquals(new int[] {1, 2}, bridge.getCharIndexAndCountFromCodePointIndex(text, 1));
        assertArrayEquals(new int[] {3, 1}, bridge.getCharIndexAndCountFromCodePointIndex(text, 2));
        assertArrayEquals(new int[] {-1, 0}, bridge.getCharIndexAndCountFromCodePointIndex(text, 3));
        assertArrayEquals(new int[] {-1, 0}, bridge.getCharIndexAndCountFromCodePointIndex(text, -1));
        assertEquals(0, bridge.getCodePoint(text, 3));
        assertEquals(0, bridge.getCodePoint(text, -1));
    }
}
