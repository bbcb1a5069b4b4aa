/*
 * A moving platform that travels tile by tile along TransporterSurface terrain, carrying any agent
 * standing on it. Each tick it shifts its sprite and its rider by a few pixels. At the halfway
 * tick of moveTicker it moves itself and the rider on the board to the next surface, lowering the
 * old surface and lifting the new one. When a move completes it opens any adjacent ramps and picks
 * the next direction; if a ramp opened, it waits on waitTicker before closing them and moving on.
 * afterBoardInit must run first to place a stored passenger and lift the starting surface.
 */
package torrotia.com.darkmagic.core.matter.transporter;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Transporter extends AbstractIdPointable implements SimpleInteractor {

    private final PixelPoint baseOffset = PixelPoint.of(0, 20);
    private final List<InternalRenderInstruction> instructions;
    private final SimpleInstruction transporterInstruction;
    private final int dividedIntoParts = 16;


    private CardinalDirection nextDirection;
    private TransporterSurface currentSurface;
    private Agent carriedAgent = null;
    /**
     * Fifteen ticks per tile; isHalfWay compares against getMaxTicks()/2, which integer division
     * makes 7.
     */
    private final Ticker moveTicker = new Ticker(15);
    /**
     * Counts only while connected to a ramp and while the rider is absent or at zero offset, so an
     * agent still stepping pauses the wait.
     */
    private final Ticker waitTicker = new Ticker(20);
    private boolean connectingWithRamp;
    private boolean stopped;

    public Transporter(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        // The asset key is required: if it is missing, asText is called on null, and an unknown
        // name makes valueOf throw.
        final var asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        transporterInstruction = new SimpleInstruction(asset.config, CommonGraphicalZLevels.GROUND1_Z.z, baseOffset, 8);
        instructions = Collections.singletonList(transporterInstruction);

        // An absent startingDirection leaves nextDirection null, and everyTick then computes one
        // from the neighbouring surfaces.
        nextDirection = Optional.ofNullable(json.get("startingDirection"))
                .map(JsonNode::asText)
                .map(CardinalDirection::valueOf)
                .orElse(null);

        stopped = Optional.ofNullable(json.get("stopped")).map(JsonNode::asBoolean).orElse(false);

        final var passengerJson = (ObjectNode) json.get("passenger");
        if(passengerJson == null) {
            return;
        }
        carriedAgent = Agent.fromJson(passengerJson, eventFactory, String.join(":", id, "passenger"));
        // Only an AbstractAgent passenger, or a null result from Agent.fromJson, is accepted; any
        // other agent type throws.
        if(carriedAgent instanceof AbstractAgent || carriedAgent == null) {
            return;
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public void everyTick(final Board board) {
        if(stopped) {
            return;
        }
        // Lazily resolves the surface under the transporter if afterBoardInit has not set it.
        if(currentSurface == null ) {
            currentSurface = getSurface(getPosition(), board);
        }

        if(nextDirection == null) {
            calculateNextDirection(board);
        }

        if(connectingWithRamp) {
            // The rider is re-read from the board each tick, so an agent that steps on or off
            // during the wait is picked up.
            carriedAgent = board.get(getPosition(), Basket::getAgent).orElse(null);
            // A zero render offset is taken to mean the agent is not mid-step, and only then does
            // the wait advance.
            if(carriedAgent == null || carriedAgent.getRenderOffset().equals(PixelPoint.zero())) {
                waitTicker.next(() -> {
                    currentSurface.close(board);
                    connectingWithRamp = false;
                });
            }
            return;
        }
        carriedAgent = board.get(getPosition(), Basket::getAgent).orElse(null);
        // If another simple interactor holds the next tile, this returns before the pixel step and
        // moveTicker.next, so the transporter waits halfway until the tile is free.
        if(isHalfWay()) {
            final var nextSurface = getSurface(getPosition().add(nextDirection.dir), board);
            if(board.get(nextSurface.getPosition(), Basket::getSimpleInteractor).isPresent()) {
                return;
            }
            // The old surface is lowered before the board move and the new one lifted after it, so
            // only the tile under the transporter reports the lifted z level.
            currentSurface.deLift();
            move(currentSurface.getPosition(), nextSurface.getPosition(), board, carriedAgent);
            // The accumulated offsets were measured from the old tile. They are converted with
            // getReverseSquareOffset in nextDirection because the logical position is now the new
            // tile.
            transporterInstruction.setRenderOffset(PixelPoint.getReverseSquareOffset(transporterInstruction.getRenderOffset(), nextDirection));
            if (carriedAgent != null) {
                carriedAgent.setPixelOffset(PixelPoint.getReverseSquareOffset(carriedAgent.getRenderOffset(), nextDirection));
            }
            nextSurface.lift(0);
            currentSurface = nextSurface;
        }
        // Moves 4 pixels per tick along the direction vector; for example, a (1, 0) direction adds
        // (4, 0).
        final var offsetStep = calculatePixelOffset(nextDirection.dir);
        transporterInstruction.setRenderOffset(transporterInstruction.getRenderOffset().add(offsetStep));
        if (carriedAgent != null) {
            carriedAgent.setPixelOffset(carriedAgent.getRenderOffset().add(offsetStep));
        }

        // On completion the offsets snap back to baseOffset and zero. If open found a ramp, the
        // following ticks take the connectingWithRamp branch instead of moving.
        moveTicker.next(() -> {
            connectingWithRamp = currentSurface.open(board);
            transporterInstruction.setRenderOffset(baseOffset);
            if (carriedAgent != null) {
                carriedAgent.setPixelOffset(PixelPoint.zero());
            }
            calculateNextDirection(board);
        });
    }

    private boolean isHalfWay() {
        return moveTicker.getTicks() == moveTicker.getMaxTicks() / 2;
    }

    private void move(final Point2 from, final Point2 to, final Board board, final Agent carriedAgent) {
        // Both board calls are wrapped in Require.notNull, so a null result from clearing the old
        // tile or placing on the new one stops the move.
        Require.notNull(board.clear(from, Basket::clearSimpleInteractor));
        Require.notNull(board.setSimpleInteractor(this, to));
        if (carriedAgent != null) {
            board.moveAgent(carriedAgent, to);
        } 
    }

    private TransporterSurface getSurface(final Point2 point, final Board board) {
        // Throws if the tile has no terrain, or if its terrain is not a TransporterSurface.
        return (TransporterSurface) board.getTerrain(point).orElseThrow();
    }


    /**
     * Scans neighbours in CardinalDirection declaration order and takes the first surface that is
     * not straight back; it reverses only when the only neighbour lies behind. For example,
     * heading east at the end of a straight track, the only surface is west, the reverse of east,
     * so turnDir becomes west and the transporter turns around. With nextDirection null, every
     * neighbour qualifies. If there is no neighbouring surface, turnDir stays null and fails
     * Require.notNull.
     */
    private void calculateNextDirection(final Board board) {
        CardinalDirection turnDir = null;
        for (final CardinalDirection dir: CardinalDirection.values()) {
            final var surface = board.getTerrain(currentSurface.getPosition().add(dir.dir))
                    .filter(t -> t instanceof TransporterSurface)
                    .orElse(null);
            if(surface != null) {
                if (!dir.getReverse().equals(nextDirection)) {
                    nextDirection = dir;
                    return;
                }
                turnDir = dir;
            }
        }
        Require.notNull(turnDir);
        nextDirection = turnDir;
    }

    private PixelPoint calculatePixelOffset(final Point2 direction) {
        final int pixelOffsetConstant = 4;
        return PixelPoint.of(direction.multiply(pixelOffsetConstant));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return true;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection direction) {
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public void afterBoardInit(final Board board) {
        if(carriedAgent != null) {
            // Places the stored passenger on the transporter's tile so that everyTick finds it
            // through the board.
            board.setAgent(carriedAgent, getPosition());
        }
        currentSurface = getSurface(getPosition(), board);
        currentSurface.lift(0);
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        // Only a call without an agent toggles stopping; a call with an agent returns false and
        // changes nothing.
        if(agent != null) {
            return false;
        }
        // While stopped, everyTick returns at once, so the sprite and rider keep any mid-move
        // offsets.
        stopped = !stopped;
        return true;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
