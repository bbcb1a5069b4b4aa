/*
 * Contract between the game logic and the front end: per-frame streams of render instructions,
 * sounds and dialogs, four overlay layers, a single tick step, and callbacks for the start and end
 * of each input.
 */
package torrotia.com.darkmagic.core;

import torrotia.com.darkmagic.core.dialog.Dialog;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.sound.SoundInstruction;

import java.util.List;
import java.util.stream.Stream;

public interface GameLogicInterface {
    List<? extends PositionedRenderInstruction> getOverlay1();

    List<? extends PositionedRenderInstruction> getOverlay2();

    List<? extends PositionedRenderInstruction> getOverlay3();

    List<Dialog> getOverlay4();

    Stream<PositionedRenderInstruction> getRenderInstructions();

    Stream<SoundInstruction> getSoundInstructions();

    Stream<Dialog> getDialogs();

    void oneTick();

    void startInput(Input.InputCode inputCode);

    void endInput(Input.InputCode inputCode);
}
