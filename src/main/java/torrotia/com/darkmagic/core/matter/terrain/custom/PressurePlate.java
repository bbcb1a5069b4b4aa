/*
 * Pressure plate terrain that reports to a Monitor whether something non-flying rests on its tile.
 * initState caches the tile's basket, and register supplies the monitor and this plate's id. Every
 * 16th tick, checkState reads the basket, switches the plate sprite between indices 12 and 13, and
 * reports the result. Both initState and register must run before the first every16Tick, because
 * checkState uses the basket and the monitor without null checks.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.monitor.Monitor;
import torrotia.com.darkmagic.core.event.monitor.Monitorable;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class PressurePlate extends AbstractPointable implements Terrain, Monitorable {
	/**
	 * Set only by register and passed back with each state report.
	 */
	private int id;
	private final String group;
	private Monitor monitor;
	private Basket myBasket;
	private final PixelPoint renderOffset = PixelPoint.of(0,0);
	private final List<InternalRenderInstruction> instruction;
	public PressurePlate(ObjectNode json) {
		group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
		StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
		// The first sprite stays at index 0; only the second is toggled between 12 and 13 by
		// checkState.
		instruction = List.of(new SimpleInstruction(asset.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.of(0, 12), 0),
				new SimpleInstruction(asset.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.of(0, 12), 12));
	}

	/**
	 * Reads the tile through getPosition; the position argument is not used.
	 */
	@Override
	public void initState(Board board, Point2 position) {
		// Caches the basket at this tile. It assumes the board data there exists (orElseThrow).
		myBasket = board.getBoardData().get(getPosition()).orElseThrow();
	}
	@Override
	public void enteredBy(Interactor interactor, Board board) {

	}

	@Override public void everyTick(Board board) {

	}

	@Override public void every16Tick(Board board) {
		checkState();
	}

	@Override
	public void register(int id, Monitor m) {
		this.monitor = m;
		this.id = id;
	}

	private void checkState() {
		boolean isPressed = getState();
		// Index 13 shows the pressed plate and 12 the released one.
		if(isPressed) {
			((SimpleInstruction)instruction.get(1)).setIndex(13);
		} else {
			((SimpleInstruction)instruction.get(1)).setIndex(12);
		}
		// Reports on every check, not only when the state changes.
		monitor.reportState(id, isPressed);
	}

	@Override public boolean getState() {
		return getState(myBasket);
	}

	/**
	 * Checks the agent first and looks at the simple interactor only when there is no agent; for
	 * example, a flying agent over a rock reads as not pressed, because the agent is present and
	 * then filtered out.
	 */
	private static boolean getState(Basket basket) {
		return basket.getAgent()
			.map(i -> (Interactor)i)
			.or(basket::getSimpleInteractor)
			.filter(i -> !i.isFlying())
			.isPresent();
	}

	@Override public List<InternalRenderInstruction> getRenderInstructions() {
		return instruction;
	}

	@Override public PixelPoint getRenderOffset() {
		return renderOffset;
	}

	@Override
	public boolean canBeOccupiedByAgent() {
		return true;
	}
	@Override
	public Optional<String> getGroup() {
		return Optional.ofNullable(group);
	}

	@Override
	public int getLogicalZLevel() {
		return 0;
	}

	@Override
	public void setLogicalZLevel(int z) {

	}

	@Override public boolean isOpenEdge(CardinalDirection direction) {
		return true;
	}

	@Override public void setEdgeZLevel(CardinalDirection direction, int level) { }

	@Override public int getEdgeZLevel(CardinalDirection direction) { return 0; }
}
