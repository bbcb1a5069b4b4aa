/*
 * Open terrain tile that draws the render instructions listed in its JSON and takes on the logical
 * height of a neighbouring tile in the same group once the board is built. Entering it does
 * nothing and it has no per-tick behaviour. Its height can still be overwritten later through
 * setLogicalZLevel.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.CustomOpenTerrain;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class CliffRamp extends CustomOpenTerrain implements Terrain {
	private final String groupId;
	/**
	 * Stays 0 until afterBoardInit finds a same-group neighbour, and stays 0 if none matches,
	 * including when groupId is null.
	 */
	private int logicalZLevel;
	private final List<InternalRenderInstruction> instructions;

	public CliffRamp(ObjectNode json) {
		super(json);
		instructions = InternalRenderInstruction.listFromJson(json);
		groupId = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
	}

	@Override
	public void everyTick(Board board) {
	}

	@Override
	public void afterBoardInit(Board board) {
		// Neighbours are checked in the enum's declared order and the first match wins, so if two
		// matching neighbours have different heights, the earlier direction decides.
		for(CardinalDirection dir : CardinalDirection.values()) {
			// Keeps the neighbour only if its group is present and equal to groupId; a missing
			// tile or a different group yields null.
			Terrain terrain = board.getTerrain(getPosition().add(dir.dir)).filter(t -> t.getGroup().filter(g -> g.equals(groupId)).isPresent()).orElse(null);
			if(terrain != null){
				this.logicalZLevel = terrain.getLogicalZLevel();
				break;
			}
		}
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	@Override
	public void enteredBy(Interactor interactor, Board board) {
		return;
	}

	@Override
	public Optional<String> getGroup() {
		return Optional.ofNullable(groupId);
	}

	@Override
	public int getLogicalZLevel() {
		return logicalZLevel;
	}

	@Override
	public void setLogicalZLevel(int z) {
		logicalZLevel = z;
	}
}
