/*
 * Collectable tome drawn as one static sprite chosen by its colour; on pickup it hands off to a
 * short-lived visual that later fires an optional event against the collecting agent. Tomes come
 * either from map JSON or from code. In JSON the colour is required, the pickup event is optional
 * and persistence defaults to true. From code a tome gets a blank node, a random id and no
 * persistence. pickupBy replaces the tome with PostVisual on the same cell and clears the pickup.
 * PostVisual animates the two sprite indices after the colour's index, then clears itself and
 * triggers the event once its ticker fires.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.visuals.Visual;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class Tome extends AbstractIdPointable implements Pickup {

    private final List<InternalRenderInstruction> render;
    private final TomeColor color;
    private final InteractorEvent event;
    /**
     * When true, collecting the tome calls persistDestroyed; tomes built with the two-argument
     * constructor set this to false.
     */
    private final boolean persist;

    public Tome(ObjectNode root, EventFactory eventFactory, String id) {
        // A missing color field throws from orElseThrow, and a name matching no TomeColor constant
        // throws from valueOf; a missing persist field defaults to true.
        this(root, id,
                Optional.ofNullable(root.get("color")).map(JsonNode::asText).map(TomeColor::valueOf).orElseThrow(),
                Optional.ofNullable(root.get("pickupEvent")).map(JsonNode::asText).map(eventFactory::create).orElse(null),
                Optional.ofNullable(root.get("persist")).map(JsonNode::asBoolean).orElse(true)
        );
    }

    public Tome(TomeColor color, InteractorEvent event) {
        this(Globals.objectMapper.createObjectNode(), UUID.randomUUID().toString(), color, event, false);
    }

    public Tome(ObjectNode node, String id, TomeColor color, InteractorEvent event, boolean persist) {
        super(node, id);
        this.event = event;
        this.color = color;
        render = Collections.singletonList(new SimpleInstruction(
                StaticSpriteAsset.pickups.config,
                CommonGraphicalZLevels.PICKUP_Z.z,
                PixelPoint.of(16, 16),
                color.index
        ));
        this.persist = persist;
    }

    @Override
    public void afterBoardInit(Board board) {
        // The event is optional, so board setup is forwarded only when the map configured one.
        if (event != null) {
            event.afterBoardInit(board, getPosition());
        }
    }

    @Override
    public void pickupBy(Agent agent, Board board) {
        // The visual is handed the agent and the event so the event can run later, after the tome
        // itself has been cleared from the cell.
        board.setVisual(new PostVisual(UUID.randomUUID().toString(), event, agent, this.color), getPosition());
        board.clear(getPosition(), Basket::clearPickup);
        if (persist) {
            persistDestroyed();
        }
    }

    private static final class PostVisual extends AbstractIdPointable implements Visual {
        /**
         * The event fires and the visual disappears only when this ticker fires, so the pickup
         * animation plays for that span first.
         */
        private final Ticker ticker = new Ticker(9);
        private final PixelPoint offset = PixelPoint.of(16, 16);
        private final InteractorEvent event;
        private final Agent agent;
        private final SequentialAnimationSequence sequence;
        private final List<InternalRenderInstruction> instructions;

        private PostVisual(String id, InteractorEvent event, Agent agent, TomeColor color) {
            super(id);
            this.event = event;
            this.agent = agent;
            this.sequence = new SequentialAnimationSequence(
                    StaticSpriteAsset.pickups.config,
                    CommonGraphicalZLevels.ABOVE_Z.z,
                    5,
                    color.index + 1,
                    color.index + 2
            ).withRenderOffset(offset);
            this.instructions = Collections.singletonList(sequence);
        }

        @Override
        public void everyTick(Board board) {
            ticker.next(() -> {
                board.clear(getPosition(), Basket::clearVisual);
                // With no configured event, the visual only removes itself.
                Optional.ofNullable(event).ifPresent(ev -> ev.trigger(agent));
            });
            sequence.increment();
            sequence.withRenderOffset(offset);
        }

        @Override
        public List<InternalRenderInstruction> getRenderInstructions() {
            return instructions;
        }

        @Override
        public PixelPoint getRenderOffset() {
            return PixelPoint.zero();
        }
    }

    /**
     * Each index is the tome's static sprite in the pickups sheet, and PostVisual animates index +
     * 1 and index + 2; for example, RED at 6 draws sprite 6, then animates 7 and 8. This is why
     * the values are spaced three apart.
     */
    public enum TomeColor {
        RED(6),
        YELLOW(9),
        BROWN(12),
        GREEN(15),
        GRAY(18),
        BURGUNDY(21);

        final int index;

        TomeColor(int index) {
            this.index = index;
        }
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return render;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }
}
