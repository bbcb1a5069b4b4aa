/*
 * What drawing one sprite cell needs: the asset, the row and column in its grid, and the color
 * filter.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

public interface RenderInstruction {

    int getSpriteRow();
    int getSpriteColumn();
    SpriteAsset getAsset();
    ColorFilter getColorFilter();

}
