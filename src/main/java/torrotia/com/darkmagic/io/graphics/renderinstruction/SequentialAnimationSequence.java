/*
 * Steps a sprite-sheet cell index from a start index to an end index, holding each frame for
 * changeEvery ticks, and turns that index into a row and column of the asset's grid for the
 * renderer. It is built either from direct values or from a JSON node that names a static asset
 * and may carry a colour filter. Both constructors end with reset, so the row and column are valid
 * before the first increment. setAsset keeps the index but works out the cell again from the new
 * asset's column count.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SequentialAnimationSequence implements AnimationSequence{
	private int index;
	private int currentRow;
	private int currentColumn;
	private int changeEveryCount = 0;
	private final int startingIndex;
	private final int endIndex;
	private final int maxRow;
	private int maxColumn;
	private final int changeEvery;
	private int zLevel;
	
	private SpriteAsset asset;
	private ColorFilter colorFilter = ColorFilter.none();
	private PixelPoint renderOffset = PixelPoint.zero();
	
	public SequentialAnimationSequence(SpriteAsset asset, int zLevel, int changeEvery, int startingIndex, int endIndex) {
		this.startingIndex = startingIndex;
		this.endIndex = endIndex;
		this.changeEvery = changeEvery;
		this.asset = asset;
		this.zLevel = zLevel;
		this.maxRow = asset.rows;
		this.maxColumn = asset.columns;
		reset();
	}
	
	public SequentialAnimationSequence(ObjectNode json){
		this.startingIndex = json.get("startingIndex").asInt();
		this.endIndex = json.get("endIndex").asInt();
		this.changeEvery = json.get("changeEvery").asInt();
		this.renderOffset = PixelPoint.fromJson((ObjectNode)json.get("renderOffset"));
		this.zLevel = json.get("zLevel").asInt();
		this.asset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
		this.maxRow = this.asset.rows;
		this.maxColumn = this.asset.columns;
		this.colorFilter = Optional.ofNullable(json.get("colorFilter")).map(j -> ColorFilter.fromJson((ObjectNode)j)).orElse(ColorFilter.none());
		reset();
	}
	
	@Override
	public void increment(){
		// The frame advances only on every changeEvery-th call, and it wraps to startingIndex
		// after endIndex. With changeEvery 3, startingIndex 2, endIndex 5 and 4 columns, the index
		// runs 2,3,4,5,2 and changes on every third call; index 5 gives row 1, column 1.
		if (++changeEveryCount >= changeEvery){
			changeEveryCount = 0;
			if (++index > endIndex) index = startingIndex;
			currentRow = index / maxColumn;
			currentColumn = index % maxColumn;
		}
	}

	@Override
	public void decrement(){	
		// The counter runs down and is refilled to changeEvery when it reaches zero. Just after
		// reset it is 0, so the first call steps at once. The index moves back one frame and stops
		// at startingIndex rather than wrapping.
		if (--changeEveryCount <= 0){
			changeEveryCount = changeEvery;
			if (--index <= startingIndex)index = startingIndex;        
			currentRow = index / maxColumn;
			currentColumn = index % maxColumn;
		}
	}

	@Override
	public void reset(){
		index = startingIndex;
		currentRow = index / maxColumn;
		currentColumn = index % maxColumn;
		changeEveryCount = 0;
	}

	@Override
	public void setZLevel(int zLevel) {
		this.zLevel = zLevel;
	}

	@Override
	public int zLevel() {
		return zLevel;
	}
	
	@Override
	public int getSpriteRow() {
		return currentRow;
	}

	@Override
	public int getSpriteColumn() {
		return currentColumn;
	}

	@Override
	public SpriteAsset getAsset() {
		return asset;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return this.renderOffset;
	}
	
	public SequentialAnimationSequence withRenderOffset(PixelPoint offset){
		this.renderOffset = offset;
		return this;
	}

	@Override
	public ColorFilter getColorFilter() {
		return this.colorFilter;
	}
	
	@Override
	public void setColorFilter(ColorFilter filter){
		this.colorFilter = filter;
	}
	
	public int getCurrentCount(){
		// Gives the total ticks counted from cell 0 of the sheet, not from startingIndex. With
		// changeEvery 3, 4 columns, row 1, column 2 and counter 1, the result is 1 + 6 + 12 = 19.
		return changeEveryCount + (changeEvery*currentColumn) + (changeEvery*maxColumn*currentRow);
	}

	/**
	 * The index is kept, so the same flat frame number maps to a different row and column when the
	 * new asset has another column count.
	 */
	public void setAsset(SpriteAsset asset) {
		this.asset = asset;
		this.maxColumn = asset.columns;
		currentRow = index / maxColumn;
		currentColumn = index % maxColumn;
	}
}
