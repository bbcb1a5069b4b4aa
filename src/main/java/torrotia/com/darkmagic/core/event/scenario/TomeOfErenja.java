/*
 * Handles reading a tome. A player interactor gains a language progress flag and sees a large
 * blocking dialog with the configured text. When the dialog ends on a non-move input, a green Tome
 * pickup carrying this same event is placed at the reader's position. The tome can then be picked
 * up and read again.
 */
package torrotia.com.darkmagic.core.event.scenario;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.pickups.Tome;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class TomeOfErenja implements InteractorEvent {

    /**
     * Dialog lines, either extracted from JSON or passed in directly.
     */
    private final List<String> text;


    public TomeOfErenja(ObjectNode json) {
        // Delegates to the list constructor so both paths set the field the same way.
        this(StandardDialogEvent.extractText(json));
    }

    public TomeOfErenja(List<String> text) {
        this.text = text;
    }

    @Override
    public void trigger(Interactor interactor) {

        if (!isPlayerControlled(interactor)) {
            return;
        }

        // The cast is reached only after the player check above.
        Agent agent = (Agent) interactor;

        // The flag is added when reading starts, before the dialog is shown.
        BlueWizard.ProgressFlag.add(agent.getProgress(), BlueWizard.ProgressFlag.avalean_language_progress_l1);

        StandardDialog dialog = StandardDialog.builder()
                .withBlocking(true)
                .withDefaultFont(FontInstructionSet.normal())
                .withText(text)
                .withSize(StandardDialog.Size.LARGE)
                .get();

        dialog.setEndAction(code -> {

            // Move inputs return false and skip the tome drop; any other input drops the tome and
            // returns true.
            if (InputReceiver.isMove(code)) {
                return false;
            }

            // drop the tome back at the reader's position once the dialog is closed
            Globals.logic.getBoard().setPickup(new Tome(Tome.TomeColor.GREEN, this), interactor.getPosition());
            return true;
        });

        // The dialog starts only after its end action is attached.
        Globals.logic.getDialogController().startDialog(dialog);
    }

}
