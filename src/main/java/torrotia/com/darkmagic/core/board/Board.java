/*
 * Wraps a Grid of baskets with typed placement and removal, agent bookkeeping and movement checks.
 * Each set method succeeds only where the grid already holds a basket at that point, and returns
 * false otherwise. setAgent and clearAgent also keep the Rooster of registered agents in step,
 * while moveAgent changes only the agent's position. A set of reserved destination points lets
 * callers claim a tile, with reserve returning false for a point already held. afterBoardInit must
 * run once the grid is filled, so that basket contents are linked to this board and agents are
 * registered.
 */
package torrotia.com.darkmagic.core.board;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.geometry.Pointable;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.pickups.Pickup;
import torrotia.com.darkmagic.core.matter.projectile.Projectile;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.core.matter.visuals.Visual;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

public class Board {

    private final Grid data;
    private final Rooster rooster = new Rooster();
    private final Set<Point2> reservedAgentDestination = new HashSet<>();
    /**
     * Null for boards built with the one-argument constructor; getPath exposes it as an Optional.
     */
    private final String path;

    public Board(Grid data, String path) {
        this.data = data;
        this.path = path;
    }

    public Board(Grid data) {
        this.data = data;
        this.path = null;
    }



    /**
     * Empty when no basket exists there, and also when the basket has no terrain, because map
     * turns a null result into an empty Optional.
     */
    public Optional<Terrain> getTerrain(Point2 position) { return data.get(position).map(Basket::getTerrain); }

    /**
     * f selects a slot, for example Basket::getAgent; a missing basket and an empty slot both give
     * an empty result.
     */
    public <T extends Pointable> Optional<T> get(Point2 position, Function<Basket, Optional<T>> f) {
        return data.get(position).flatMap(f);
    }

    public boolean setTerrain(Terrain terrain, Point2 position)  {
        return set(position, b -> b.setTerrain(terrain, position));
    }

    /**
     * Returns false without calling f when the grid has no basket at the point.
     */
    private boolean set(Point2 position, Consumer<Basket> f) {
        return data.get(position).map(b -> {
            f.accept(b);
            return true;
        }).orElse(false);
    }

    public boolean setProjectile(Projectile projectile, Point2 position)  {
        return set(position, b -> b.setProjectile(projectile, position));
    }

    public boolean setSimpleInteractor(SimpleInteractor interactor, Point2 position)  {
        return set(position, b ->b.setSimpleInteractor(interactor, position));
    }

    public boolean setAgent(Agent agent, Point2 position)  {
        // The agent is registered only after a successful placement.
        boolean r = set(position, b ->b.setAgent(agent, position) );
        if (r) rooster.registerAgent(agent);
        return r;
    }

    // please note
    // moveAgent will not register anew agent, merely clear it from previous position, and set in new position.
    public void moveAgent(Agent agent, Point2 destination) {
        // Clearing runs first, which nulls the agent's position; the set then stamps the
        // destination. Each Require fails when its step finds no agent at the old point or no
        // basket at the destination.
        Require.notNull(clear(agent.getPosition(), Basket::clearAgent));
        Require.isTrue(set(destination, b -> b.setAgent(agent, destination)));
    }

    public void clearAgent(Agent agent) {
        Require.notNull(clear(agent.getPosition(), Basket::clearAgent));
        rooster.unregisterAgent(agent);
    }

    public boolean setPickup(Pickup pickup, Point2 position)  {
        return set(position, b -> b.setPickup(pickup, position));
    }

    public boolean setVisual(Visual visual, Point2 position)  {
        return set(position, b -> b.setVisual(visual, position));
    }

    public boolean setEvent(SpatialEvent event, Point2 position)  {
        return set(position, b -> b.setEvent(event, position));
    }

    /**
     * Returns what f removed, or null when no basket exists at the point.
     */
    public <T extends Pointable> T clear(Point2 position, Function<Basket, T> f) {
        return data.get(position).map(f).orElse(null);
    }

    public Grid getBoardData() { return  data; }
    public Rooster getRooster() { return rooster; }

    private boolean hasAgent(Point2 point2) {
        return data.get(point2).map(d -> d.getAgent().isPresent()).orElse(false);
    }

    // the dest isPassable NOW
    public boolean isPassable(Agent agent, Point2 dest, CardinalDirection direction) {
        // Only another agent already standing on dest blocks here; everything else is left to
        // agent.canMoveTo, and reservations are not consulted.
        return !hasAgent(dest) && agent.canMoveTo(this, dest, direction);
    }

    public boolean isReservedAgentDestination(Point2 pos) {
        return reservedAgentDestination.contains(pos);
    }
    /**
     * Returns false when the point was already reserved, so a second reservation of the same tile
     * is refused.
     */
    public boolean reserveAgentDestination(Point2 pos) { return reservedAgentDestination.add(pos); }
    public void clearReservedAgentDestination(Point2 pos) {
        reservedAgentDestination.remove(pos);
    }
    public void clearAllReservedAgentsDestinations() {
        reservedAgentDestination.clear();
    }


    public void afterBoardInit() {
        afterBoardInit(data);
    }

    public void afterBoardInit(Grid onGrid) {
        // getBaskets streams a copy, so hooks that change onGrid's map do not disturb the walk.
        // Terrain is initialised first, and the event is given the terrain's position.
        onGrid.getBaskets().forEach(basket -> {
            basket.getTerrain().afterBoardInit(this);
            basket.getSimpleInteractor().ifPresent(i -> i.afterBoardInit(this));
            basket.getEvent().ifPresent(s -> s.afterBoardInit(this, basket.getTerrain().getPosition()));
            basket.getPickup().ifPresent(s -> s.afterBoardInit(this));
            basket.getAgent().ifPresent(a -> {
                a.afterBoardInit(this);
                getRooster().registerAgent(a);
            });
        });
    }


    public void removeSubGrid(Grid grid) {
        data.removeAll(grid);
        // Reservations at the removed points are dropped along with the baskets.
        reservedAgentDestination.removeAll(grid.keySet());
    }

    public Optional<String> getPath() {
        return Optional.ofNullable(path);
    }
}
