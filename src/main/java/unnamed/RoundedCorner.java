package unnamed;

public class RoundedCorner extends CornerShape {

    public RoundedCorner(float radius) {
        super(radius);
    }

    @Override
    public RoundedCorner copy(float radius) {
        return new RoundedCorner(radius);
    }

    /**
     * Both calls scale the radius by interpolation, so 0 collapses the corner and 1 draws the full
     * radius.
     */
    @Override
    public void getCornerPath(float angle, float interpolation, ShapePath shapePath) {
        float radius = getRadius();
        shapePath.arcTo(0, radius * interpolation, 180, 180 - angle);
        shapePath.addArc(0, 0, radius * 2 * interpolation, radius * 2 * interpolation, 180, angle);
    }
}
