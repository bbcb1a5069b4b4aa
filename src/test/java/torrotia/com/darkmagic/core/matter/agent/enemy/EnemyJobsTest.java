package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.darkmagic.WorldGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.matter.agent.Agent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * Each enemy of maps/world/enemies sits alone in a stretch of one long corridor, 25 tiles from the
 * next, so only the one near the player ticks: archer at x 10, clubman 35, swordsman 60, mage 85,
 * wasp 110, spider 135, beetle 160, and the golem at 185 with a clubman at 187.
 */
class EnemyJobsTest {

    private static WorldGame facing(int enemyX) {
        // A fixed seed, as the enemies' idle and planned moves are random.
        RandomUtil.get().setSeed(enemyX);
        return new WorldGame("enemies", enemyX - 4, 1);
    }

    @ParameterizedTest
    @ValueSource(ints = {10, 35, 60, 85, 110, 135, 160})
    void seesThePlayerAndAttacks(int enemyX) {
        WorldGame game = facing(enemyX).ticks(400);
        assertTrue(game.player.getLife().getLevel() < 6);
    }

    @ParameterizedTest
    @ValueSource(ints = {10, 35, 60, 85, 110, 135, 160, 185})
    void fallsToTheOrb(int enemyX) {
        WorldGame game = facing(enemyX);
        Agent enemy = game.at(enemyX, 1, Basket::getAgent).orElseThrow();
        enemy.getLife().setLevel(1);
        // More orbs for the archer, whose arrow meets the first, and the swordsman, whose shield
        // reflects what comes while it blocks.
        game.press(A1, 14).press(A1, 40).press(A1, 40);
        assertNull(enemy.getPosition());
        assertTrue(game.logic.getBoard().getRooster().getTeam(enemy.getTeam()).noneMatch(a -> a == enemy));
    }

    @Test
    void golemFightsForThePlayer() {
        WorldGame game = new WorldGame("enemies", 177, 1);
        Agent clubman = game.at(187, 1, Basket::getAgent).orElseThrow();
        game.ticks(400);
        assertEquals(6, game.player.getLife().getLevel());
        assertTrue(clubman.getLife().getLevel() < 2);
    }

    @Test
    void sittingBossStandsUpWhenWokenAndFiresItsDeathEvent() {
        WorldGame game = new WorldGame("boss", 1, 1);
        assertInstanceOf(SkelMage.Sitting.class, game.at(4, 1, Basket::getSimpleInteractor).orElseThrow());
        assertTrue(game.logic.getOverlay3().isEmpty());
        game.hold(RIGHT, 8).ticks(22);
        SkelMage mage = (SkelMage) game.at(4, 1, Basket::getAgent).orElseThrow();
        assertTrue(game.at(4, 1, Basket::getSimpleInteractor).isEmpty());
        assertFalse(game.logic.getOverlay3().isEmpty());
        game.player.getLife().setLevel(3);
        mage.getLife().setLevel(1);
        game.press(A1, 30);
        assertNull(mage.getPosition());
        assertEquals(4, game.player.getLife().getLevel());
    }
}
