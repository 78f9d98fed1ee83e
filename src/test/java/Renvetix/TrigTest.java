/*
 * Checks Trig's integer trigonometry, where a full turn is 256 headings and the peak value is
 * 1024. It tests that angle undoes cos and sin at every heading and that the signs follow each
 * quadrant.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrigTest {

    @Test
    public void angleInvertsSinAndCosAllRoundTheTurn() {
        assertEquals(0, Trig.angle(0, 1));
        assertEquals(64, Trig.angle(1, 0));
        assertEquals(128, Trig.angle(0, -1));
        assertEquals(192, Trig.angle(-1, 0));
        for (int h = 0; h < 256; h++) {
            // The arguments go cosine first, then sine, and every heading must come back exactly.
            assertEquals("heading " + h, h, Trig.angle(Trig.cos(h), Trig.sin(h)));
        }
    }

    @Test
    public void signsFollowTheQuadrants() {
        // Heading 0 gives full sine and zero cosine, and cosine only peaks 64 steps later.
        assertEquals(1024, Trig.sin(0));
        assertEquals(0, Trig.cos(0));
        assertEquals(1024, Trig.cos(64));
        for (int h = 1; h < 64; h++) {
            assertTrue(Trig.sin(h) > 0 && Trig.cos(h) > 0);
            assertTrue(Trig.sin(h + 64) < 0 && Trig.cos(h + 64) > 0);
            assertTrue(Trig.sin(h + 128) < 0 && Trig.cos(h + 128) < 0);
            assertTrue(Trig.sin(h + 192) > 0 && Trig.cos(h + 192) < 0);
            // Negative headings wrap by 256: for h = 1, sin(-255) must equal sin(1).
            assertEquals(Trig.sin(h), Trig.sin(h - 256));
        }
    }
}
