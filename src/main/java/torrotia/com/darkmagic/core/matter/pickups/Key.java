/*
 * Key pickup configured from JSON. A required color picks the sprite, and an optional event name
 * picks the event fired on pickup, with NullEvent when it is absent. After board init, the event
 * is told the key's position. Picking the key up plays a sound and leaves a two-frame animation
 * that moves by (0, -4) per tick. It then removes the key, records its destruction, adds its id to
 * the persist service's other entries and finally triggers the event on the agent.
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
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Key extends AbstractIdPointable implements Pickup {

	private final List<InternalRenderInstruction> render;

	private final InteractorEvent event;

	private final Keycolor color;

	/**
	 * Maps a color name to the sprite index of its resting image; the two indices after it are
	 * used for the pickup animation. GOLD is the only constant.
	 */
	private enum Keycolor {
		GOLD(24),
		;

		final int index;

		Keycolor(int index) {
			this.index = index;
		}

	}

	public Key(ObjectNode json, EventFactory eventFactory, String id) {
		super(json, id);
		// A missing color key makes orElseThrow throw NoSuchElementException. A value that is not
		// an exact, case-sensitive constant name makes valueOf throw IllegalArgumentException.
		this.color = Optional.ofNullable(json.get("color"))
				.map(JsonNode::asText)
				.map(Keycolor::valueOf)
				.orElseThrow();
		this.render = Collections.singletonList(
				new SimpleInstruction(
						StaticSpriteAsset.pickups.config,
						CommonGraphicalZLevels.PICKUP_Z.z,
						PixelPoint.of(16, 16),
						this.color.index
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
		Globals.soundInstructionService.play(StaticSoundAsset.upgrade1.config);

		// For GOLD (24) the animation uses indices 25 and 26.
		SequentialAnimationSequence postSequence = new SequentialAnimationSequence(StaticSpriteAsset.pickups.config,
				CommonGraphicalZLevels.ABOVE_Z.z,
				2,
				color.index + 1,
				color.index + 2)
				.withRenderOffset(PixelPoint.of(16,10));
		PostPickupVisual visual = new PostPickupVisual(postSequence, PixelPoint.of(0,-4));

		board.setVisual(visual, getPosition());
		board.clear(getPosition(), Basket::clearPickup);
		persistDestroyed();
		Globals.persistService.addOther(getId());
		event.trigger(agent);
	}
}
