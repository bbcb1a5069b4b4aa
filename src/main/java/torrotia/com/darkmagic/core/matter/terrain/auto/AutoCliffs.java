/*
 * Terrain tile that, after the board is filled, picks one edge frame from its neighbours, appends
 * it to its render instructions and sets its occupyability from that frame. Its inner side may be
 * any of several groups, read from JSON as a string or an array, while edge neighbours must share
 * its own group. afterBoardInit tests an ordered chain of neighbour patterns, where the first
 * match wins, and passes the chosen EdgeTypes to addEdgeInstruction. Because it reads neighbours,
 * the board must already be populated. Construction sets every edge z level to the logical z
 * level; entering and ticking do nothing.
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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class AutoCliffs extends AbstractBlockableTerrain implements Terrain {

	private final String groupId;
	/**
	 * A neighbour from any of these groups counts as the inner side; as a set, duplicate names in
	 * the JSON array collapse into one.
	 */
	private final Set<String> innerGroupId;
	private int logicalZLevel;
	private final StaticSpriteAsset edgeAsset;
	/**
	 * Starts as the JSON instructions, and afterBoardInit appends to this same list, so the list
	 * must accept add and each call adds one more frame.
	 */
	private final List<InternalRenderInstruction> instructions;

	/**
	 * Each key must be present, since json.get returns null for a missing one. Edge z levels are
	 * taken from logicalZLevel only here, and no occupyable flag is set until afterBoardInit.
	 */
	public AutoCliffs(ObjectNode json) {
		this.groupId = json.get("group").asText();
		this.innerGroupId = getInnerIds(json.get("innerGroup"));
		this.instructions = InternalRenderInstruction.listFromJson(json);
		this.edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());
		this.logicalZLevel = json.get("logicalZLevel").asInt();
		for (CardinalDirection dir : CardinalDirection.values()) {
			this.setEdgeZLevel(dir, getLogicalZLevel());
		}
	}

	// Accepts either a single group name or an array of group names.
	private Set<String> getInnerIds(JsonNode json) {
		// A non-text node has its elements iterated. An empty array therefore gives an empty set,
		// no inner test in afterBoardInit can pass, and the straigthN fallback is used.
		return json.isTextual() ? Collections.singleton(json.asText()) : StreamSupport.stream(json.spliterator(), false).map(JsonNode::asText).collect(Collectors.toSet());
	}

	@Override
	public void enteredBy(Interactor interactor, Board board) {
	}

	@Override
	public Optional<String> getGroup() {
		return Optional.of(groupId);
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

		Function<Point2, Boolean> inner = getHasGroupFunction(board, getPosition(), innerGroupId);
		// The tile's own group is wrapped as a one-element set so that the same set-based lookup
		// serves both predicates.
		Function<Point2, Boolean> edge = getHasGroupFunction(board, getPosition(), Collections.singleton(groupId));

		TriFunction<CardinalDirection, CardinalDirection, Point2, Boolean> hasTwoEdges = (d1, d2, innerDir) -> inner.apply(innerDir) && edge.apply(d1.dir) && edge.apply(d2.dir);
		BiFunction<CardinalDirection, Point2, Boolean> hasOneEdge = (d1, innerDir) -> inner.apply(innerDir) && edge.apply(d1.dir);

		// A plain method reference works here because this addEdgeInstruction takes only the edge
		// type.
		Consumer<EdgeTypes> edgeConsumer = this::addEdgeInstruction;

		// Pick the edge tile from the neighbouring inner and edge tiles; first match wins.
		if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.S, CardinalDirection.W.dir)) {
			// Example: a neighbour from any inner group at W, plus own-group tiles at N and S,
			// selects straigthE, index 0, which is occupyable.
			edgeConsumer.accept(EdgeTypes.straigthE);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.E, CardinalDirection.N.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthS);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.S, CardinalDirection.E.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthW);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.E, CardinalDirection.S.dir)) {
			edgeConsumer.accept(EdgeTypes.straigthN);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.W, CardinalDirection.N.dir.add(CardinalDirection.W.dir))) {
			// Outer corners need the inner group on the diagonal between the two edges; for
			// example, N and W edges with inner at N+W give outerCornerSE, index 4, which is not
			// occupyable.
			edgeConsumer.accept(EdgeTypes.outerCornerSE);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.E, CardinalDirection.N.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.outerCornerSW);
		} else if (hasTwoEdges.apply(CardinalDirection.S, CardinalDirection.E, CardinalDirection.S.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.outerCornerNW);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.S, CardinalDirection.W.dir.add(CardinalDirection.S.dir))) {
			edgeConsumer.accept(EdgeTypes.outerCornerNE);
		} else if (hasTwoEdges.apply(CardinalDirection.S, CardinalDirection.E, CardinalDirection.N.dir.add(CardinalDirection.W.dir))) {
			// Inner corners pair a diagonal with the opposite edges; for example, S and E edges
			// with inner at N+W give innerCornerSE, index 8. These are tested after the outer
			// corners, so a tile matching both patterns gets the outer one.
			edgeConsumer.accept(EdgeTypes.innerCornerSE);
		} else if (hasTwoEdges.apply(CardinalDirection.S, CardinalDirection.W, CardinalDirection.N.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.innerCornerSW);
		} else if (hasTwoEdges.apply(CardinalDirection.W, CardinalDirection.N, CardinalDirection.S.dir.add(CardinalDirection.E.dir))) {
			edgeConsumer.accept(EdgeTypes.innerCornerNW);
		} else if (hasTwoEdges.apply(CardinalDirection.N, CardinalDirection.E, CardinalDirection.S.dir.add(CardinalDirection.W.dir))) {
			edgeConsumer.accept(EdgeTypes.innerCornerNE);
		} else if (hasOneEdge.apply(CardinalDirection.N, CardinalDirection.W.dir)) {
			// One-edge fallbacks follow the inner side: inner at N with an own-group tile at W or
			// E gives straigthS, which makes the tile not occupyable.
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
			// No pattern matched, for example when no neighbour is in any inner group, so
			// straigthN, index 3, is used and the tile stays occupyable.
			edgeConsumer.accept(EdgeTypes.straigthN);
		}
	}

	private void addEdgeInstruction(EdgeTypes edge) {
		// The flag is overwritten, not combined. Since afterBoardInit adds exactly one frame, the
		// tile ends with the flag of that chosen frame.
		instructions.add(new SimpleInstruction(edgeAsset.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.zero(), edge.index));
		this.setOccupyAble(edge.occupyAble);
	}

	// True when the terrain at pos + dir belongs to one of the given groups.
	private static Function<Point2, Boolean> getHasGroupFunction(Board board, Point2 pos, Set<String> groups) {
		// board.getTerrain yields an Optional, so an empty cell, or a terrain whose group is
		// empty, gives false.
		return (dir) -> board.getTerrain(pos.add(dir))
				.flatMap(t -> t.getGroup())
				.filter(g -> groups.contains(g))
				.isPresent();
	}

	/**
	 * index selects a frame of edgeAsset: 0 to 3 are straight pieces, 4 to 7 outer corners and 8
	 * to 11 inner corners, each group in E, S, W, N order. occupyAble is false only for straigthS,
	 * outerCornerSE and outerCornerSW.
	 */
	enum EdgeTypes {
		//@formatter:off
		straigthE(0, true),
		straigthS(1, false),
		straigthW(2, true),
		straigthN(3, true),
		outerCornerSE(4, false),
		outerCornerSW(5, false),
		outerCornerNW(6, true),
		outerCornerNE(7, true),
		innerCornerSE(8, true),
		innerCornerSW(9, true),
		innerCornerNW(10, true),
		innerCornerNE(11, true);
		private final int index;
		private final boolean occupyAble;
		EdgeTypes(int index, boolean occupyAble) {
			this.index = index;
			this.occupyAble = occupyAble;
		}
		//@formatter:on
	}


}
