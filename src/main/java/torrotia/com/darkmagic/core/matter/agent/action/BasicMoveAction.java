/*
 * Moves an agent one grid square over several steps. The first step turns the agent, reserves the
 * destination and pushes any simple interactor found there. Every step then shifts the pixel
 * offset toward the destination. Half-way through, the reservation is released and the agent is
 * moved on the board, with its offset recomputed for the new square. On the final step the offset
 * is zeroed, any event on the destination fires for the agent, and endAction runs.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;

import java.util.function.Consumer;

public class BasicMoveAction implements MoveAction {
    private final Agent agent;
    private final Ticker move;
    private final CardinalDirection direction;
    /**
     * Set during the first step and null until then.
     */
    private Point2 destination;
    private final AnimationSequence anim;
    private final int offsetConstant;
    private int extraOffset;
    private final Consumer<Board> endAction;

    public BasicMoveAction(final Agent agent, final int dividedIntoParts, final CardinalDirection direction,
                           final CardinalDirectionAnimSet anims,
                           final Consumer<Board> endAction) {
        this.agent = agent;
        this.direction = direction;
        move = new Ticker(dividedIntoParts - 1); // move one grid square
        anim = anims.get(direction); // get animation for direction
        // With a square distance of 32 split into 5 parts, this is 6. The remainder of 2 adds a
        // pixel to each of the first two steps: 7+7+6+6+6 = 32.
        offsetConstant = GlobalConstants.SQUARE_PIXEL_DISTANCE / dividedIntoParts;
        extraOffset = GlobalConstants.SQUARE_PIXEL_DISTANCE % dividedIntoParts; // remainder pixels spread over the first steps
        this.endAction = endAction;
    }

    @Override
    public Action.Status doStep(final Board board) {
        Require.isTrue(agent.isInBoard());
        // Tick 0 is the setup step; later steps advance the walking animation instead.
        if (move.getTicks() == 0) {
            boolean success = trySetupMove(board);
            if (!success) {
                return Action.Status.ABORTED;
            }
        } else {
            anim.increment();
        }

        // half-way to next tile?: change reservation and actual position
        if (isHalfWay()) {
            // The reservation is dropped before passability is re-checked, because the square may
            // have become blocked. On failure the offset is zeroed and the action aborts without
            // moving.
            boolean success = moveAgent(agent, board);
            if (!success) {
                killCleanup(board);
                agent.setPixelOffset(PixelPoint.zero());
                return Action.Status.ABORTED;
            }
            PixelPoint currentOffset = agent.getRenderOffset();
            PixelPoint newOffset = PixelPoint.getReverseSquareOffset(currentOffset, direction);
            agent.setPixelOffset(newOffset);
        }

        // add a fraction of the way to offset
        PixelPoint currentOffset = agent.getRenderOffset();
        // extraOffset keeps decrementing below zero after the remainder is spent; that only
        // selects the plain offsetConstant.
        int nextOffset = extraOffset-- > 0 ? offsetConstant + 1 : offsetConstant;
        agent.setPixelOffset(currentOffset.add(PixelPoint.of(direction.dir.multiply(nextOffset))));

        return move.next(() -> {
            agent.setPixelOffset(PixelPoint.zero());
            board.get(destination, Basket::getEvent).ifPresent(i -> i.trigger(agent));
            endAction.accept(board);
        }) ? Action.Status.FINISHED : Action.Status.ONGOING;
    }

    private boolean trySetupMove(final Board board) {
        agent.setCurrentDirection(direction);
        destination = agent.getPosition().add(direction.dir);
        if (agent instanceof PurpleMan) {
            System.out.println("destination = " + destination);
        }
        // Because of short-circuiting, the destination is reserved only when it is passable.
        // Either failure leaves the agent standing.
        if (!board.isPassable(agent, destination, direction) || !board.reserveAgentDestination(destination)) {
            agent.setStandingAnimation();
            return false;
        }
        // As part of setup, any interactor occupying the destination is pushed onward in the same
        // direction.
        board.get(destination, Basket::getSimpleInteractor).ifPresent(i -> i.push(board, direction));
        agent.setMainRenderInstruction(anim);
        return true;
    }

    private boolean moveAgent(final Agent agent, final Board board) {
        board.clearReservedAgentDestination(destination);
        if (board.isPassable(agent, destination, direction)) {
            board.moveAgent(agent, destination);
            return true;
        }
        return false;
    }

    private boolean isHalfWay() {
        // With 5 parts the ticker max is 4, so the switch happens at tick 2.
        return move.getTicks() == move.getMaxTicks() / 2;
    }

    @Override
    public void killCleanup(final Board board) {
        // Releases any reservation, and resets the pixel offset only once stepping has begun.
        board.clearReservedAgentDestination(destination);
        if (move.getTicks() > 0) {
            agent.setPixelOffset(PixelPoint.zero());
        }
    }

    @Override
    public TurnAction toTurnAction() {
        return new TurnAction(agent, direction);
    }

}
