/*
 * Always true; it is the result whenever a condition is absent or empty.
 */
package torrotia.com.darkmagic.core.event.bool;

public class Taut implements BoolExpression {
    @Override
    public boolean get() {
        return true;
    }
}
