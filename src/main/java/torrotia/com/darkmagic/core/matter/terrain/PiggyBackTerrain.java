/*
 * Wraps another terrain that it builds by reflection from the same JSON object and forwards its
 * Terrain calls to it, including position, afterBoardInit and every16Tick. The subTerrainClass key
 * names the wrapped class after resolution through MapItemFactory.getClassName. That class must
 * offer a constructor taking an ObjectNode, since that is the only signature requested. isLoophole
 * and canFlyTo are not overridden, so they keep the Terrain defaults rather than asking the
 * wrapped terrain.
 */
package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class PiggyBackTerrain implements Terrain {

    /**
     * Protected so subclasses can read or replace the wrapped terrain; each forwarding method
     * reads it on every call, so a replacement takes effect at once.
     */
    protected Terrain subTerrain;

    public PiggyBackTerrain(final ObjectNode objectNode) {
        // If the subTerrainClass key is missing, json.get returns null and this line throws a
        // NullPointerException.
        final String subTerrainClass = MapItemFactory.getClassName(objectNode.get("subTerrainClass").asText());
        subTerrain = new ReflectBuilder<Terrain>(subTerrainClass)
                .withConstructorParamClasses(ObjectNode.class)
                .withConstructorParams(objectNode).get();
    }

    @Override
    public Optional<String> getGroup() {
        return subTerrain.getGroup();
    }

    @Override
    public int getLogicalZLevel() {
        return subTerrain.getLogicalZLevel();
    }

    @Override
    public void setLogicalZLevel(final int z) {
        subTerrain.setLogicalZLevel(z);
    }

    @Override
    public boolean isOpenEdge(final CardinalDirection direction) {
        return subTerrain.isOpenEdge(direction);
    }

    @Override
    public void setEdgeZLevel(final CardinalDirection direction, final int level) {
        subTerrain.setEdgeZLevel(direction, level);
    }

    @Override
    public int getEdgeZLevel(final CardinalDirection direction) {
        return subTerrain.getEdgeZLevel(direction);
    }

    @Override
    public void everyTick(final Board board) {
        subTerrain.everyTick(board);
    }

    @Override
    public void afterBoardInit(final Board board) {
        subTerrain.afterBoardInit(board);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return subTerrain.getRenderInstructions();
    }

    @Override
    public PixelPoint getRenderOffset() {
        return subTerrain.getRenderOffset();
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return subTerrain.canBeOccupiedByAgent();
    }

    @Override
    public void enteredBy(final Interactor interactor, final Board board) {
        subTerrain.enteredBy(interactor, board);
    }

    /**
     * Position is stored only in the wrapped terrain, so the wrapper and the wrapped terrain
     * always report the same point.
     */
    @Override
    public Point2 getPosition() {
        return subTerrain.getPosition();
    }

    @Override
    public void setPosition(final Point2 pos) {
        subTerrain.setPosition(pos);
    }

    @Override
    public void every16Tick(final Board board) {
        subTerrain.every16Tick(board);
    }
}
