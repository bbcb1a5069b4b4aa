/*
 * Builds an invisible square marker that agents can walk onto and that cannot be pushed, damaged
 * or interacted with. On every tick it fires whatever event sits in its own square. It draws
 * nothing, has no life and does not store its position.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class InfiniteEventTrigger extends AbstractIdPointable implements SimpleInteractor {

	public InfiniteEventTrigger(ObjectNode rootNode, EventFactory eventFactory, String id) {
		super(rootNode, id);
	}

	@Override
	public boolean isPushable(Board board, CardinalDirection direction) {
		return false;
	}

	@Override
	public void push(Board board, CardinalDirection direction) {

	}

	@Override
	public void everyTick(Board board) {
		// Fires the event in its own square on every tick, with no agent passed (null). If the
		// square has no event, orElseThrow throws NoSuchElementException, so the map must put an
		// event on this square.
		board
				.get(getPosition(), Basket::getEvent)
				.orElseThrow()
				.trigger(null);
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return Collections.emptyList();
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}

	@Override
	public boolean isOccupyAbleByAgent() {
		// Returns true, so agents can stand on the marker's square.
		return true;
	}

	@Override
	public boolean interact(Board board, Agent agent) {
		return false;
	}

	@Override
	public boolean isFlying() {
		return false;
	}

	@Override
	public Quantity getLife() {
		return Quantity.none;
	}

	@Override
	public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
		// Never takes damage, so it cannot be removed by combat.
		return Interactor.DamageResult.SURVIVE;
	}

	@Override
	public boolean shouldPersistPositionInfo() {
		return false;
	}

}
