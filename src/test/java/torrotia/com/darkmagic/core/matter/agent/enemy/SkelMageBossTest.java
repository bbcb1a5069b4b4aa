/*
 * Checks where the skeleton mage's A2 attack drops its mines. The attack facing S is set as the
 * mage's current action and 16 ticks run. The test then looks for a projectile on plain floor, on
 * a passable interactor and on a blocker.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SkelMageBossTest {

    @Test
    void minesGoWhereAnAgentCouldStandAndNotOnBlockers() {
        GameLogic logic = TestGame.load("fixes6/mage");
        Board board = logic.getBoard();
        SkelMage mage = (SkelMage) board.get(Point2.of(3, 3), Basket::getAgent).orElseThrow();
        // orElseThrow fails the test at once if createAttackAction returns no action for A2 facing
        // S.
        mage.setCurrentAction(mage.createAttackAction(ActionType.Attack.A2, CardinalDirection.S).orElseThrow());

        TestGame.ticks(16);

        assertTrue(board.get(Point2.of(3, 4), Basket::getProjectile).isPresent(), "on plain floor");
        assertTrue(board.get(Point2.of(1, 3), Basket::getProjectile).isPresent(), "on a passable interactor");
        assertTrue(board.get(Point2.of(5, 3), Basket::getProjectile).isEmpty(), "on a blocker");
    }
}
