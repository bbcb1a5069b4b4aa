/*
 * Builds a blockable terrain from a JSON object, reading render instructions, an optional shadow,
 * group, logical z level, render offset and per-edge blocking once in the constructor. Each
 * everyTick call advances the animation sequences found among the instructions. The edge levels
 * set here decide passability through the parent's isOpenEdge.
 */
package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CustomBlockableTerrain extends AbstractBlockableTerrain implements Terrain {

    private final String group;

    private final List<InternalRenderInstruction> instructions;
    private final List<AnimationSequence> animationSequences;

    private int logicalZLevel;
    private final PixelPoint offset;


    public CustomBlockableTerrain(final ObjectNode json) {
        instructions = InternalRenderInstruction.listFromJson(json);

        // Collected before the shadow is inserted, so only sequences parsed from the JSON are
        // advanced each tick.
        animationSequences = instructions.stream()
                .filter(i -> i instanceof AnimationSequence)
                .map(anim -> (AnimationSequence) anim).collect(Collectors.toList());

        Matter.getShadowInstruction(json).ifPresent(i -> instructions.add(0, i));
        // shadow behind always

        group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        // Read before the edge loop because every edge level is derived from it; if the key is
        // missing, json.get returns null and this call throws a NullPointerException.
        logicalZLevel = json.get("logicalZLevel").asInt();

        offset = Optional.ofNullable((ObjectNode)json.get("renderOffset")).map(PixelPoint::fromJson)
                .orElse(PixelPoint.zero());

        // Every edge starts at the tile level, which counts as open.
        for (CardinalDirection dir : CardinalDirection.values()) {
            setEdgeZLevel(dir, getLogicalZLevel());
        }

        // Blocked edges go one above the tile level and ramps one below: with logicalZLevel 2, a
        // blocked N becomes 3 (closed) and a ramp E becomes 1 (open). A direction in both lists
        // ends up as a ramp because ramps are applied last.
        json.get("blocked").forEach(dir ->
                setEdgeZLevel(CardinalDirection.valueOf(dir.asText()), getLogicalZLevel() + 1));
        json.get("ramps").forEach(dir ->
                setEdgeZLevel(CardinalDirection.valueOf(dir.asText()), getLogicalZLevel() - 1));
    }

    @Override
    public void everyTick(Board board) {
        animationSequences.forEach(AnimationSequence::increment);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public void enteredBy(final Interactor interactor, final Board board) {
        // does nothing
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(group);
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    /**
     * Edge levels are not recomputed here: raising z from 2 to 3 leaves a blocked edge at 3, which
     * then reads as open.
     */
    @Override
    public void setLogicalZLevel(final int z) {
        logicalZLevel = z;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }
}
