/*
 * Holds decoded pixel bytes with their size and component count, and reads or writes single pixels
 * as packed ARGB ints. applyColorProfile uses those reads and writes to swap exact colours. Byte
 * offsets are computed at four bytes per pixel in R, G, B, A order.
 */
package torrotia.com.darkmagic.io.graphics.sprites;

import torrotia.com.avivutil.Require;

import java.nio.ByteBuffer;
import java.util.Map;

public class ImageStbi {
	
	public final int components;
	public final int width;
	public final int height;
	public final ByteBuffer data;

	public ImageStbi(int components, int width, int height, ByteBuffer data) {
		this.components = components;
		this.width = width;
		this.height = height;
		this.data = data;
	}
	
	/**
	 * Keys and values are packed ARGB ints in the form getRgba returns. Only exact matches are
	 * swapped. An empty map returns before any pixel is read.
	 */
	public void applyColorProfile(Map<Integer, Integer> mapping){
		if (mapping.isEmpty()) return;
		for (int y = 0; y < height; y++){
			for (int x = 0; x< width; x++){
				int current = getRgba(x,y);
				Integer swap = mapping.get(current);
				if (swap != null) {
					setRgba(x,y,swap.intValue());
				}
			}
		}
	}
	
	public int getRgba(int x, int y){
		checkCoordinates(x, y);
		byte red = getByte(x, y, 0);
		byte green = getByte(x, y, 1);
		byte blue = getByte(x, y, 2);
		byte alpha = getByte(x, y, 3);
		// Alpha goes in the high byte. Bytes R 0x12, G 0x34, B 0x56, A 0xFF give 0xFF123456.
		return getRgbaAsInt(alpha, red, green, blue);
	}

	public int getRgb(int x, int y) {
		byte red = getByte(x, y, 0);
		byte green = getByte(x, y, 1);
		byte blue = getByte(x, y, 2);
		// Alpha is forced to 0xFF. The coordinates are still checked, inside getByte.
		return getRgbaAsInt((byte)255, red, green, blue);
	}

	public void setRgba(int x, int y, int rgba){
		checkCoordinates(x, y);	
		setByte(x, y, 0, getRed(rgba));
		setByte(x, y, 1, getGreen(rgba));
		setByte(x, y, 2, getBlue(rgba));
		setByte(x, y, 3, getAlpha(rgba));
	}

	public void setRgb(int x, int y, int rgb) {
		// Adding 0xFF000000 sets alpha to 255 only when the top byte of rgb is zero; 0x123456
		// becomes 0xFF123456.
		setRgba(x, y, rgb + 0xFF000000);
	}
	
	private byte getByte(int x, int y, int component) {
		checkCoordinates(x, y);
		// For width 10, pixel (3,2), component 1, the offset is 4 * (2*10 + 3) + 1 = 93.
		return data.get(4 * (y * width + x) + component);
	}

	private void setByte(int x, int y, int component, byte b){
		data.put(4 * (y * width + x) + component, b);
	}
	
	private void checkCoordinates(int x, int y){
		Require.isTrue(x < width);
		Require.isTrue(y < height);
	}

	private byte getAlpha(int rgb) {
		return (byte) ((rgb >> 24) & 0xFF);
	}

	private byte getRed(int rgb) {
		return (byte) ((rgb >> 16) & 0xFF);
	}

	private byte getGreen(int rgb) {
		return (byte) ((rgb >> 8) & 0xFF);
	}

	private byte getBlue(int rgb) {
		return (byte) (rgb  & 0xFF);
	}
	
	/**
	 * Masking with 0xFF stops sign extension, so a byte above 127 cannot fill the higher bits.
	 */
	private int getRgbaAsInt(byte alpha, byte red, byte green, byte blue) {
		return (alpha & 0xFF) << 24 |
		        (red & 0xFF) << 16 |
		        (green & 0xFF) << 8  |
		        (blue & 0xFF) << 0 ;
	}
}
