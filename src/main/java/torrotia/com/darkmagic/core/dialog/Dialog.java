package torrotia.com.darkmagic.core.dialog;

import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.stream.Stream;

/**
 * What is needed to draw one dialog box: where it sits, how big it is, and what goes inside.
 */
public interface Dialog {
    /**
     * The position of the outer-top-left corner of the dialog box
     */
    PixelPoint getPosition();

    /**
     * The dimensions of the dialog box
     */
    PixelPoint getDimension();

    Stream<PositionedRenderInstruction> getRenderInstructions();
}
