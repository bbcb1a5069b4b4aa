/*
 * Blinks a damage tint on render instructions for a short period after start. Each step advances a
 * timer created with 9 as its limit and toggles a blink flag on even ticks. It then writes either
 * the damage filter or the neutral filter onto every given instruction. When the timer finishes,
 * the flag is cleared and the neutral filter is restored.
 */
package torrotia.com.darkmagic.core.matter.agent;

import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

public class DamageIndicator {

    public static DamageIndicator red() {
        return new DamageIndicator(new ColorFilter(1, .2f, .1f, 1));
    }
    public static DamageIndicator colorOfMagic() {
        return new DamageIndicator(new ColorFilter(1, .729f, .11f, .8f, 1));
    }


    public DamageIndicator(final ColorFilter damageColor) {
        this.damageColor = damageColor;
        // Field initializers run before this constructor body, so fullTime already exists here.
        fullTime.setTicks(fullTime.getMaxTicks()); // stays idle until start
    }

    private final ColorFilter normal = ColorFilter.none();
    private final ColorFilter damageColor;
    private boolean blinker;
    private final Ticker fullTime = new Ticker(9);


    public void start() {
        fullTime.reset();
    }
    public void clear(InternalRenderInstruction... instructions) {
        for (InternalRenderInstruction instruction : instructions) {
            instruction.setColorFilter(normal);
        }
    }

    public void step(InternalRenderInstruction... instructions) {
        innerStep(instructions);
        visit(instructions);
    }

    /**
     * The callback passed to next resets the flag and the filters at the finish. Once finished,
     * the even-tick toggle is skipped, so the flag stays false and visit keeps writing the neutral
     * filter.
     */
    private void innerStep(InternalRenderInstruction... instructions) {
        fullTime.next(() -> {
                    blinker = false;
                    for (InternalRenderInstruction instruction : instructions) {
                        instruction.setColorFilter(normal);
                    }
                },
                false);
        if (fullTime.finished()) {
            return;
        }

        if (fullTime.getTicks() % 2 == 0) {
            blinker = !blinker;
        }

    }

    private void visit(InternalRenderInstruction... instructions) {
        for (InternalRenderInstruction instruction : instructions) {
            if (blinker) {
                instruction.setColorFilter(damageColor);
            } else {
                instruction.setColorFilter(normal);
            }
        }
    }
}
