/*
 * Holds everything that occupies one board tile: one slot per Order constant for terrain, agent,
 * visual, simple interactor, pickup and projectile, plus a separate spatial event. Setters store
 * the object and stamp its position. The clear methods empty a slot, set the removed object's
 * position to null and return it. Rendering and matter collection walk the slots in Order, so the
 * enum sets the emission order that survives the z-level sort for ties.
 */
package torrotia.com.darkmagic.core.board;

import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.pickups.Pickup;
import torrotia.com.darkmagic.core.matter.projectile.Projectile;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.core.matter.visuals.Visual;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.ImageWrapperInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.Optional;
import java.util.function.Consumer;

public class Basket {

    /**
     * A constant's ordinal is its slot index and its place in the iteration of getInstructions and
     * collectAll; adding a constant adds a slot, and reordering changes the emission order.
     */
    public enum Order {
        VISUAL, AGENT, TERRAIN, SIMPLE_INTERACTOR, PICKUP, PROJECTILE
    }

    private final Matter[] renderable = new Matter[Order.values().length];
    /**
     * The event sits outside the array, so getInstructions never renders it and collectAll never
     * hands it to the tick loop.
     */
    private SpatialEvent event;


    // objects in a tile, displayed on the map.
    public Terrain getTerrain() {
        // Terrain is returned raw, not wrapped; Board.afterBoardInit calls methods on it directly,
        // so each basket it walks needs terrain.
        return (Terrain) renderable[Order.TERRAIN.ordinal()];
    }
    public Optional<SimpleInteractor> getSimpleInteractor() {
        return Optional.ofNullable((SimpleInteractor) renderable[Order.SIMPLE_INTERACTOR.ordinal()]);
    }
    public Optional<Agent> getAgent() {
        return Optional.ofNullable((Agent) renderable[Order.AGENT.ordinal()]);
    }
    public Optional<Pickup> getPickup() {
        return Optional.ofNullable((Pickup) renderable[Order.PICKUP.ordinal()]);
    }
    public Optional<Visual> getVisual() {
        return Optional.ofNullable((Visual) renderable[Order.VISUAL.ordinal()]);
    }
    public Optional<Projectile> getProjectile() { return Optional.ofNullable((Projectile) renderable[Order.PROJECTILE.ordinal()]); }

    /**
     * Setters overwrite whatever was in the slot without touching the previous object's position.
     */
    public void setTerrain(Terrain terrain, Point2 position) {
        this.renderable[Order.TERRAIN.ordinal()] = terrain;
        terrain.setPosition(position);
    }
    public void setSimpleInteractor(SimpleInteractor simpleInteractor, Point2 position) {
        this.renderable[Order.SIMPLE_INTERACTOR.ordinal()] = simpleInteractor;
        simpleInteractor.setPosition(position);
    }
    public void setVisual(Visual visual, Point2 position) {
        this.renderable[Order.VISUAL.ordinal()] = visual;
        visual.setPosition(position);
    }
    public void setAgent(Agent agent, Point2 position) {
        this.renderable[Order.AGENT.ordinal()] = agent;
        agent.setPosition(position);
    }
    public void setPickup(Pickup pickup, Point2 position) {
        this.renderable[Order.PICKUP.ordinal()] = pickup;
        pickup.setPosition(position);
    }

    public void setProjectile(Projectile projectile, Point2 position) {
        this.renderable[Order.PROJECTILE.ordinal()] = projectile;
        projectile.setPosition(position);
    }

    public Optional<SpatialEvent> getEvent() {
        return Optional.ofNullable(event);
    }

    public void setEvent(SpatialEvent event, Point2 position) {
        this.event = event;
        this.event.setPosition(position);
    }

    /**
     * Returns null, not an empty Optional, when the slot is empty; Board.moveAgent and
     * Board.clearAgent pass that result to Require.notNull.
     */
    public Interactor clearSimpleInteractor() {
        return getSimpleInteractor().map(i -> {
            i.setPosition(null);
            this.renderable[Order.SIMPLE_INTERACTOR.ordinal()] = null;
            return i;
        }).orElse(null);
    }


    /**
     * Nulls the agent's position before emptying the slot, which Board.moveAgent relies on before
     * re-stamping it at the destination.
     */
    public Agent clearAgent() {
        return getAgent().map(i -> {
            i.setPosition(null);
            this.renderable[Order.AGENT.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    public Projectile clearProjectile() {
        return getProjectile().map(i -> {
            i.setPosition(null);
            this.renderable[Order.PROJECTILE.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    public Pickup clearPickup() {
        return getPickup().map(i -> {
            i.setPosition(null);
            this.renderable[Order.PICKUP.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    public Visual clearVisual() {
        return getVisual().map(i -> {
            i.setPosition(null);
            this.renderable[Order.VISUAL.ordinal()] = null;
            return i;
        }).orElse(null);
    }





    @SuppressWarnings("SuspiciousMethodCalls")
    public void getInstructions(PixelPoint offset, Consumer<PositionedRenderInstruction> consumer) {
        for (Matter matter : renderable) {
            if (matter != null) {
                PixelPoint o = offset.add(matter.getRenderOffset());
                matter.getRenderInstructions().forEach(i -> consumer.accept(new ImageWrapperInstruction(o, i)));
            }
        }
    }

    /**
     * Hands over the occupants in Order, skipping empty slots; the event is not included.
     */
    public void collectAll(Consumer<Matter> consumer) {
        for (Matter matter : renderable) {
            if (matter != null) {
                consumer.accept(matter);
            }
        }
    }

    /**
     * Returns the live array, so writes by callers change this basket's slots.
     */
    public Matter[] getRenderable() {
        return renderable;
    }

}
