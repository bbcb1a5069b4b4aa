/*
 * Checks that AttackOnSightResolver keeps chasing a target it has already seen after that target
 * moves past vision range but stays within pursuit range. The memory lives in the resolver
 * instance. The object that saw the player at 2 cells follows it at 4, while a newly built one
 * with the same settings returns nothing at that distance.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.DumbMeleePlanResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AttackOnSightResolverTest {

    /**
     * Vision 3, pursuit up to 6: a target first seen 2 cells away is still followed 4 cells away,
     * but one never seen is not taken up at 4 cells.
     */
    @Test
    void followsASeenTargetBeyondVisionUpToTargetMaxRange() {
        GameLogic logic = TestGame.load("fixes6/corridor");
        Board board = logic.getBoard();
        ControllableAgent clubman = (ControllableAgent) board.get(Point2.of(6, 1), Basket::getAgent).orElseThrow();
        var resolver = new AttackOnSightResolver(new DumbMeleePlanResolver(ActionType.Attack.A1), 6, 3);

        assertTrue(resolver.resolve(board, clubman, Action.Status.FINISHED).isPresent(), "seen at 2");
        // Resolving after an ABORTED status is expected to give a WaitAction rather than a new
        // plan.
        assertInstanceOf(WaitAction.class, resolver.resolve(board, clubman, Action.Status.ABORTED).orElseThrow());
        // The clubman stays at (6,1), so the player at (2,1) is 6 - 2 = 4 cells off: beyond vision
        // 3, within pursuit 6.
        board.moveAgent(logic.getPlayer(), Point2.of(2, 1));
        assertTrue(resolver.resolve(board, clubman, Action.Status.FINISHED).isPresent(), "followed at 4");

        var unseen = new AttackOnSightResolver(new DumbMeleePlanResolver(ActionType.Attack.A1), 6, 3);
        assertTrue(unseen.resolve(board, clubman, Action.Status.FINISHED).isEmpty(), "not seen at 4");
    }
}
