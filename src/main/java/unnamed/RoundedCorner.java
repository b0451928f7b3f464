/*
 * Draws a circular-arc corner for Material shapes, scaled by the interpolation Material passes in.
 */
package unnamed;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class RoundedCorner extends CornerTreatment {

    public final float radius;

    public RoundedCorner(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Returns a new instance because radius is final.
     */
    public RoundedCorner copy(float radius) {
        return new RoundedCorner(radius);
    }

    @Override
    public void getCornerPath(float angle, float interpolation, ShapePath shapePath) {
        float radius = getRadius();
        shapePath.reset(0, radius * interpolation, 180, 180 - angle);
        shapePath.addArc(0, 0, radius * 2 * interpolation, radius * 2 * interpolation, 180, angle);
    }
}
