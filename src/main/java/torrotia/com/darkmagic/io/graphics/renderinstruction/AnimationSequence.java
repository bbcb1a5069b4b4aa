/*
 * Render instruction whose sprite cell can step forward, back, or restart.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

public interface AnimationSequence extends InternalRenderInstruction {

    void increment();

    void decrement();

    void reset();

}
