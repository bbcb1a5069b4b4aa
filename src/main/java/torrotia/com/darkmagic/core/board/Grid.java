/*
 * Sparse map from tile points to baskets, with bounds enforced only by set and a list of fallback
 * instructions for points that hold no basket. Board reads and writes baskets through it, and
 * CropUtil asks it for each tile's render instructions.
 */
package torrotia.com.darkmagic.core.board;

import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.ImageWrapperInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class Grid {

    private final Bounds bounds;
    private final Map<Point2, Basket> map = new HashMap<>();
    /**
     * Used for every point that has no basket, whether inside or outside the bounds.
     */
    private final List<InternalRenderInstruction> defaultInstructions;

    public Grid(Bounds bounds, List<InternalRenderInstruction> defaultInstructions) {
        this.bounds = bounds;
        this.defaultInstructions = defaultInstructions;
    }

    public Stream<Basket> getBaskets() {
        // Streams a copy of the values, so callers may change the map while the stream is
        // consumed.
        return new ArrayList<>(map.values()).stream();
    }

    public Optional<Basket> get(Point2 position) {
        return Optional.ofNullable(map.get(position));
    }

    public void getInstructions(Point2 position, PixelPoint offset, Consumer<PositionedRenderInstruction> consumer) {
        Basket basket = map.get(position);
        if (basket == null) {
            // Default instructions are wrapped at the tile offset, with no per-matter offset
            // added.
            defaultInstructions.forEach(i -> consumer.accept(new ImageWrapperInstruction(offset, i)));
        } else {
            basket.getInstructions(offset, consumer);
        }
    }


    // returns false if the position lies outside the bounds
    public boolean set(Basket basket, Point2 position) {
        if (!bounds.contains(position)) {
            return false;
        }
        map.put(position, basket);
        return true;
    }

    // WARNING - replaces baskets at the same positions blindly
    public void addAll(Grid grid) {
        // Bounds are not checked, so merged points may lie outside this grid's bounds.
        map.putAll(grid.map);
    }

    // this can cause surprises - is supposed to be used under careful evaluation
    void removeAll(Grid grid) {
        // Matches by point only, so this grid's baskets at those points are removed even if they
        // differ from grid's baskets.
        map.keySet().removeAll(grid.map.keySet());
    }


    public Bounds getBounds() {
        return bounds;
    }

    // WARNING - returns the live key set
    Set<Point2> keySet() {
        return map.keySet();
    }
}
