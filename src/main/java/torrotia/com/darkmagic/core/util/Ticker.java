/*
 * Counts calls to next up to a fixed limit, runs an end action when the limit is reached and by
 * default wraps back to zero, so one instance can pace an event that repeats every few calls.
 */
package torrotia.com.darkmagic.core.util;

import java.util.Optional;
import java.util.function.Supplier;

public class Ticker {
    private final int maxTicks;
    private int ticks;

    public Ticker(int tickCount) {
        this.maxTicks = tickCount;
    }

    public boolean next() {
        return next(() -> {
        }, true);
    }

    public boolean next(Runnable endAction) {
        return next(endAction, true);
    }

    public <T> Optional<T> next(Runnable endAction, Supplier<T> endResult) {
        // endResult is only evaluated on the call that reaches the limit; a null result gives an
        // empty Optional, the same as not finishing.
        return next(endAction, true) ? Optional.ofNullable(endResult.get()) : Optional.empty();
    }

    /**
     * With maxTicks 3, the calls moving ticks 0→1, 1→2 and 2→3 return false, and the fourth call
     * finds 3 and fires, so the action runs every maxTicks + 1 calls; without autoReset ticks
     * passes the limit and equality never matches again until reset or setTicks.
     */
    public boolean next(Runnable endAction, boolean autoReset) {
        if(ticks == maxTicks) {
            if(autoReset) {
                ticks = 0;
            }
            else {
                ticks += 1;
            }
            endAction.run();
            return true;
        }
        ticks += 1;
        return false;
    }

    public int getTicks() {
        return ticks;
    }

    public int getMaxTicks() {
        return maxTicks;
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    public boolean finished() {
        // Uses >= so it stays true after a non-resetting end has pushed ticks past the limit.
        return ticks >= maxTicks;
    }

    public boolean isZero() {
        return ticks == 0;
    }

    public void on(int tick, Runnable action) {
        if(ticks == tick) {
            action.run();
        }
    }

    public void reset() {
        ticks = 0;
    }
}
