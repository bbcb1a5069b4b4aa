/*
 * Holds a stack of open dialogs; only the top one is shown, receives input and is ticked. Input
 * first finishes a reeling page, then turns pages, and only then asks the dialog whether to close;
 * move inputs never finish a reel or turn a page. One entry may be marked as the quick menu, which
 * toggleQuickMenu opens or pops and endDialog keeps pointing at.
 */
package torrotia.com.darkmagic.core.dialog;

import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.io.input.Input;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class DialogController {

    private InternalDialog quickMenu;
    private final Deque<InternalDialog> dialogStack = new ArrayDeque<>();

    public void startDialog(InternalDialog newDialog) {
        dialogStack.addFirst(newDialog);
    }

    public void endDialog(Input.InputCode code) {
        var old = dialogStack.removeFirst();
        if (!old.end(code)) {
            // On an ArrayDeque, push is addFirst, so a dialog that refuses to end goes back on top
            // unchanged.
            dialogStack.push(old);
        } else if (old == quickMenu && InputReceiver.isMove(code)) {
            // A move redraws the quick menu with the new selection on top; that one is the quick
            // menu now.
            quickMenu = dialogStack.peekFirst();
        } else if (old == quickMenu) {
            // Ending the quick menu any other way clears the quick-menu flag.
            quickMenu = null;
        }
    }

    public void clearDialogs() {
        dialogStack.clear();
        quickMenu = null;
    }

    public Stream<Dialog> getDialogs() {
        return Stream.ofNullable(dialogStack.peekFirst());
    }

    public void handleInput(Input.InputCode code) {

        final var currentDialog = dialogStack.peekFirst();
        if (currentDialog == null) {
            return;
        }

        if (currentDialog.isReeling()) {
            if (InputReceiver.isMove(code)) {
                return;
            }
            currentDialog.endReel();
        } else if (currentDialog.hasNext(code)) {
            if (InputReceiver.isMove(code)) {
                return;
            }
            currentDialog.next(code);
        } else {
            // With no next page, the dialog's own end rule decides. The default StandardDialog
            // rule closes on any non-move input.
            endDialog(code);
        }
    }

    public boolean hasDialog() {
        return !dialogStack.isEmpty();
    }

    public boolean isBlocking() {
        return dialogStack.peekFirst() != null
                && dialogStack.peekFirst().isBlocking();
    }

    public void everyTick() {
        // Needs an open dialog: on an empty stack peekFirst returns null and this call throws.
        dialogStack.peekFirst().everyTick();
    }

    public void toggleQuickMenu(Supplier<InternalDialog> quickMenu) {
        if (this.quickMenu != null) {
            this.quickMenu = null;
            // Removes whatever is on top, which is the quick menu only if nothing was started
            // above it.
            dialogStack.removeFirst();
        } else {
            this.quickMenu = quickMenu.get();
            startDialog(this.quickMenu);
        }
    }
}
