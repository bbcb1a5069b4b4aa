/*
 * Terrain tile that, once the board is filled, picks one edge sprite from its neighbours and
 * appends it to its render instructions. The constructor reads the group names, base instructions,
 * sprite asset and logical z level from JSON, and sets the edge z level for every
 * CardinalDirection to that level. afterBoardInit builds two neighbour predicates over the board
 * and runs an ordered chain of patterns, where the first match wins. It hands the chosen EdgeTypes
 * to addEdgeInstruction, which adds a SimpleInstruction at that sheet position. afterBoardInit
 * reads neighbours, so it must run after they are on the board; entering and ticking do nothing.
 */
package torrotia.com.darkmagic.core.matter.terrain.auto;

import torrotia.com.avivutil.TriFunction;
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

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public class AutoBeach extends AbstractBlockableTerrain implements Terrain {

	/**
	 * The group that getGroup reports; in afterBoardInit, neighbours with this same group count as
	 * edge tiles.
	 */
	private final String group;
	/**
	 * A neighbour counts as the inner side only when its group equals this string exactly.
	 */
	private final String innerGroup;
	private int logicalZLevel;
	private final StaticSpriteAsset edgeAsset;
	/**
	 * Starts as the JSON instructions, and afterBoardInit appends to this same list, so the list
	 * must accept add and each call adds one more edge instruction.
	 */
	private List<InternalRenderInstruction> instructions;

	/**
	 * Every key read here must be present: json.get returns null for a missing key, and the next
	 * asText or asInt call then throws. Edge z levels are seeded from logicalZLevel only here, so
	 * a later setLogicalZLevel leaves them unchanged.
	 */
	public AutoBeach(ObjectNode json) {
		this.group = json.get("group").asText();
		this.innerGroup = json.get("innerGroup").asText();
		this.instructions = InternalRenderInstruction.listFromJson(json);
		this.edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());
		this.logicalZLevel = json.get("logicalZLevel").asInt();
		for (CardinalDirection dir : CardinalDirection.values()) {
			this.setEdgeZLevel(dir, getLogicalZLevel());
		}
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

		// Both predicates take an offset from this tile, not an absolute point.
		Function<Point2, Boolean> inner = getHasGroupFunction(board, getPosition(), innerGroup);
		Function<Point2, Boolean> edge = getHasGroupFunction(board, getPosition(), group);

		// hasTwoEdges needs the inner group at innerDir and this tile's own group at both d1 and
		// d2; hasOneEdge drops the second edge check. The && chain stops at the first false, so
		// the later lookups are skipped.
		TriFunction<CardinalDirection, CardinalDirection, Point2, Boolean> hasTwoEdges = (d1, d2, innerDir) -> inner.apply(innerDir) && edge.apply(d1.dir) && edge.apply(d2.dir);
		BiFunction<CardinalDirection, Point2, Boolean> hasOneEdge = (d1, innerDir) -> inner.apply(innerDir) && edge.apply(d1.dir);

		Consumer<EdgeTypes> edgeConsumer = (e) -> addEdgeInstruction(board, e);

		// Pick the edge tile from the neighbouring inner and edge tiles; first match wins.
		if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.S, CardinalDirection.W.dir)) {
			// Example: inner group at W and own group at N and S gives straigthE, sheet cell
			// (0,0). The two-edge tests come before the one-edge ones, so such a tile never
			// reaches those.
			edgeConsumer.accept(EdgeTypes.straigthE);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.E, CardinalDirection.N.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthS);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.S, CardinalDirection.E.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthW);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.E, CardinalDirection.S.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthN);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.W, CardinalDirection.N.dir.add(CardinalDirection.W.dir))) {
			// Outer corners need the inner group on the diagonal between the two edge directions;
			// for example, N and W edges with inner at N+W give outerCornerSE.
			edgeConsumer.accept(EdgeTypes.outerCornerSE);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.E, CardinalDirection.N.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.outerCornerSW);
		} else if (hasTwoEdges.apply(CardinalDirection.S, CardinalDirection.E, CardinalDirection.S.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.outerCornerNW);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.S, CardinalDirection.W.dir.add(CardinalDirection.S.dir))) {
			edgeConsumer.accept(EdgeTypes.outerCornerNE);
		} else if (hasTwoEdges.apply(CardinalDirection.S, CardinalDirection.E, CardinalDirection.N.dir.add(CardinalDirection.W.dir))) {
			// Inner corners use a diagonal with the opposite pair of edges; for example, S and E
			// edges with inner at N+W give innerCornerSE. A tile with all four edges and inner
			// only at N+W matches the outer test first and gets outerCornerSE.
			edgeConsumer.accept(EdgeTypes.innerCornerSE);
		} else if (hasTwoEdges.apply(CardinalDirection.S, CardinalDirection.W, CardinalDirection.N.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.innerCornerSW);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.N, CardinalDirection.S.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.innerCornerNW);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.E, CardinalDirection.S.dir.add(CardinalDirection.W.dir))) {
			edgeConsumer.accept(EdgeTypes.innerCornerNE);
		} else if (hasOneEdge.apply(CardinalDirection.N, CardinalDirection.W.dir)) {
			// One-edge fallbacks keep the straight piece set by the inner side: inner at W with an
			// edge at N or at S still gives straigthE.
			edgeConsumer.accept(EdgeTypes.straigthE);
		} else if (hasOneEdge.apply(CardinalDirection.S, CardinalDirection.W.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthE);
		} else if (hasOneEdge.apply(CardinalDirection.W, CardinalDirection.N.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthS);
		} else if (hasOneEdge.apply(CardinalDirection.E, CardinalDirection.N.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthS);
		} else if (hasOneEdge.apply(CardinalDirection.N, CardinalDirection.E.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthW);
		} else if (hasOneEdge.apply(CardinalDirection.S, CardinalDirection.E.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthW);
		} else if (hasOneEdge.apply(CardinalDirection.W, CardinalDirection.S.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthN);
		} else if (hasOneEdge.apply(CardinalDirection.E, CardinalDirection.S.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthN);
		} else {
			// Reached when no pattern matches, including a tile with no matching neighbours at
			// all, so every call adds exactly one edge instruction.
			edgeConsumer.accept(EdgeTypes.straigthN);
		}
	}

	private void addEdgeInstruction(Board board, EdgeTypes edge) {
		// The sheet cell is passed as getY then getX, drawn at MIDDLE_Z with no pixel offset; the
		// board argument is not used.
		instructions.add(new SimpleInstruction(edgeAsset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.zero(), edge.imagePosition.getY(), edge.imagePosition.getX()));
	}

	// True when the terrain at pos + dir belongs to the given group.
	private static Function<Point2, Boolean> getHasGroupFunction(Board board, Point2 pos, String group) {
		// board.getTerrain yields an Optional, so an empty cell, or a terrain whose group is
		// empty, gives false.
		return (dir) -> board.getTerrain(pos.add(dir))
				.flatMap(t -> t.getGroup())
				.filter(g -> group.equals(g))
				.isPresent();
	}

	/**
	 * Each Point2 picks a cell on edgeAsset: the first coordinate groups straight, outer-corner
	 * and inner-corner pieces (0, 1, 2), and the second gives the direction in E, S, W, N order (0
	 * to 3).
	 */
	enum EdgeTypes {
		straigthE(Point2.of(0, 0)),
		straigthS(Point2.of(0, 1)),
		straigthW(Point2.of(0, 2)),
		straigthN(Point2.of(0, 3)),
		outerCornerSE(Point2.of(1, 0)),
		outerCornerSW(Point2.of(1, 1)),
		outerCornerNW(Point2.of(1, 2)),
		outerCornerNE(Point2.of(1, 3)),
		innerCornerSE(Point2.of(2, 0)),
		innerCornerSW(Point2.of(2, 1)),
		innerCornerNW(Point2.of(2, 2)),
		innerCornerNE(Point2.of(2, 3));

		private final Point2 imagePosition;

		EdgeTypes(Point2 imagePosition) {
			this.imagePosition = imagePosition;
		}
	}


}
