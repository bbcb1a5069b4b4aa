/*
 * Contract for items placed on a board. Tick hooks (everyTick, an optional every16Tick,
 * afterBoardInit) receive the Board, while render instructions and a pixel offset describe how to
 * draw the item. Static helpers build a translucent shadow sprite, either from a matter's JSON or
 * from an explicit size, offset and z-level.
 */
package torrotia.com.darkmagic.core.matter;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Pointable;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public interface Matter extends Pointable {

    void everyTick(final Board board);

    default void every16Tick(final Board board) {
    }

    List<InternalRenderInstruction> getRenderInstructions();
    PixelPoint getRenderOffset();

    default boolean renderAble() {
        return true;
    }

    default void afterBoardInit(final Board board) {
    }

    /**
     * An item counts as on the board exactly when its position is non-null.
     */
    default boolean isInBoard() {
        return getPosition() != null;
    }

    /**
     * Returns empty when there is no "shadow" object. Once that object is present, its size,
     * zLevel and offset fields are all required, and a missing one fails with a
     * NullPointerException.
     */
    static Optional<InternalRenderInstruction> getShadowInstruction(ObjectNode matterJson) {
        ObjectNode json = (ObjectNode)matterJson.get("shadow");
        if (json == null) {
            return Optional.empty();
        }
        int size = json.get("size").asInt();
        int zLevel = json.get("zLevel").asInt();
        PixelPoint offset = PixelPoint.fromJson((ObjectNode)json.get("offset"));
        return Optional.of(getShadowInstruction(size, offset, zLevel));
    }

    static InternalRenderInstruction getShadowInstruction(int size, PixelPoint offset, int zlevel) {
        return getShadowInstruction(size, offset, zlevel, 0.2f);
    }
    /**
     * The size picks a frame in the shadow sheet, read row by row: with 4 columns, size 6 gives
     * column 2, row 1.
     */
    static InternalRenderInstruction getShadowInstruction(int size, PixelPoint offset, int zlevel, float alpha) {
        int col = size % StaticSpriteAsset.shadow.config.columns;
        int row = size / StaticSpriteAsset.shadow.config.columns;
        return new SimpleInstruction(StaticSpriteAsset.shadow.config, zlevel, offset, col, row)
                .withColorFilter(new ColorFilter(1, 1, 1, alpha));
    }
}
