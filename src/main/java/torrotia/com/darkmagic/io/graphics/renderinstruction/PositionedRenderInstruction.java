/*
 * A render instruction that also carries its own pixel position.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.PixelPoint;

public interface PositionedRenderInstruction extends RenderInstruction {

    PixelPoint getPosition();

}
