/*
 * Checkpoint pickup. Taking it shows a short animation in its cell, removes the pickup, raises the
 * agent's life to a capped floor and refills kraft. It may also record its own destruction, then
 * plays a sound and fires a save event on the agent. Both constructors get the save event from the
 * factory under the same name. Only the JSON constructor reads persistDestroyed, and it defaults
 * to true when the key is absent. Rendering is a single static sprite instruction, built once per
 * instance.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Checkpoint extends AbstractIdPointable implements Pickup {

	private final InteractorEvent save;

	private final boolean persistDestroyed;

	private final List<InternalRenderInstruction> render = Collections.singletonList(
			new SimpleInstruction(
					StaticSpriteAsset.pickups.config,
					CommonGraphicalZLevels.PICKUP_Z.z,
					PixelPoint.of(16, 22),
					3
			)
	);

	public Checkpoint(ObjectNode json, EventFactory eventFactory, String id) {
		super(json, id);
		save = eventFactory.create("$_save_event");
		persistDestroyed = Optional.ofNullable(json.get("persistDestroyed"))
				.map(JsonNode::asBoolean)
				.orElse(true);
	}

	public Checkpoint(EventFactory eventFactory, String id, boolean persistDestroyed) {
		super(id);
		this.save = eventFactory.create("$_save_event");
		this.persistDestroyed = persistDestroyed;
	}

	@Override
	public void pickupBy(Agent agent, Board board) {
		// The after-pickup animation is drawn above other matter and starts at the same (16, 22)
		// offset as the resting sprite. PostPickupVisual is given zero movement, so the animation
		// stays in place.
		SequentialAnimationSequence postSequence = new SequentialAnimationSequence(StaticSpriteAsset.pickups.config,
				CommonGraphicalZLevels.ABOVE_Z.z,
				2,
				4,
				5)
				.withRenderOffset(PixelPoint.of(16,22));
		PostPickupVisual visual = new PostPickupVisual(postSequence, PixelPoint.zero());

		board.setVisual(visual, getPosition());
		board.clear(getPosition(), Basket::clearPickup);

		// Life floor: max is capped at 6, and life is raised to max - 2 only if it is below that.
		// Example: max 10 gives a floor of 4, so life 1 becomes 4 while life 5 is left alone. Max
		// 3 gives a floor of 1.
		long max = agent.getLife().getMax();
		max = Math.min(max, 6);
		long life = agent.getLife().getLevel();
		if (life < max - 2) {
			agent.getLife().setLevel(max - 2);
		}

		Quantity kraft = agent.getKraft();
		// Kraft is refilled only when it is not already full, and receiveDamage with a zero amount
		// is called only in that case.
		if (kraft.getLevel() < kraft.getMax()) {
			agent.getKraft().setLevel(kraft.getMax());
			agent.receiveDamage(CardinalDirection.S, board, 0);
		}
		if (persistDestroyed) {
			persistDestroyed();
		}

		// The save event fires last, after life, kraft and any persisted destruction have been
		// updated.
		Globals.soundInstructionService.play(StaticSoundAsset.upgrade2.config);
		save.trigger(agent);
	}

	@Override
	public void everyTick(Board board) {}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return render;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}
}
