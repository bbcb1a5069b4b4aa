/*
 * Checks projectiles on fixture boards: an arrow hitting a breakable and leaving an explosion, a
 * mage's mine hurting the player who steps on it, and a teleport that would pass the board's east
 * edge. Each test loads its own board through TestGame and runs ticks by hand.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.enemy.SkelMage;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProjectileTest {

    /**
     * An arrow flies east into a breakable interactor 3 cells on, hurts it and leaves a short
     * explosion there.
     */
    @Test
    void anArrowFliesIntoItsTargetAndExplodes() {
        GameLogic logic = TestGame.load("fixes6/range");
        Board board = logic.getBoard();
        Point2 target = Point2.of(6, 1);
        SimpleInteractor breakable = board.get(target, Basket::getSimpleInteractor).orElseThrow();
        // The arrow starts at (3,1) with no owner, heading E toward the breakable at (6,1).
        board.setProjectile(new SkelArrow(null, CardinalDirection.E, 5), Point2.of(3, 1));

        // The loop stops on the tick the breakable's life leaves 2, so the explosion is looked for
        // on that tick; the 60-tick limit ends the loop if the arrow misses.
        for (int i = 0; i < 60 && breakable.getLife().getLevel() == 2; i++) {
            logic.oneTick();
        }
        assertEquals(1, breakable.getLife().getLevel());
        assertInstanceOf(ExplodingProjectile.class, board.get(target, Basket::getProjectile).orElseThrow());
        // Three more ticks clear the explosion.
        TestGame.ticks(3);
        assertTrue(board.get(target, Basket::getProjectile).isEmpty());
    }

    /**
     * The mage's mines lie around it; the player steps south onto the one at (4,1).
     */
    @Test
    void aMineHurtsWhoeverStepsOnItAndIsGone() {
        GameLogic logic = TestGame.load("fixes6/mage");
        Board board = logic.getBoard();
        SkelMage mage = (SkelMage) board.get(Point2.of(3, 3), Basket::getAgent).orElseThrow();
        // The mines are laid as in SkelMageBossTest, by setting the mage's A2 attack facing S and
        // running 16 ticks.
        mage.setCurrentAction(mage.createAttackAction(ActionType.Attack.A2, CardinalDirection.S).orElseThrow());
        TestGame.ticks(16);
        assertInstanceOf(AbstractMine.class, board.get(Point2.of(4, 1), Basket::getProjectile).orElseThrow());

        TestGame.walk(Input.InputCode.DOWN, 1);

        assertEquals(Point2.of(4, 1), logic.getPlayer().getPosition());
        assertEquals(4, logic.getPlayer().getLife().getLevel());
        // Only a mine counts here, so another projectile left on (4,1) would not fail this check.
        assertFalse(board.get(Point2.of(4, 1), Basket::getProjectile).filter(p -> p instanceof AbstractMine).isPresent());
    }

    /**
     * Row 2 of fixes5/monitor is open up to the board's east edge at (5,2).
     */
    @Test
    void aTeleportAtTheBoardEdgeLandsThePlayerOnTheLastCell() {
        // From (3,2) facing E, a three-tile teleport would land on (6,2), past the edge at (5,2).
        // The player lands on (5,2) instead.
        GameLogic logic = TestGame.load("fixes5/monitor", 3, 2, CardinalDirection.E);
        BlueWizard player = (BlueWizard) logic.getPlayer();
        BlueWizard.ProgressFlag.add(player.getProgress(), BlueWizard.ProgressFlag.teleport);
        TestGame.hold(Input.InputCode.A2, 1);
        TestGame.ticks(40);
        assertEquals(Point2.of(5, 2), player.getPosition());
        // The board's agent slot on (5,2) must hold the same player object.
        assertSame(player, logic.getBoard().get(Point2.of(5, 2), Basket::getAgent).orElseThrow());
    }
}
