/*
 * Checks the path RoundedCorner writes into a ShapePath for a 90 degree corner, and that copy
 * gives a corner with the new radius.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.android.material.shape.ShapePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedCornerTest {

    @Test
    public void drawsAQuarterArcScaledByInterpolation() {
        ShapePath path = new ShapePath();
        new RoundedCorner(10).getCornerPath(90, 0.5f, path);
        // The path starts at (0, radius * interpolation) and the arc ends at (radius * interpolation, 0).
        assertEquals(0, path.startX, 0.001);
        assertEquals(5, path.startY, 0.001);
        assertEquals(5, path.endX, 0.001);
        assertEquals(0, path.endY, 0.001);
        // A copy with radius 4 at interpolation 1 gives a start y and end x of 4 * 1 = 4.
        new RoundedCorner(10).copy(4).getCornerPath(90, 1, path);
        assertEquals(4, path.startY, 0.001);
        assertEquals(4, path.endX, 0.001);
    }
}
