/*
 * Life pickup that restores up to two life points, capped at the agent's maximum. When the agent
 * is already at or above its maximum, it returns before any effect, so the pickup stays on the
 * board for a later pickup. Otherwise it shows a short animation moving by (0, -4) per tick,
 * removes itself, records its destruction and plays a sound.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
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

public class Life extends AbstractIdPointable implements Pickup {

	private final List<InternalRenderInstruction> render = Collections.singletonList(
			new SimpleInstruction(
					StaticSpriteAsset.pickups.config,
					CommonGraphicalZLevels.PICKUP_Z.z,
					PixelPoint.of(16,26),
					0
			)
	);

	public Life(ObjectNode json, EventFactory eventFactory, String id) {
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
		long health = agent.getLife().getLevel();
		long fullHealth = agent.getLife().getMax();
		// The early return leaves the board and persisted state untouched. The check also covers a
		// level that sits above max.
		if (health >= fullHealth) {
			return;
		}

		// Example: with max 6, life 3 becomes 5, and life 5 becomes min(7, 6) = 6.
		health += 2;
		health = Math.min(health, fullHealth);
		agent.getLife().setLevel(health);

		// Animation indices 1 and 2 follow the resting sprite index 0 and start at offset (16,
		// 20).
		SequentialAnimationSequence postSequence = new SequentialAnimationSequence(StaticSpriteAsset.pickups.config,
				CommonGraphicalZLevels.ABOVE_Z.z,
			2,
				1,
				2)
				.withRenderOffset(PixelPoint.of(16,20));
		PostPickupVisual visual = new PostPickupVisual(postSequence, PixelPoint.of(0,-4));

		board.setVisual(visual, getPosition());
		board.clear(getPosition(), Basket::clearPickup);
		persistDestroyed();
		Globals.soundInstructionService.play(StaticSoundAsset.upgrade3.config);
	}

}
