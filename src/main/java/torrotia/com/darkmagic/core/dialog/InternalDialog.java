/*
 * Adds the input, paging, reel and per-tick hooks that DialogController drives on top of a
 * drawable dialog.
 */
package torrotia.com.darkmagic.core.dialog;

import torrotia.com.darkmagic.io.input.Input;

public interface InternalDialog extends Dialog {
    boolean hasNext(Input.InputCode code);

    void next(Input.InputCode code);

    boolean end(Input.InputCode code);

    boolean isBlocking();

    void everyTick();

    void endReel();

    boolean isReeling();
}
