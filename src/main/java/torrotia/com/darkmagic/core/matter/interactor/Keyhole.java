/*
 * Models a lock that uses up one carried key the first time it is used, then moves between turned
 * and entered positions. The state Quantity holds the level 0, 1 or 2 and is also returned as the
 * life. interact changes that level, swaps the single render instruction and fires the optional
 * event. afterBoardInit picks the instruction from the current level and must run before
 * rendering, because instructions is unset until then. A registered Monitor is told of each
 * successful interaction, and getState reports any level above zero as on.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.monitor.Monitor;
import torrotia.com.darkmagic.core.event.monitor.Monitorable;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * States:
 * - 0 Empty keyhole
 * - 1 Key entered
 * - 2 Key turned
 * When empty (state 0), will try to use a key, return false if it fails.
 */
public class Keyhole extends AbstractIdPointable implements SimpleInteractor, Monitorable
{
    /**
     * The level of this Quantity is the keyhole state; getLife returns this same object, so a
     * change made through it changes the state.
     */
    private final Quantity state = new Quantity(2, 0);

    /**
     * Accepted key ids; the set drops duplicates, and the constructor rejects an empty set through
     * Require.
     */
    private final Set<String> keys;

    private final InternalRenderInstruction empty, entered, turned;
    private final boolean isTurnable;
    private List<InternalRenderInstruction> instructions;
    private final InteractorEvent event;
    private int monitorId;
    private Monitor monitor;

    public Keyhole(final ObjectNode json, final EventFactory eventFactory, final String id)
    {
        super(json, id);

        // eventReference is optional: when the field is absent the event stays null and
        // triggerEvent skips it.
        event = Optional.ofNullable(json.get("eventReference"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .orElse(null);

        final SpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;

        // keyId may be a single text value or an array of them.
        keys = StandardDialogEvent.stringsFromTextOrArray(json.get("keyId"))
                .collect(Collectors.toSet());

        Require.isTrue(!keys.isEmpty());

        empty = new SimpleInstruction(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, -2), 53);
        entered = new SimpleInstruction(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, -2), 55);
        turned = new SimpleInstruction(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, -2), 54);
        isTurnable = json.get("isTurnable").asBoolean();
    }

    @Override
    public boolean isOccupyAbleByAgent()
    {
        return false;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection direction)
    {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection from)
    {
        // Can't be pushed
    }

    @Override
    public Quantity getLife()
    {
        return state;
    }

    @Override
    public void everyTick(final Board board)
    {
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions()
    {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset()
    {
        return PixelPoint.of(0, 24);
    }

    @Override
    public DamageResult receiveDamage(final CardinalDirection from, final Board board, final int damage)
    {
        return DamageResult.SURVIVE;
    }

    @Override
    public boolean shouldPersistPositionInfo()
    {
        return true;
    }

    @Override
    public boolean interact(final Board board, final Agent agent)
    {
        // Only an empty keyhole needs a key. Keys are tried in set order and the loop stops at the
        // first id that removeOther reports as removed, so at most one key is used up; e.g. with
        // keys a and b, if a fails and b succeeds, b is removed and the keyhole goes on to level
        // 2. If none succeed it returns false and nothing changes.
        if (state.getLevel() == 0)
        {
            boolean noKeyFound = true;
            final Iterator<String> iterator = keys.iterator();

            while (noKeyFound && iterator.hasNext())
            {
                final String keyId = iterator.next();
                noKeyFound = ! Globals.persistService.removeOther(keyId);
            }

            if (noKeyFound)
            {
                return false;
            }
        }

        // Levels 0 and 1 both go to turned, so entering again from level 1 needs no key. At level
        // 2 a turnable keyhole goes back to 1; a non-turnable one stays put, yet the method still
        // returns true and reports to the monitor.
        switch ((int)state.getLevel())
        {
            case 0:
            case 1:
                instructions = Collections.singletonList(turned);
                state.setLevel(2);
                triggerEvent(agent);
                break;
            case 2:
                if (isTurnable)
                {
                    instructions = Collections.singletonList(entered);
                    state.setLevel(1);
                    triggerEvent(agent);
                }
                break;
        }

        // The monitor always receives true, whichever level was reached; monitorId is the id given
        // to register.
        if (monitor != null)
        {
            monitor.reportState(monitorId, true);
        }

        return true;
    }

    private void triggerEvent(final Agent agent)
    {
        if (event != null)
        {
            event.trigger(agent);
        }
    }

    @Override
    public void afterBoardInit(final Board board)
    {
        // Sets the sprite from whatever level the state holds when the board is ready, so a level
        // set before this call is shown correctly.
        switch ((int)state.getLevel())
        {
            case 0:
                instructions = Collections.singletonList(empty);
                break;
            case 1:
                instructions = Collections.singletonList(entered);
                break;
            case 2:
                instructions = Collections.singletonList(turned);
                break;
        }

        if (event != null)
        {
            event.afterBoardInit(board, getPosition());
        }
    }

    @Override
    public boolean isFlying()
    {
        return false;
    }

    @Override
    public void register(final int id, final Monitor monitor)
    {
        this.monitor = monitor;
        this.monitorId = id;
    }

    @Override
    public boolean getState()
    {
        return state.getLevel() > 0;
    }

    @Override
    public void initState(final Board board, final Point2 position)
    {
        // instructions and event init are done in afterBoardInit
    }
}
