/*
 * Models a short-lived web that pins any agent standing in its cell and removes itself when it
 * ages out or is destroyed by damage. everyTick releases the agent pinned before and pins the
 * current occupant, so pinning is renewed every tick and an agent that leaves is freed on the next
 * one. every16Tick advances the age and weakens the web near the end of its life. Damage can kill
 * it at once or push its age forward. Unlike the JSON-built interactors it is constructed from an
 * id alone.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import java.util.Collections;
import java.util.List;

public class Web extends AbstractIdPointable implements SimpleInteractor
{
    private final Ticker age = new Ticker(128);

    private final SimpleInstruction instruction =
            new SimpleInstruction(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, PixelPoint.of(0, 0), 22);

    private final Quantity life = new Quantity(2);

    public Web(final String id)
    {
        super(id);
    }

    @Override
    public Quantity getLife()
    {
        return life;
    }

    @Override
    public void everyTick(final Board board)
    {
        // Release first, then pin again; without the release an agent that moved away would stay
        // pinned.
        if (pinned != null)
        {
            pinned.setIsPinned(false);
            pinned = null;
        }

        board.get(getPosition(), Basket::getAgent).ifPresent(agent ->
        {
            pinned = agent;
            pinned.setIsPinned(true);
        });
    }

    @Override
    public void every16Tick(final Board board)
    {
        age.next(() ->
        {
            // When the age Ticker fires, the web clears itself from the board and frees its agent.
            board.clear(getPosition(), Basket::clearSimpleInteractor);

            if (pinned != null)
            {
                pinned.setIsPinned(false);
            }
        });

        // If getMaxTicks returns the 128 given above, this is tick 104: the sprite index changes
        // and life drops to 1.
        if (age.getTicks() == age.getMaxTicks() - 24) // web weakens near the end of its life
        {
            instruction.setIndex(27);
            life.setLevel(1);
        }
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions()
    {
        return Collections.singletonList(instruction);
    }

    @Override
    public PixelPoint getRenderOffset()
    {
        return PixelPoint.zero();
    }

    @Override
    public DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage)
    {
        // When life falls below zero the web is removed, recorded as destroyed and its agent
        // released.
        life.decrease(damage);
        if (life.isBelowZero())
        {
            board.clear(getPosition(), Basket::clearSimpleInteractor);
            persistDestroyed();

            if (pinned != null)
            {
                pinned.setIsPinned(false);
            }
            return DamageResult.DEATH;
        }
        else if (damage > 0)
        {
            // A hit the web survives sets its age to at least 100 and changes its sprite; e.g. age
            // 30 becomes 100 while age 110 stays 110. Zero damage changes nothing.
            age.setTicks(Math.max(age.getTicks(), 100));
            instruction.setIndex(27);
        }
        return DamageResult.SURVIVE;
    }

    @Override
    public boolean interact(final Board board, final Agent agent)
    {
        return false;
    }

    @Override
    public boolean isFlying()
    {
        return false;
    }

    @Override
    public boolean shouldPersistPositionInfo()
    {
        return false;
    }

    @Override
    public void persist()
    {
    }

    @Override
    public boolean isOccupyAbleByAgent()
    {
        return true;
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

    /**
     * Overrides the default, which would return true because agents can occupy a web, so fliers
     * cannot pass over it.
     */
    @Override
    public boolean isFlyByAble()
    {
        return false;
    }

    /**
     * Agent held by this web at the moment, or null when none; package-private.
     */
    Agent pinned = null;
}
