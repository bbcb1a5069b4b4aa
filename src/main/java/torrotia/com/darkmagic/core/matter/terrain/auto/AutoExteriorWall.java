/*
 * Wall tile that, after the board is filled, adds sprite pieces based on which side neighbours
 * share its group, and raises some of its edge z levels. Unlike the beach and cliff tiles, it may
 * add several pieces: a horizontal pair, one side piece and one corner, with isLeft choosing the W
 * or E variants. Each piece comes from EdgeTypes with its own frame, pixel offset and draw level,
 * and may name one edge that addEdgeInstruction sets one above the logical z level. The tile is
 * constructed as occupyable; entering and ticking do nothing.
 */
package torrotia.com.darkmagic.core.matter.terrain.auto;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.AbstractBlockableTerrain;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class AutoExteriorWall extends AbstractBlockableTerrain implements Terrain {

	private final String group;
	private int logicalZLevel;
	private final StaticSpriteAsset edgeAsset;
	/**
	 * When true, the W-side pieces (fullW, cornerW) are used, otherwise the E-side ones; the
	 * horizontal pair ignores it.
	 */
	private final boolean isLeft;

	/**
	 * Starts as the JSON instructions, and afterBoardInit appends to this same list, so each call
	 * adds its pieces again.
	 */
	private List<InternalRenderInstruction> instructions;

	public AutoExteriorWall(ObjectNode json) {
		this.group = json.get("group").asText();
		this.instructions = InternalRenderInstruction.listFromJson(json);
		this.edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());
		this.logicalZLevel = json.get("logicalZLevel").asInt();
		this.isLeft = json.get("isLeft").asBoolean();
		// Nothing in this class changes the occupyable flag after this point.
		this.setOccupyAble(true);
		// Every edge starts at the tile's own level; addEdgeInstruction later raises selected
		// edges by one.
		for (CardinalDirection dir : CardinalDirection.values()) {
			this.setEdgeZLevel(dir, getLogicalZLevel());
		}
	}

	private Set<String> getInnerIds(JsonNode json) {
		return json.isTextual() ? Collections.singleton(json.asText()) : StreamSupport.stream(json.spliterator(), false).map(JsonNode::asText).collect(Collectors.toSet());
	}

	@Override
	public void enteredBy(Interactor interactor, Board board) {
	}

	@Override
	public Optional<String> getGroup() {
		return Optional.of(group);
	}

	@Override
	public int getLogicalZLevel() {
		return logicalZLevel;
	}

	@Override
	public void setLogicalZLevel(int z) {
		this.logicalZLevel = z;
	}

	@Override
	public void everyTick(Board board) {
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	@Override
	public void afterBoardInit(Board board) {

		// Only this tile's own group counts as wall; offsets are relative to this tile, and empty
		// or off-board cells give false.
		Function<Point2, Boolean> isWall = getHasGroupFunction(board, getPosition(), Collections.singleton(group));

		Consumer<EdgeTypes> edgeConsumer = this::addEdgeInstruction;

		// Example: a wall neighbour at E, at W or at both adds both horizontal pieces. Each piece
		// raises the N edge to logicalZLevel + 1, so the second raise sets the same value again.
		if (isWall.apply(CardinalDirection.E.dir) || isWall.apply(CardinalDirection.W.dir)) {
			edgeConsumer.accept(EdgeTypes.fullHorizontal1);
			edgeConsumer.accept(EdgeTypes.fullHorizontal2);
		}
		// Either branch fires exactly when the south neighbour is a wall, and both add the same
		// side piece, which raises the W or the E edge.
		if (isWall.apply(CardinalDirection.N.dir) && isWall.apply(CardinalDirection.S.dir)) {
			edgeConsumer.accept(isLeft ? EdgeTypes.fullW : EdgeTypes.fullE);
		} else if (isWall.apply(CardinalDirection.S.dir)){
			edgeConsumer.accept(isLeft ? EdgeTypes.fullW : EdgeTypes.fullE);
		}
		// Corner piece on wall ends and on crossings.
		if ((isWall.apply(CardinalDirection.E.dir) && !isWall.apply(CardinalDirection.W.dir) ||
				isWall.apply(CardinalDirection.W.dir) && !isWall.apply(CardinalDirection.E.dir) ||
				isWall.apply(CardinalDirection.S.dir) && !isWall.apply(CardinalDirection.N.dir) ||
				isWall.apply(CardinalDirection.N.dir) && !isWall.apply(CardinalDirection.S.dir) ||
				isWall.apply(CardinalDirection.N.dir) && isWall.apply(CardinalDirection.S.dir) && isWall.apply(CardinalDirection.E.dir) && isWall.apply(CardinalDirection.W.dir))){
			// Example: a wall only at E, or only at N, adds the corner; walls only at E and W, or
			// only at N and S, do not; walls on all four sides do. A tile with no wall neighbours
			// gets no piece at all.
			edgeConsumer.accept(isLeft ? EdgeTypes.cornerW : EdgeTypes.cornerE);
		}
	}

	private void addEdgeInstruction(EdgeTypes edge) {
		// The raise uses logicalZLevel at call time, so level 2 sets the named edge to 3, and a
		// later setLogicalZLevel does not move it.
		instructions.add(new SimpleInstruction(edgeAsset.config, edge.graphicalZLevel, edge.offset, edge.index));
		if (edge.blockedEdge != null) {
			this.setEdgeZLevel(edge.blockedEdge, this.logicalZLevel + 1);
		}
	}

	// True when the terrain at pos + dir belongs to one of the given groups.
	private static Function<Point2, Boolean> getHasGroupFunction(Board board, Point2 pos, Set<String> groups) {
		return (dir) -> board.getTerrain(pos.add(dir))
				.flatMap(t -> t.getGroup())
				.filter(g -> groups.contains(g))
				.isPresent();
	}

	/**
	 * fullE and fullW share frame 2, and cornerE and cornerW share frame 3. Each pair differs only
	 * by an x offset of 0 versus -48, and every piece is shifted -30 in y. The corners leave edge
	 * levels unchanged.
	 */
	enum EdgeTypes {
		//@formatter:off
		fullE(2, PixelPoint.of(0,-30), CommonGraphicalZLevels.PROJECTILE_Z.z, CardinalDirection.E),
		fullW(2, PixelPoint.of(-48,-30), CommonGraphicalZLevels.PROJECTILE_Z.z, CardinalDirection.W),
		fullHorizontal1(0, PixelPoint.of(0,-30), CommonGraphicalZLevels.MIDDLE_Z.z, CardinalDirection.N),
		fullHorizontal2(1, PixelPoint.of(0,-30), CommonGraphicalZLevels.PROJECTILE_Z.z, CardinalDirection.N),
		cornerE(3, PixelPoint.of(0,-30), CommonGraphicalZLevels.PROJECTILE_Z.z, null),
		cornerW(3, PixelPoint.of(-48,-30), CommonGraphicalZLevels.PROJECTILE_Z.z, null);
		private final int index;
		private final PixelPoint offset;
		private final int graphicalZLevel;
		private final CardinalDirection blockedEdge;

		EdgeTypes(int index, PixelPoint offset, int graphicalZLevel, CardinalDirection blockedEdge) {
			this.index = index;
			this.offset = offset;
			this.graphicalZLevel = graphicalZLevel;
			this.blockedEdge = blockedEdge;
		}
		//@formatter:on
	}


}
