/*
 * Places a TeleportIndicator visual on the board three tiles ahead of a controllable agent in the
 * direction it faces, in a single step.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.visuals.TeleportIndicator;

public class TeleportIndicatorAction implements Action {
    private final ControllableAgent player;

    public TeleportIndicatorAction(ControllableAgent player){
        this.player = player;
    }

    @Override
    public Status doStep(Board board) {
        // The agent's position and facing are only meaningful while it is on the board.
        Require.isTrue(player.isInBoard());

        // Three tiles ahead in the facing direction.
        var indicatorPosition = player.getPosition().add(player.getCurrentDirection().dir.multiply(3));

        // For example, an agent at (2,2) facing a direction with vector (1,0) gets the indicator
        // at (5,2).
        board.setVisual(new TeleportIndicator(), indicatorPosition);

        return Status.FINISHED;
    }

    @Override
    public void killCleanup(Board board) {

    }
}
