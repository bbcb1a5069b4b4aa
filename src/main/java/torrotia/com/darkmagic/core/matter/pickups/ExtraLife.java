/*
 * ExtraLife pickup. Taking it sets the agent's life to two above its maximum and leaves a short
 * animation in its cell that moves by (0, -4) per tick. It then removes itself, calls
 * receiveDamage with a zero amount, records its destruction and plays a sound. Unlike Life, it has
 * no early exit, so it is consumed on every pickup.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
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

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class ExtraLife extends AbstractIdPointable implements Pickup {

	/**
	 * Static sprite index 33 of the pickups sheet at offset (16, 26), built once per instance and
	 * returned unchanged.
	 */
	private final List<InternalRenderInstruction> render = Collections.singletonList(
			new SimpleInstruction(
					StaticSpriteAsset.pickups.config,
					CommonGraphicalZLevels.PICKUP_Z.z,
					PixelPoint.of(16,26),
					33
			)
	);

	public ExtraLife(ObjectNode json, EventFactory eventFactory, String id) {
		super(json, id);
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

	@Override
	public void pickupBy(Agent agent, Board board) {
		// The level requested is max + 2, not max. With max 6 the call asks for 8, so the result
		// exceeds the maximum unless setLevel limits it.
		long fullHealth = agent.getLife().getMax();
		agent.getLife().setLevel(fullHealth + 2);

		SequentialAnimationSequence postSequence = new SequentialAnimationSequence(StaticSpriteAsset.pickups.config,
				CommonGraphicalZLevels.ABOVE_Z.z,
				2,
				34,
				35)
				.withRenderOffset(PixelPoint.of(16,20));
		// Each tick, PostPickupVisual shifts the animation by (0, -4) from its starting offset of
		// (16, 20).
		PostPickupVisual visual = new PostPickupVisual(postSequence, PixelPoint.of(0,-4));

		board.setVisual(visual, getPosition());
		board.clear(getPosition(), Basket::clearPickup);
		agent.receiveDamage(CardinalDirection.S, board, 0);
		persistDestroyed();
		Globals.soundInstructionService.play(StaticSoundAsset.upgrade3.config);
	}
}
