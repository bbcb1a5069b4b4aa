/*
 * Makes a stored agent the global logic's player when triggered, ignoring the interactor passed
 * in.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class SetPlayerEvent implements InteractorEvent {

	private final ControllableAgent agent;

	public SetPlayerEvent(ControllableAgent agent) {
		this.agent = agent;
	}

	public SetPlayerEvent(ObjectNode json) {
		// The "player" key is required and is built with an empty event factory and the id
		// "player".
		this.agent = (ControllableAgent) Agent.fromJson((ObjectNode) json.get("player"), EventFactory.empty(), "player");
	}

	@Override
	public void trigger(Interactor interactor) {
		// LoadRegionEvent later takes the player from the global logic, so this must run before
		// it.
		Globals.logic.setPlayer(agent);
	}

}
