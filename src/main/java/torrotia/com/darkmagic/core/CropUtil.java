/*
 * Builds what the player sees and what gets ticked, by walking a rectangular window of tile points
 * centred on the player's last known position, row by row. Each tile point is converted to pixels
 * with InternalRenderInstruction.getPixelPosition and handed to the board's Grid, which emits
 * render instructions or the matter stored in each basket. croppedInstructionStream wraps the
 * unsorted instruction walk and orders its output by z level. croppedStream gathers matter instead
 * of instructions. BorderBox builds frame dialogs, sized in tile units, around the same window.
 */
package torrotia.com.darkmagic.core;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.dialog.Dialog;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.ImageWrapperInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class CropUtil {

    /**
     * Collects the render instructions of the area around the player,
     * shifted by the given centerOffset.
     *
     * @return a stream of positioned render instructions in PIXEL coordinates, sorted by z level.
     */
    public static Stream<PositionedRenderInstruction> croppedInstructionStream(ControllableAgent player, Board board,
                                                                               PixelPoint centerOffset, int radiusX, int radiusY) {
        Point2 playerPosition = player.getLastKnownPosition();
        // offset is the tile at the window's top-left corner; for example, a player at (10, 8)
        // with radii 7 and 6 gives (3, 2).
        Point2 offset = playerPosition.subtract(new Point2(radiusX, radiusY));
        // croppedUnsortedStream subtracts this pixel point from every tile, so tiles are placed relative
        // to the window's top-left corner and shifted against centerOffset.
        PixelPoint originPixelPoint = InternalRenderInstruction.getPixelPosition(offset).add(centerOffset);
        // The sort casts every element to ImageWrapperInstruction, which is the type Grid and
        // Basket wrap every instruction in. Stream.sorted is stable on this ordered stream, so
        // equal z levels keep their row-major emission order.
        return croppedUnsortedStream(player, board, originPixelPoint, radiusX, radiusY)
                .sorted(Comparator.comparingInt(i ->((ImageWrapperInstruction) i).zLevel()));
    }

    /**
     * Emits instructions for a (2 * radiusX + 1) by (2 * radiusY + 1) window, 15 by 13 tiles for
     * radii 7 and 6. The origin parameter is the pixel point subtracted from each tile.
     * Positions without a basket still emit the grid's default instructions.
     */
    public static Stream<PositionedRenderInstruction> croppedUnsortedStream(ControllableAgent player, Board board,
                                                                            PixelPoint origin, int radiusX, int radiusY) {
        // The builder is filled eagerly, so the window is read from the board when this method is
        // called, not when the stream is consumed.
        Stream.Builder<PositionedRenderInstruction> builder = Stream.builder();
        Point2 playerPosition = player.getLastKnownPosition();
        // Rows run top to bottom and tiles left to right, which fixes the emission order that the
        // later sort keeps for ties.
        for (int y = -radiusY; y <= radiusY; y++) {
            for (int x = -radiusX; x <= radiusX; x++) {
                Point2 nextRelative = new Point2(x + playerPosition.getX(), y + playerPosition.getY());
                // The top-left tile converts to exactly origin minus centerOffset, so under
                // croppedInstructionStream it lands at minus centerOffset and every other tile
                // follows from there.
                PixelPoint nextPixelPosition = InternalRenderInstruction.getPixelPosition(nextRelative).subtract(origin);
                board.getBoardData().getInstructions(nextRelative, nextPixelPosition, builder);
            }
        }
        return builder.build();
    }

    /**
     * Yields each non-null matter of each existing basket in the window; points without a basket
     * add nothing, unlike the render walk, which falls back to default instructions.
     */
    public static Stream<Matter> croppedStream(ControllableAgent player, Board board, int viewRadiusX, int viewRadiusY) {
        Stream.Builder<Matter> builder = Stream.builder();
        Point2 playerPoint = player.getLastKnownPosition();
        addPoints(viewRadiusX, viewRadiusY, builder, playerPoint, board);
        return builder.build();
    }

    private static void addPoints(int viewRadiusX, int viewRadiusY, Consumer<Matter> consumer,
                                  Point2 playerPosition, Board board) {
        for (int y = -viewRadiusY; y <= viewRadiusY; y++) {
            for (int x = -viewRadiusX; x <= viewRadiusX; x++) {
                Point2 nextRelative = new Point2(x + playerPosition.getX(), y + playerPosition.getY());
                board.getBoardData().get(nextRelative).ifPresent(b -> b.collectAll(consumer));
            }
        }
    }



    /**
     * A dialog that carries only a pixel position and size and renders nothing itself.
     */
    public final static class BorderBox implements Dialog {
        private final PixelPoint position;
        private final PixelPoint dimension;

        /**
         * Frames a view of radii viewR and viewU with four boxes: top and bottom strips three
         * tiles tall and two side strips three tiles wide. With 7 and 6, the top box starts at
         * (-2, -2) with size (19, 3), the sides cover y 1 to 11 at x -2 and x 14, and the bottom
         * starts at y 12.
         */
        public static List<Dialog> generateBorder(int viewR, int viewU) {
            List<Dialog> l = new ArrayList<>();
            l.add(new BorderBox(Point2.of(-2, -2), Point2.of(viewR * 2 + 5, 3)));

            l.add(new BorderBox(Point2.of(-2, 1), Point2.of(3, viewU * 2 - 1)));
            l.add(new BorderBox(Point2.of(viewR *2, 1), Point2.of(3, viewU*2 - 1)));

            l.add(new BorderBox(Point2.of(-2, viewU*2), Point2.of(viewR * 2 + 5, 3)));
            return l;
        }

        private BorderBox(Point2 position, Point2 dimension) {
            // Both the position and the size go through the tile-to-pixel conversion, so callers
            // give both in tile units.
            this.position = InternalRenderInstruction.getPixelPosition(position);
            this.dimension = InternalRenderInstruction.getPixelPosition(dimension);
        }

        @Override
        public PixelPoint getPosition() {
            return position;
        }

        @Override
        public PixelPoint getDimension() {
            return dimension;
        }

        @Override
        public Stream<PositionedRenderInstruction> getRenderInstructions() {
            return Stream.empty();
        }
    }
}
