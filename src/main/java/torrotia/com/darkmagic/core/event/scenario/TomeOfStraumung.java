/*
 * A one-line tome. On a player trigger, it raises the agent's maximum kraft by 2 and shows the
 * text in a blocking dialog. Ending that dialog on a non-move input chains an out-of-character
 * notice and plays an upgrade sound. Before the dialog starts, a prebuilt Checkpoint is placed at
 * (20,26) if that cell has no pickup. The checkpoint is built in afterEventsLoaded, so that hook
 * must run before trigger.
 */
package torrotia.com.darkmagic.core.event.scenario;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.pickups.Checkpoint;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

public class TomeOfStraumung implements InteractorEvent {

    /**
     * Only the first extracted line is kept; an empty list throws IndexOutOfBoundsException here.
     */
    private final String text;

    private Checkpoint recreatedCheckpoint;

    public TomeOfStraumung(ObjectNode json) {
        this.text = StandardDialogEvent.extractText(json).get(0);
    }


    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        // Each events load builds a checkpoint whose id is a fresh random UUID string.
        recreatedCheckpoint = new Checkpoint(eventFactory, UUID.randomUUID().toString(), false);
    }

    @Override
    public void trigger(Interactor interactor) {

        if (!isPlayerControlled(interactor)) {
            return;
        }

        Agent agent = (Agent) interactor;

        // The maximum rises on every trigger, so a max of 5 becomes 7, and a second read makes it
        // 9.
        agent.getKraft().setMax(agent.getKraft().getMax() + 2);

        StandardDialog dialog = StandardDialog.builder()
                .withBlocking(true)
                .withDefaultFont(FontInstructionSet.normal())
                .withText(text)
                .get();

        // Built up front so the first dialog's end action can start it.
        StandardDialog maxPowerDialog = StandardDialog.builder()
                .withBlocking(true)
                .withDefaultFont(FontInstructionSet.ooc())
                .withText("Maximum power increased.")
                .get();

        dialog.setEndAction(code -> {

            if (InputReceiver.isMove(code)) {
                return false;
            }

            // The notice starts inside the first dialog's end action, so it follows the story
            // text.
            Globals.logic.getDialogController().startDialog(maxPowerDialog);
            Globals.soundInstructionService.play(StaticSoundAsset.upgrade1.config);
            return true;
        });

        Point2 checkpointPos = Point2.of(20,26);

        // restore the checkpoint if it is no longer on the board
        if(Globals.logic.getBoard().get(checkpointPos, Basket::getPickup).isEmpty()) {
            // The same instance from afterEventsLoaded is placed each time this cell is found
            // empty.
            Globals.logic.getBoard().setPickup(recreatedCheckpoint, checkpointPos);
        }


        // The checkpoint check runs before the dialog starts, so the pickup is already placed
        // while the text shows.
        Globals.logic.getDialogController().startDialog(dialog);
    }

}
