/*
 * Moves a player-controlled agent that triggers this event to a fixed destination on the current
 * board via moveAgent; other interactors are ignored.
 */
package torrotia.com.darkmagic.core.event.map;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class LocalTeleportEvent implements InteractorEvent {

    private final Point2 destination;

    public LocalTeleportEvent(ObjectNode json) {
        // destination is required in the JSON and, unlike the portal events, takes no translate
        // offset.
        this.destination = new Point2((ObjectNode) json.get("destination"));
    }

    @Override
    public void trigger(Interactor interactor) {
        if (!isPlayerControlled(interactor)) {
            return;
        }
        Globals.logic.getBoard().moveAgent((Agent) interactor, destination);
    }


}
