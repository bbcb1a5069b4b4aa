/*
 * Toggles between off and on each time an agent interacts, firing the configured event on every
 * toggle and showing the matching sprite. The on/off flag lives only in this object and starts
 * off. afterBoardInit prepares the event with the switch's position, and interactions come after
 * that. The switch blocks agents, cannot be pushed, survives all damage and reports no life.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class Switch extends AbstractIdPointable implements SimpleInteractor
{
    private boolean isOn = false;

    private final InternalRenderInstruction off;
    private final InternalRenderInstruction on;
    private List<InternalRenderInstruction> instructions;
    private final InteractorEvent event;

    public Switch(final ObjectNode json, final EventFactory factory, final String id)
    {
        super(json, id);

        // Unlike Keyhole, eventReference is required: Jackson's get returns null for an absent
        // field, so asText throws and construction fails.
        final String eventId = json.get("eventReference").asText();
        event = factory.create(eventId);

        final StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());

        off = new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.of(0, 0), 10);
        on = new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.of(0, 0), 11);

        // Starts with the off sprite so rendering works before any interaction.
        instructions = Collections.singletonList(off);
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
    public void push(Board board, CardinalDirection from)
    {
        // Can't be pushed
    }

    @Override
    public Quantity getLife()
    {
        return Quantity.none;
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
        return false;
    }

    @Override
    public boolean interact(final Board board, final Agent agent)
    {
        // The event fires before the flag flips and fires on both the on and the off transition;
        // the method always returns true.
        event.trigger(agent);

        isOn = !isOn;

        instructions = Collections.singletonList(isOn ? on : off);

        return true;
    }

    @Override
    public void afterBoardInit(final Board board)
    {
        event.afterBoardInit(board, getPosition());
    }

    @Override
    public boolean isFlying()
    {
        return false;
    }
}
