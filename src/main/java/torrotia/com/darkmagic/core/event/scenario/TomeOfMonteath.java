/*
 * Hides a save-point pickup until its tome is read, using a persisted id to remember the read
 * across board loads. On board init, if the id is not yet recorded, the pickup at (9,7) is removed
 * and held. A player trigger records the id, grants the teleport flag, puts the held pickup back
 * at (9,7) and shows a blocking dialog. Ending the dialog on a non-move input turns the reader
 * south into a standing pose and plays an upgrade sound.
 */
package torrotia.com.darkmagic.core.event.scenario;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.pickups.Pickup;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class TomeOfMonteath implements InteractorEvent {
    private final List<String> text;
    /**
     * Key stored in the persist service; once it is present, later board inits leave the pickup at
     * (9,7) in place.
     */
    private final String id = "mausoleum:tome-of-monteath-event";

    /**
     * Holds the pickup taken off the board in afterBoardInit until trigger puts it back.
     */
    private Pickup newSavePoint;

    public TomeOfMonteath(ObjectNode json) {
        this.text = StandardDialogEvent.extractText(json);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        // hide the save point until the tome has been read
        if(!Globals.persistService.hasOther(id)) {
            // The board must hold a pickup at (9,7) here; Require.notNull rejects a null result
            // from the clear.
            newSavePoint = Require.notNull(board.clear(Point2.of(9,7), Basket::clearPickup));
        }
    }

    @Override
    public void trigger(Interactor interactor) {

        if (!isPlayerControlled(interactor)) {
            return;
        }

        // The id is recorded before the dialog opens, so it is stored whether or not the dialog is
        // closed.
        Globals.persistService.addOther(id);

        Agent agent = (Agent) interactor;

        BlueWizard.ProgressFlag.add(agent.getProgress(), BlueWizard.ProgressFlag.teleport);

        // Uses the same cell, (9,7), that afterBoardInit cleared.
        Globals.logic.getBoard().setPickup(newSavePoint, Point2.of(9,7));

        StandardDialog dialog = StandardDialog.builder()
                .withBlocking(true)
                .withDefaultFont(FontInstructionSet.normal())
                .withText(text)
                .get();

        dialog.setEndAction(code -> {

            // Move inputs return false and skip the turn and the sound.
            if (InputReceiver.isMove(code)) {
                return false;
            }

            // Facing south and the standing animation reset the reader's pose after the dialog.
            agent.setCurrentDirection(CardinalDirection.S);
            agent.setStandingAnimation();
            Globals.soundInstructionService.play(StaticSoundAsset.upgrade1.config);
            return true;
        });

        Globals.logic.getDialogController().startDialog(dialog);
    }
}
