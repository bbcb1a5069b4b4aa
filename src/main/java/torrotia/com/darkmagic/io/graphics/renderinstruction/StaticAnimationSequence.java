/*
 * Serves as an AnimationSequence that never changes frame: it draws the one cell held by
 * SimpleInstruction, and its increment, decrement and reset do nothing. Its z level comes from a
 * CommonGraphicalZLevels value.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

public class StaticAnimationSequence extends SimpleInstruction implements AnimationSequence {
	
	public StaticAnimationSequence(SpriteAsset asset, CommonGraphicalZLevels zLevel, PixelPoint renderOffset, int row, int column) {
		// The arguments are swapped because the parent constructor takes column before row.
		super(asset, zLevel.z, renderOffset, column, row);
	}
	public StaticAnimationSequence(SpriteAsset asset, CommonGraphicalZLevels zLevel, PixelPoint renderOffset, int index) {
		super(asset, zLevel.z, renderOffset, index);
	}
	@Override
	public void increment() {
	}
	@Override
	public void decrement() {
	}
	@Override
	public void reset() {
	}
}
