/*
 * Acts as an invisible, indestructible spawn point that places a new SkelSwordsman on its own cell
 * whenever that cell has no agent, checked every 16 ticks. Spawning goes through the Ticker, so
 * the callback runs only when ticker.next fires it. It cannot be pushed, damaged or interacted
 * with, and its position is not persisted.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.enemy.SkelSwordsman;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class SpawnSpam extends AbstractIdPointable implements SimpleInteractor
{
    private final Ticker ticker = new Ticker(0);

    private final CardinalDirection spawnDirection;

    public SpawnSpam(final ObjectNode json, final EventFactory eventFactory, final String id)
    {
        super(json, id);

        // Defaults to S when spawnDirection is absent; a value that is not a CardinalDirection
        // name makes valueOf throw and construction fail.
        spawnDirection = Optional.ofNullable(json.get("spawnDirection"))
                .map(JsonNode::asText)
                .map(CardinalDirection::valueOf)
                .orElse(CardinalDirection.S);
    }

    @Override
    public void everyTick(final Board board)
    {
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions()
    {
        return Collections.emptyList();
    }

    @Override
    public PixelPoint getRenderOffset()
    {
        return PixelPoint.of(0, 0);
    }

    @Override
    public DamageResult receiveDamage(final CardinalDirection fromDirection, final Board board, final int damage)
    {
        return DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent()
    {
        // Returns true so the spawned agent can stand on the same cell.
        return true;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection pushFromDirection)
    {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection pushFromDirection)
    {
    }

    @Override
    public Quantity getLife()
    {
        return Quantity.none;
    }

    @Override
    public boolean shouldPersistPositionInfo()
    {
        return false;
    }

    @Override
    public void every16Tick(final Board board)
    {
        // An agent still on the cell blocks spawning, so a new one appears only after the last has
        // left or been removed.
        if (board.get(getPosition(), Basket::getAgent).isPresent())
        {
            return;
        }
        ticker.next(() ->
        {
            // Each spawn gets an empty JSON node, no events and a fresh random UUID as its id,
            // then faces spawnDirection and has its life level set to 2 before it is placed.
            final SkelSwordsman spawn = new SkelSwordsman(Globals.objectMapper.createObjectNode(), EventFactory.empty(), UUID.randomUUID().toString());
            spawn.setCurrentDirection(spawnDirection);
            spawn.getLife().setLevel(2);
            board.setAgent(spawn, getPosition());
        });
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
}
