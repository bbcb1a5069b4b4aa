/*
 * Builds a destructible bush that draws one fixed sprite from the woodland sheet, blocks agents,
 * cannot be pushed, and does nothing when interacted with. It has a life of 1. Once damage leaves
 * that life below zero, the bush removes itself from its square, records that it was destroyed and
 * reports DEATH.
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
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class Bush extends AbstractIdPointable implements SimpleInteractor {

	/**
	 * A single fixed instruction, frame 0 of the woodland sheet at zero offset, shared by every
	 * call to getRenderInstructions.
	 */
	private final List<InternalRenderInstruction> instructions = Collections.singletonList(
			new SimpleInstruction(StaticSpriteAsset.woodland.config, 0, PixelPoint.of(0, 0), 1));

	public Bush(ObjectNode rootNode, EventFactory eventFactory, String id) {
		super(rootNode, id);
	}

	/**
	 * Starts at 1, and there is no JSON override.
	 */
	private final Quantity life = new Quantity(1);

	@Override
	public void everyTick(Board board) {

	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.of(0, 0);
	}

	@Override
	public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
		// Damage is always taken off first. There is no early return for life that is already
		// below zero.
		life.decrease(damage);
		if (life.isBelowZero()) {
			// Death removes the simple interactor from the bush's square and then records the
			// destruction.
			board.clear(getPosition(), Basket::clearSimpleInteractor);
			persistDestroyed();
			return Interactor.DamageResult.DEATH;
		} else {
			return Interactor.DamageResult.SURVIVE;
		}
	}

	@Override
	public boolean isOccupyAbleByAgent() {
		// Returns false, so the bush blocks agents until it is destroyed.
		return false;
	}

	@Override
	public boolean isPushable(Board board, CardinalDirection direction) {
		return false;
	}

	@Override
	public void push(Board board, CardinalDirection direction) {

	}

	@Override
	public boolean shouldPersistPositionInfo() {
		return false;
	}

	@Override
	public Quantity getLife() {
		return life;
	}

	@Override
	public boolean interact(Board board, Agent agent) {
		return false;
	}

	@Override
	public boolean isFlying() {
		return false;
	}

}
