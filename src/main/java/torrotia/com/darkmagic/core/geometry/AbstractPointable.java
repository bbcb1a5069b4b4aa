/*
 * Holds one mutable position for a Pointable; it stays null until setPosition is called.
 */
package torrotia.com.darkmagic.core.geometry;

public abstract class AbstractPointable implements Pointable {

    private Point2 currentPoint;

    @Override
    public void setPosition(Point2 point) {
        currentPoint = point;
    }

    @Override
    public Point2 getPosition() {
        return currentPoint;
    }

}
