/*
 * Holds a long level against a max with no clamping. Two shared instances, none (level 0) and
 * infinite (level Integer.MAX_VALUE), ignore every call to setLevel, increase and decrease.
 */
package torrotia.com.darkmagic.core.matter;

/**Agents and Interactors can have properties with a quantity, such as life. */
public class Quantity {

    public static Quantity none = new Quantity(0) {
        @Override
        public void setLevel(long level) {
        }

        @Override
        public void increase(long increase) {
        }

        @Override
        public void decrease(long decrease) {
        }
    };

    public static Quantity infinite = new Quantity(Integer.MAX_VALUE) {
        @Override
        public void setLevel(long level) {
        }

        @Override
        public void increase(long increase) {
        }

        @Override
        public void decrease(long decrease) {
        }
    };
    private long max;
    private long level;

    public Quantity(final long max, final long level) {
        this.max = max;
        this.level = level;
    }

    /**
     * Starts full, with level equal to max.
     */
    public Quantity(final long max) {
        this.max = max;
        this.level = max;
    }

    public long getMax() {
        return max;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    /**
     * There is no bound check, so the level may pass max or drop below zero: max 10, level 8,
     * increase(5) gives 13.
     */
    public void increase(long increase) {
        level += increase;
    }

    public void decrease(long decrease) {
        level -= decrease;
    }

    /**
     * either below or equal to
     *
     */
    public boolean isBelowZero() {
        return level <= 0;
    }

    /**
     * Uses exact equality, so a level above max, such as 13 of 10, does not count as max.
     */
    public boolean isMax() {
        return max == level;
    }

    /**
     * Neither none nor infinite overrides this, so calling it on them changes those shared
     * instances for every holder.
     */
    public void setMax(long max) {
        this.max = max;
    }
}
