/*
 * Builds an always passable terrain from a JSON object, reading render instructions with an
 * optional shadow placed first, an optional group, the logical z level and an optional render
 * offset in the constructor. The parent class lets any agent occupy it and keeps every edge open,
 * with edge levels equal to the logical z level, so setLogicalZLevel moves the edges along with
 * the tile.
 */
package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class CustomOpenTerrain extends AbstractOpenTerrain implements Terrain {

    private final String group;

    private final List<InternalRenderInstruction> instructions;

    private int logicalZLevel;
    private final PixelPoint offset;

    public CustomOpenTerrain(final ObjectNode json) {
        instructions = InternalRenderInstruction.listFromJson(json);

        Matter.getShadowInstruction(json).ifPresent(i -> instructions.add(0, i));
        // shadow behind always

        group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        // If the logicalZLevel key is missing, json.get returns null and construction throws a
        // NullPointerException.
        logicalZLevel = json.get("logicalZLevel").asInt();

        offset = Optional.ofNullable((ObjectNode)json.get("renderOffset")).map(PixelPoint::fromJson)
                .orElse(PixelPoint.zero());
    }

    /**
     * Unlike the blockable variant, no animation sequences are incremented here.
     */
    @Override
    public void everyTick(Board board) {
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

    @Override
    public void setLogicalZLevel(final int z) {
        logicalZLevel = z;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

}
