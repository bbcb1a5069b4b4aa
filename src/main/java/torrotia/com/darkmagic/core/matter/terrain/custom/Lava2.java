/*
 * Lava variant that instantly melts any non-flying agent that enters, and leaves other interactors
 * alone. It draws its JSON sprites plus a slower lava animation with a random start offset. It
 * reports the group "pit" and a height of -1, and it throws on any attempt to change that height.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.AbstractClosedTerrain;
import torrotia.com.darkmagic.core.matter.visuals.MeltingInteractor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequenceImpl;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class Lava2 extends AbstractClosedTerrain {
	/**
	 * Ranges from 100 to 118 in steps of 2, slower than Lava's 40 to 58.
	 */
	private final int changeEvery = (RandomUtil.get().nextInt(10) * 2) + 100;
	/**
	 * Drawn 40 pixels lower than the tile origin.
	 */
	private final AnimationSequence sequence = new AnimationSequenceImpl(StaticSpriteAsset.lava.config, CommonGraphicalZLevels.GROUND1_Z.z, changeEvery, 2, 1).withRenderOffset(PixelPoint.of(0, 40));
	private final List<InternalRenderInstruction> instructions;
	public Lava2(ObjectNode objectNode) {
		// Pre-advances by 0, 10, 20 or 30 steps so adjacent tiles are out of phase.
		int initialIncrement = RandomUtil.get().nextInt(4) * 10;
		IntStream.range(0, initialIncrement).forEach(i -> sequence.increment());
		// The animation is added to the list returned by listFromJson, so that list has to accept
		// additions.
		this.instructions = InternalRenderInstruction.listFromJson(objectNode);
		this.instructions.add(sequence);
	}
	@Override
	public void enteredBy(Interactor interactor, Board board) {
		// Non-agents and flying agents pass through unchanged.
		if(!(interactor instanceof Agent)) {
			return;
		}
		if(interactor.isFlying()) {
			return;
		}
		board.clearAgent((Agent) interactor);

		// The melting visual is placed one tile further along the y axis than this tile, not on
		// the tile itself.
		board.setVisual(new MeltingInteractor(interactor.getRenderInstructions()), getPosition().add(0, 1));
		// Life is zeroed after the agent is cleared from the board.
		interactor.getLife().setLevel(0);
	}

	@Override
	public Optional<String> getGroup() {
		return Optional.of("pit");
	}

	@Override
	public int getLogicalZLevel() {
		return -1;
	}

	@Override public void everyTick(Board board) {
		sequence.increment();
	}

	/**
	 * Unlike Lava, there is no periodic damage, since entry already kills.
	 */
	@Override public void every16Tick(Board board) {
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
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
