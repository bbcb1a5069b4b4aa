/*
 * Named drawing layers with integer z values, from PIT_Z at -1 up to ABOVE2_Z at 6; of maps a z
 * value back to a constant.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

public enum CommonGraphicalZLevels {
    PIT_Z(-1),
    GROUND1_Z(0),
    GROUND2_Z(1),
    MIDDLE_Z(2),
    INTERACTOR_Z(3),
    /**
     * Shares z 3 with INTERACTOR_Z, so of(3) returns INTERACTOR_Z, the one declared first.
     */
    PICKUP_Z(3),
    PROJECTILE_Z(4), ABOVE_Z(5), ABOVE2_Z(6);

    public final int z;

    CommonGraphicalZLevels(int z) {
        this.z = z;
    }

    public static CommonGraphicalZLevels of(int z) {
        for (CommonGraphicalZLevels l : CommonGraphicalZLevels.values()) {
            if (l.z == z) {
                return l;
            }
        }
        // Reached for any z that no constant uses.
        throw new IllegalStateException();
    }
}
