/*
 * Loads enemy fixtures and ticks the game to check idle and attack behaviours by their visible
 * effect. The effects are a move away from the start, turning in place, a patrol route, a return
 * home, a wasp leaving water, and damage dealt to the player. Every loop caps its ticks at 300 or
 * 600, so a brain that never acts fails its assertion instead of hanging.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Enemies whose brains are CompositeBrains built from the map JSON (brains.json), ticked through
 * GameLogic. The idle ones see only 1 cell, so the player never draws them.
 */
class CompositeBrainTest {

    private static Agent agentAt(GameLogic logic, int x, int y) {
        // Throws if no agent stands on the cell, which fails the test at setup.
        return logic.getBoard().get(Point2.of(x, y), Basket::getAgent).orElseThrow();
    }

    /**
     * Ticks until the agent has been at every given cell in that order.
     */
    private static boolean visits(GameLogic logic, Agent agent, Point2... cells) {
        // next counts the cells reached so far. A cell counts only after all cells before it, so
        // (7,5), (5,5), (7,5) needs a full trip there and back within 600 ticks.
        int next = 0;
        for (int i = 0; i < 600 && next < cells.length; i++) {
            logic.oneTick();
            if (cells[next].equals(agent.getPosition())) {
                next++;
            }
        }
        return next == cells.length;
    }

    @Test
    void idleResolverWandersAbout() {
        GameLogic logic = TestGame.load("fixes6/idle");
        Agent agent = agentAt(logic, 4, 2);
        // Ticks until the agent leaves (4,2), at most 300 times.
        for (int i = 0; i < 300 && agent.getPosition().equals(Point2.of(4, 2)); i++) {
            logic.oneTick();
        }
        assertNotEquals(Point2.of(4, 2), agent.getPosition());
    }

    @Test
    void nullIdleResolverOnlyTurns() {
        GameLogic logic = TestGame.load("fixes6/idle");
        Agent agent = agentAt(logic, 8, 5);
        List<CardinalDirection> facings = new ArrayList<>();
        // Records the facing after each of 300 ticks; more than one distinct facing, with the
        // position unchanged, shows turning only.
        for (int i = 0; i < 300; i++) {
            logic.oneTick();
            facings.add(agent.getCurrentDirection());
        }
        assertEquals(Point2.of(8, 5), agent.getPosition());
        assertTrue(facings.stream().distinct().count() > 1, "turned");
    }

    @Test
    void patrolResolverWalksItsStraightBackAndForth() {
        GameLogic logic = TestGame.load("fixes6/idle");
        Agent agent = agentAt(logic, 5, 5);
        assertTrue(visits(logic, agent, Point2.of(7, 5), Point2.of(5, 5), Point2.of(7, 5)));
    }

    @Test
    void stayPutResolverReturnsHome() {
        GameLogic logic = TestGame.load("fixes6/idle");
        Agent agent = agentAt(logic, 1, 5);
        // The agent is moved straight on the board to (3,5), two cells from its home at (1,5), and
        // must walk back.
        logic.getBoard().moveAgent(agent, Point2.of(3, 5));
        assertTrue(visits(logic, agent, Point2.of(1, 5)));
    }

    /**
     * Water lies north, west and south of the wasp; only the east cell is dry. Three runs, as a
     * random step would go east one time in four.
     */
    @Test
    void waspIdleResolverLeavesWaterForDryLand() {
        for (int run = 0; run < 3; run++) {
            GameLogic logic = TestGame.load("fixes6/idle");
            Agent wasp = agentAt(logic, 8, 2);
            // Each run ticks until the wasp moves, and it must always have moved east to (9,2).
            for (int i = 0; i < 300 && wasp.getPosition().equals(Point2.of(8, 2)); i++) {
                logic.oneTick();
            }
            assertEquals(Point2.of(9, 2), wasp.getPosition());
        }
    }

    @Test
    void dumbMeleePlanWalksUpAndStrikes() {
        assertPlayerIsHurt("melee");
    }

    @Test
    void meleeReplanWalksUpAndStrikes() {
        assertPlayerIsHurt("replan");
    }

    @Test
    void rangedPlanShoots() {
        assertPlayerIsHurt("ranged");
    }

    /**
     * Ticks until the player's life drops, at most 300 times; the map name is the failure message.
     */
    private static void assertPlayerIsHurt(String map) {
        GameLogic logic = TestGame.load("fixes6/" + map);
        long life = logic.getPlayer().getLife().getLevel();
        for (int i = 0; i < 300 && logic.getPlayer().getLife().getLevel() == life; i++) {
            logic.oneTick();
        }
        assertTrue(logic.getPlayer().getLife().getLevel() < life, map);
    }
}
