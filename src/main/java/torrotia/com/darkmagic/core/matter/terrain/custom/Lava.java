/*
 * Lava tile with a randomly timed, randomly offset animation that damages an agent standing on it
 * at intervals rather than killing it on entry. Entering does nothing. everyTick advances the
 * animation and every16Tick applies the damage.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.AbstractClosedTerrain;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequenceImpl;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class Lava extends AbstractClosedTerrain {
	/**
	 * Ranges from 40 to 58 in steps of 2; for example, nextInt returning 3 gives 46.
	 */
	private int changeEvery = (RandomUtil.get().nextInt(10) * 2) + 40;
	/**
	 * One of 0, 10, 20 or 30 pre-steps.
	 */
	private int initialIncrement = RandomUtil.get().nextInt(4) * 10;
	private AnimationSequence sequence = new AnimationSequenceImpl(StaticSpriteAsset.lava.config, CommonGraphicalZLevels.GROUND1_Z.z, changeEvery, 2, 1);
	public Lava(ObjectNode objectNode) {
		// Pre-advancing by a random count keeps neighbouring lava tiles from animating in
		// lockstep.
		IntStream.range(0, initialIncrement).forEach(i -> sequence.increment());
	}
	@Override
	public void enteredBy(Interactor interactor, Board board) {

	}

	@Override
	public Optional<String> getGroup() {
		// Group is fixed to "lava" regardless of JSON.
		return Optional.of("lava");
	}

	@Override
	public int getLogicalZLevel() {
		return -1;
	}

	@Override public void everyTick(Board board) {
		sequence.increment();
	}

	/**
	 * Closed on every edge.
	 */
	@Override public boolean isOpenEdge(CardinalDirection dir) { return false; }

	@Override public void every16Tick(Board board) {
		// Deals 3 damage with a null source to an agent on the tile each call; simple interactors
		// are not affected.
		board.get(getPosition(), Basket::getAgent).ifPresent(agent -> agent.receiveDamage(null, board, 3));
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		// Builds a new single-element list on each call.
		return Collections.singletonList(sequence);
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}

	@Override public boolean canBeOccupiedByAgent() {
		return true;
	}

	@Override
	public void setLogicalZLevel(int z) {
		// Height is fixed at -1; any call to set it throws.
		throw new UnsupportedOperationException();
	}

}
