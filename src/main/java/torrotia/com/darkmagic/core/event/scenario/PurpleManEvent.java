/*
 * Swaps which agent the player controls. If the current player is a PurpleMan, a triggering player
 * gets a new BlueWizard; any other agent gets a new PurpleMan. The new agent takes the old agent's
 * board position and becomes the player. The JSON config is ignored.
 */
package torrotia.com.darkmagic.core.event.scenario;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class PurpleManEvent implements InteractorEvent {

        public PurpleManEvent(ObjectNode json) {}

        @Override
        public void trigger(Interactor interactor) {

            // Non-player interactors leave the board and the player unchanged.
            if (!isPlayerControlled(interactor)) {
                return;
            }

            // swap the player between the purple man and the blue wizard
            ControllableAgent agent = Globals.logic.getPlayer();
            ControllableAgent newAgent = (agent instanceof PurpleMan) ? new BlueWizard() : new PurpleMan();
            // The teleport flag goes on the new agent's own progress at the moment of the swap.
            BlueWizard.ProgressFlag.add(newAgent.getProgress(), BlueWizard.ProgressFlag.teleport);

            // The position is read before the cell is cleared so the new agent can go to the same
            // cell.
            Point2 position = agent.getPosition();

            Globals.logic.getBoard().clear(position, Basket::clearAgent);
            agent.setPosition(position);
            // The player reference is switched before the new agent is placed on the board.
            Globals.logic.setPlayer(newAgent);

            Globals.logic.getBoard().setAgent(newAgent, position);
        }
    }
