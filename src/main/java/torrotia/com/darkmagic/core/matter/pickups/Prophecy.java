/*
 * Prophecy pickup whose sprite comes from the prophecy sheet at an index given in JSON, drawn with
 * zero offset. As in Key, an optional event name builds the event fired on pickup, with NullEvent
 * when it is absent. After board init, the event learns the pickup's position. Picking it up plays
 * a sound, clears the pickup from its cell, records its destruction, adds its id to the persist
 * service's other entries and triggers the event. No after-pickup visual is shown.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.NullEvent;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Prophecy extends AbstractIdPointable implements Pickup {

	private final List<InternalRenderInstruction> render;
	private final InteractorEvent event;

	public Prophecy(ObjectNode json, EventFactory eventFactory, String id) {
		super(json, id);
		// A missing index key throws NoSuchElementException. A non-numeric value becomes 0 through
		// asInt rather than failing.
		int index = Optional.ofNullable(json.get("index"))
				.map(JsonNode::asInt)
				.orElseThrow();
		this.render = Collections.singletonList(
				new SimpleInstruction(
						StaticSpriteAsset.prophecy.config,
						CommonGraphicalZLevels.PICKUP_Z.z,
						PixelPoint.zero(),
						index
				)
		);

		this.event = Optional.ofNullable(json.get("event"))
				.map(JsonNode::asText)
				.map(eventFactory::create)
				.orElse(new NullEvent());
	}

	@Override
	public void everyTick(Board board) {}

	@Override
	public void afterBoardInit(Board board) {
		event.afterBoardInit(board, getPosition());
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return render;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}

	@Override
	public void pickupBy(Agent agent, Board board) {
		Globals.soundInstructionService.play(StaticSoundAsset.upgrade5.config);

		// The sound plays before the board is cleared, and the event is triggered only after the
		// id is recorded.
		board.clear(getPosition(), Basket::clearPickup);
		persistDestroyed();
		Globals.persistService.addOther(getId());
		event.trigger(agent);
	}
}
