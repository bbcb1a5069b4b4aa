/*
 * Stands in for the player with an agent that does nothing: every setter ignores its argument and
 * every getter returns a fixed value. Move requests yield a NullAction, while attack and Ymse
 * requests yield empty Optionals. Positions read as Point2.zero(), life as Quantity.none, and the
 * render list is empty. It holds no state, so calls may come in any order and the results never
 * change.
 */
package torrotia.com.darkmagic.core.matter.agent.player;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Keeps no fields, so both constructors ignore their arguments, and the JSON one only matches the
 * constructor shape that other agents take.
 */
public class NullPlayer implements ControllableAgent {

	public NullPlayer() {

	}

	public NullPlayer(ObjectNode rootNode, EventFactory eventFactory, String id) {

	}

	@Override
	public Action getCurrentAction() {
		// Returns null rather than a NullAction, so callers that read the current action must cope
		// with null.
		return null;
	}

	@Override
	public void setCurrentAction(Action action) {
	}

	@Override
	public MoveAction createMoveAction(CardinalDirection dir) {
		// NullAction is usable as a MoveAction, so move requests get an action that is built
		// around this agent rather than null.
		return new NullAction(this);
	}

	@Override
	public Optional<Action> createAttackAction(ActionType.Attack attack, CardinalDirection direction) {
		return Optional.empty();
	}

	@Override
	public Optional<Action> createYmseAction(ActionType.Ymse code) {
		return Optional.empty();
	}

	@Override
	public Point2 getLastKnownPosition() {
		return Point2.zero();
	}

	@Override
	public Point2 getInitialPosition() {
		return Point2.zero();
	}

	@Override
	public void setLimboPosition(Point2 limboPosition) {

	}

	@Override
	public Point2 getLimboPosition() {
		return Point2.zero();
	}

	@Override
	public void setBrain(Brain brain) {

	}

	@Override
	public ObjectNode toJson() {
		// Returns null, so there is nothing to serialise for this agent.
		return null;
	}

	@Override
	public boolean canMoveTo(Board board, Point2 point, CardinalDirection direction) {
		return false;
	}

	@Override
	public void setMainRenderInstruction(InternalRenderInstruction renderInstructions) {

	}

	@Override
	public void setCurrentDirection(CardinalDirection cardinalDirection) {

	}

	@Override
	public CardinalDirection getCurrentDirection() {
		// Always reports facing east, whatever direction was set before.
		return CardinalDirection.E;
	}

	@Override
	public void setPixelOffset(PixelPoint pixelOffset) {
	}

	@Override
	public boolean underPlayerControl() {
		// Reports true even though it ignores every command, so code that looks for the controlled
		// agent still finds this one.
		return true;
	}

	@Override
	public boolean isFlying() {
		return false;
	}

	@Override
	public void setStandingAnimation() {

	}

	@Override
	public void setIsPinned(boolean isPinned) {

	}

	@Override
	public boolean appearsToBePinned() {
		return false;
	}

	@Override
	public boolean interact(Board board, Agent agent) {
		return false;
	}

	@Override
	public String getId() {
		// Uses the same fixed id "player" that PurpleMan's no-argument constructor uses.
		return "player";
	}

	@Override
	public Quantity getLife() {
		return Quantity.none;
	}

	@Override
	public void everyTick(Board board) {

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
	public boolean shouldPersistPositionInfo() {
		return false;
	}

	@Override
	public Point2 getPosition() {
		return Point2.zero();
	}

	@Override
	public void setPosition(Point2 point) {
	}

	@Override
	public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
		// Never loses life and never dies, whatever the damage.
		return Interactor.DamageResult.SURVIVE;
	}
}
