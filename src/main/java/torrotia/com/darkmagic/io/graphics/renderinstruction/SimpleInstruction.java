/*
 * Describes one fixed sprite-sheet cell to draw, with its z level, pixel offset and colour filter.
 * The cell is given either as a row and column or as a flat index that is split by the asset's
 * column count. A JSON node can supply the same values, and its colour filter is optional. Setters
 * change the instruction in place.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SimpleInstruction implements InternalRenderInstruction {
	
	private PixelPoint renderOffset;
	private int row;
	private int column;
	private int zLevel;
	private final SpriteAsset asset;
	private ColorFilter colorFilter;
	
	/**
	 * Column comes before row in this parameter list.
	 */
	public SimpleInstruction(SpriteAsset asset, int zLevel, PixelPoint renderOffset, int column, int row){
		this.renderOffset = renderOffset;
		this.row = row;
		this.column = column;
		this.asset = asset;
		this.zLevel = zLevel;
		this.colorFilter = ColorFilter.none();
	}
	
	/**
	 * The flat index counts row by row; index 7 on a 3-column asset gives row 2, column 1.
	 */
	public SimpleInstruction(SpriteAsset asset, int zLevel, PixelPoint renderOffset, int index){
		this.renderOffset = renderOffset;
		this.row = index / asset.columns;
		this.column = index % asset.columns;
		this.asset = asset;
		this.zLevel = zLevel;
		this.colorFilter = ColorFilter.none();
	}

	public SimpleInstruction(ObjectNode json) {
		this.renderOffset = PixelPoint.fromJson((ObjectNode)json.get("renderOffset"));
		this.zLevel = json.get("zLevel").asInt();
		this.asset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
		// When present, "index" wins over "row" and "column". When it is absent, both of those
		// fields must be present.
		if (json.get("index") != null){
			int index = json.get("index").asInt();
			this.row = index / this.asset.columns;
			this.column  = index % this.asset.columns;
		}else{
			this.row = json.get("row").asInt();
			this.column  = json.get("column").asInt();
		}
		this.colorFilter = Optional.ofNullable(json.get("colorFilter")).map(j -> ColorFilter.fromJson((ObjectNode)j)).orElse(ColorFilter.none());
	}

	@Override
	public int getSpriteRow() {
		return row;
	}

	@Override
	public int getSpriteColumn() {
		return column;
	}

	@Override
	public SpriteAsset getAsset() {
		return asset;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return this.renderOffset;
	}
	
	@Override
	public int zLevel(){
		return zLevel;
	}

	@Override
	public void setZLevel(int zLevel) {
		this.zLevel = zLevel;
	}

	@Override
	public ColorFilter getColorFilter() {
		return colorFilter;
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		this.colorFilter = filter;
	}
	
	/**
	 * Sets the same field as setColorFilter but returns this instance, so it can be chained after
	 * a constructor.
	 */
	public SimpleInstruction withColorFilter(ColorFilter filter){
		this.colorFilter = filter;
		return this;
	}

	public void setRow(int row) {
		this.row = row;
	}
	
	public void setColumn(int column) {
		this.column = column;
	}
	
	/**
	 * Uses the same row-by-row split as the index constructor.
	 */
	public void setIndex(int index){
		this.row = index / asset.columns;
		this.column = index % asset.columns;
	}

	public void setRenderOffset(PixelPoint renderOffset) {
		this.renderOffset = renderOffset;
	}
	
}
