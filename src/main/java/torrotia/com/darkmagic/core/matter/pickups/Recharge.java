/*
 * Recharge pickup drawn as a frame animation that advances each tick while it lies on the board.
 * Taking it sets the agent's kraft to six above its maximum and puts a PostVisual in its cell. It
 * then removes the pickup, calls receiveDamage with a zero amount, records its destruction and
 * plays a sound. PostVisual is a self-removing animation whose offset moves by (0, 6) per tick and
 * which clears its visual slot through a ticker.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.visuals.Visual;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Recharge extends AbstractIdPointable implements Pickup {

	/**
	 * Frames run 27, 28, 29, 28, each paired with 10, so frame 28 appears twice in the list.
	 */
	private final AnimationSequence anim = new FrameAnimationSequence(
			StaticSpriteAsset.pickups.config,
			CommonGraphicalZLevels.PICKUP_Z.z,
			List.of(
					FrameAnimationSequence.Frame.of(27, 10),
					FrameAnimationSequence.Frame.of(28, 10),
					FrameAnimationSequence.Frame.of(29, 10),
					FrameAnimationSequence.Frame.of(28, 10)))
	.withRenderOffset(PixelPoint.of(16,4));

	/**
	 * This field must stay below anim. Field initializers run in source order, so declaring it
	 * first would wrap a null.
	 */
	private final List<InternalRenderInstruction> render = Collections.singletonList(anim);

	public Recharge(ObjectNode json, EventFactory eventFactory, String id) {
		super(json, id);
	}

	@Override
	public void everyTick(Board board) {
		anim.increment();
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
		long max = agent.getKraft().getMax();
		// Requests max + 6; with max 4 the call asks for 10.
		agent.getKraft().setLevel(max + 6);

		board.setVisual(new PostVisual(UUID.randomUUID().toString()), getPosition());
		board.clear(getPosition(), Basket::clearPickup);

		agent.receiveDamage(CardinalDirection.S, board, 0);
		persistDestroyed();
		Globals.soundInstructionService.play(StaticSoundAsset.upgrade4.config);
	}


	/**
	 * Same pattern as PostPickupVisual, but with its own frames 28 and 29 and an offset whose y
	 * grows by 6 per tick. Its id is supplied by the caller.
	 */
	public static final class PostVisual extends AbstractIdPointable implements Visual {
		private final Ticker ticker = new Ticker(3);
		/**
		 * Mutable start offset. It must be declared before sequence, which reads it during
		 * initialization.
		 */
		private PixelPoint offset = PixelPoint.of(16,10);
		private final SequentialAnimationSequence sequence = new SequentialAnimationSequence(StaticSpriteAsset.pickups.config,
				CommonGraphicalZLevels.ABOVE_Z.z,
				2,
				28,
				29)
				.withRenderOffset(offset);

		private final List<InternalRenderInstruction> instructions = Collections.singletonList(sequence);

		public PostVisual(String id) {
			super(id);
		}

		@Override
		public void everyTick(Board board) {
			this.sequence.increment();
			// Example: starting from (16, 10), the offset is (16, 22) after two ticks.
			offset = offset.add(PixelPoint.of(0, 6));
			this.sequence.withRenderOffset(offset);
			ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
		}

		@Override
		public List<InternalRenderInstruction> getRenderInstructions() {
			return instructions;
		}

		@Override
		public PixelPoint getRenderOffset() {
			return PixelPoint.zero();
		}
	}
}
