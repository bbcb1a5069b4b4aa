/*
 * Walkable decorative terrain that shows its JSON sprites plus an animated fire, advancing the
 * fire one step per board tick. It has no entry effect and is open on every edge. It reports a
 * fixed logical and edge height of zero, and both height setters are ignored. The fire animation
 * is the same object held in the instruction list, so incrementing it changes what is drawn.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class Fireplace extends AbstractPointable implements Terrain {
	private final List<InternalRenderInstruction> instructions;
	/**
	 * Drawn at the middle layer and shifted 24 pixels up by the render offset.
	 */
	private final AnimationSequence fire = new SequentialAnimationSequence(StaticSpriteAsset.woodhouse_interior.config, CommonGraphicalZLevels.MIDDLE_Z.z, 24, 12, 13).withRenderOffset(PixelPoint.of(0, -24));
	private final String group;
	public Fireplace(ObjectNode json) {
		group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
		instructions = InternalRenderInstruction.listFromJson(json);
		// Adds to the list returned by listFromJson, so that list has to accept additions.
		instructions.add(fire);
	}

	@Override
	public boolean canBeOccupiedByAgent() {
		return true;
	}

	@Override
	public void enteredBy(Interactor interactor, Board board) {
	}

	@Override
	public Optional<String> getGroup() {
		return Optional.ofNullable(group);
	}

	@Override
	public int getLogicalZLevel() {
		// Height is always 0; the matching setter below ignores its argument.
		return 0;
	}

	@Override
	public void setLogicalZLevel(int z) {
	}

	/**
	 * Open on every side; the edge setter below is a no-op and every edge height reads 0.
	 */
	@Override
	public boolean isOpenEdge(CardinalDirection direction) {
		return true;
	}

	@Override public void setEdgeZLevel(CardinalDirection direction, int level) { }

	@Override public int getEdgeZLevel(CardinalDirection direction) { return 0; }

	@Override
	public void everyTick(Board board) {
		// One animation step per tick, on the same object stored in instructions.
		fire.increment();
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
