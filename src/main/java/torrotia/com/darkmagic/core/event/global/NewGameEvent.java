/*
 * Starts a fresh game: clears persisted state, marks the save file via SaveAndLoad.persistHasSave,
 * makes the agent the global player and reinitialises the OpenGL renderer. It then loads a region,
 * or a map when no region is given. Setting the player must come before LoadRegionEvent, which
 * reads it from the global logic.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.persist.SaveAndLoad;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class NewGameEvent implements InteractorEvent {

	private final ControllableAgent agent;
	private final String map;
	private final String region;

	public NewGameEvent(ObjectNode json) {
		// The "agent" key is required and is built with an empty event factory and the id
		// "player"; "map" and "region" are optional.
		this.agent = (ControllableAgent) Agent.fromJson((ObjectNode) json.get("agent"), EventFactory.empty(), "player");
		this.map = Optional.ofNullable(json.get("map")).map(JsonNode::asText).orElse(null);
		this.region = Optional.ofNullable(json.get("region")).map(JsonNode::asText).orElse(null);
	}

	public NewGameEvent(ControllableAgent agent, String map, String region) {
		this.agent = agent;
		this.map = map;
		this.region = region;
	}

	@Override
	public void trigger(Interactor interactor) {
		// clean up old game
		Globals.persistService.clear();

		SaveAndLoad.persistHasSave("save.json");
		
		// initiate new player
		new SetPlayerEvent(agent).trigger(interactor);
		
		((OpenGLRenderer) Globals.renderer).__reinitialize();

		// Region takes precedence when both are set; the load events are triggered with the new
		// agent, not the original interactor.
		if (this.region != null) {
			new LoadRegionEvent(this.region, null).trigger(agent);
		} else {
			// With no region, a map is required here.
			Require.notNull(this.map);
			new LoadMapEvent(this.map).trigger(agent);
		}
	}

}
