/*
 * Shared projectile rules: how two projectiles meeting are resolved, and what stops a projectile
 * on its cell. getBlockers checks in a fixed order, stopping at the first stage that finds
 * anything. The order is the terrain's entry edge, an agent just behind facing back, then
 * interactors and agents on the cell, then the terrain's exit edge.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.DamageAble;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public interface Projectile extends Matter {

    int STANDARD_RANGE = 4;


    int getLogicalZLevel();

    CardinalDirection getDirection();

    void endLife(Board board);

    int getRank();

    static void merge(Board board, Projectile p1, Projectile p2) {

        final Projectile winner;
        final Projectile loser;
        // Higher rank wins and ties go to p1; with ranks 0 and 1 the rank-1 projectile wins
        // whichever argument it is.
        if(p1.getRank() >= p2.getRank()) {
            winner = p1;
            loser = p2;
        } else {
            winner = p2;
            loser = p1;
        }
        // The loser is cleared from its own cell before the winner ends; Require.notNull rejects a
        // null result from board.clear.
        Require.notNull(board.clear(loser.getPosition(), Basket::clearProjectile));
        winner.endLife(board);
    }




    static List<DamageAble> getBlockers(Board board, Projectile projectile) {
        Terrain terrain = board.getTerrain(projectile.getPosition()).orElse(null);
        if(terrain == null)
            return Collections.emptyList();

        Optional<DamageAble> entry = getEntryTerrainBlocker(terrain, projectile);
        if(entry.isPresent())
            return Collections.singletonList(entry.get());

        List<DamageAble> blockers = new ArrayList<>();
        specialAgentImpactLogic(board, projectile.getPosition(), projectile.getDirection()).ifPresent(blockers::add);

        if(blockers.isEmpty()) {
            // Both lines may add, so an impassable interactor and an agent on the same cell are
            // both returned.
            board.get(projectile.getPosition(), Basket::getSimpleInteractor).filter(p -> !p.isFlyByAble()).ifPresent(blockers::add);
            board.get(projectile.getPosition(), Basket::getAgent).ifPresent(blockers::add);
        }

        if(blockers.isEmpty()) {
            getExitTerrainBlocker(terrain, projectile).ifPresent(blockers::add);
        }

        return blockers;
    }


    static Optional<DamageAble> getEntryTerrainBlocker(Terrain t, Projectile p) {
        int entryEdgeZ = t.getEdgeZLevel(p.getDirection().getReverse());
        // Blocked when the edge entered through (opposite the direction) stands higher than the
        // projectile: edge 2 against level 1 blocks, edge 1 against level 1 passes.
        if(entryEdgeZ > p.getLogicalZLevel())
            return Optional.of(new TerrainProjectileBlocker());
        return Optional.empty();
    }

    static Optional<DamageAble> getExitTerrainBlocker(Terrain t, Projectile p) {
        int terrainZ = t.getLogicalZLevel();
        int pZ = p.getLogicalZLevel();
        int exitEdgeZ = t.getEdgeZLevel(p.getDirection());
        // Passing needs terrain no higher than the projectile and an exit edge no higher or a
        // loophole; terrain 0, projectile 0, exit edge 1, no loophole gives a blocker.
        if(terrainZ <= pZ && (exitEdgeZ <= pZ || t.isLoophole(p.getDirection())))
            return Optional.empty();
        return Optional.of(new TerrainProjectileBlocker());
    }


    static Optional<Agent> specialAgentImpactLogic(Board board, Point2 tentativeTargetPos, CardinalDirection dir) {
        // Looks one step back along dir and keeps an agent there only if it faces opposite to dir.
        Point2 prev = tentativeTargetPos.subtract(dir.dir);
        return board.get(prev, Basket::getAgent).filter(a -> a.getCurrentDirection().equals(dir.getReverse()));
    }

}
