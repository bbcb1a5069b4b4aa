/*
 * Contract for objects whose grid position can be read and replaced.
 */
package torrotia.com.darkmagic.core.geometry;

public interface Pointable {

    Point2 getPosition();
    void setPosition(Point2 point);

}
