/*
 * Adds a z-level, a render offset and a settable color filter to the drawing contract. It also
 * gives helpers that turn a grid square into pixels and build instructions from JSON by
 * reflection.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public interface InternalRenderInstruction extends RenderInstruction {

    /**
     * Converts a square coordinate to pixels using the square size and padding from
     * GlobalConstants.
     */
    static PixelPoint getPixelPosition(Point2 squarePosition) {
        return PixelPoint.ofSquare(GlobalConstants.SQUARE_PIXEL_SIZE, squarePosition, GlobalConstants.SQUARE_PIXEL_PADDING);
    }

    int zLevel();

    void setZLevel(int zLevel);

    PixelPoint getRenderOffset();

    void setColorFilter(ColorFilter filter);

    /**
     * The node must have a "class" field; the class that MapItemFactory.getClassName picks needs a
     * constructor taking one ObjectNode, which receives the whole node.
     */
    static InternalRenderInstruction fromJson(ObjectNode json) {
        if (!json.has("class")) {
            throw new IllegalStateException();
        }

        return new ReflectBuilder<InternalRenderInstruction>(MapItemFactory.getClassName(json))
                .withConstructorParamClasses(ObjectNode.class)
                .withConstructorParams(json).get();
    }

    static List<InternalRenderInstruction> listFromJson(ObjectNode parentJson) {
        List<InternalRenderInstruction> instructions = new ArrayList<>();
        // Expects a "renderInstructions" array of objects and keeps its order. A missing field
        // makes Jackson's get return null, and an element that is not an object fails the cast.
        parentJson.get("renderInstructions").forEach(
                jsonInstruction -> instructions.add(InternalRenderInstruction.fromJson((ObjectNode) jsonInstruction)));
        return instructions;
    }

}
