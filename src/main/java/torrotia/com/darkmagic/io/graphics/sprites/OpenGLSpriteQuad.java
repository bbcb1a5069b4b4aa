/*
 * Draws cells of a sprite sheet as textured quads with immediate-mode OpenGL. The texture is
 * loaded on first use: the image is decoded with stb, colour-remapped, uploaded, and given mip
 * levels by repeated halving. Loading also sets the on-screen cell width and height in pixels. The
 * current colour filter tints each draw, and its brighten count adds extra additive passes.
 */
package torrotia.com.darkmagic.io.graphics.sprites;

import torrotia.com.avivutil.Lazy;
import torrotia.com.darkmagic.core.util.DebugLog;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.stb.STBImage;
import org.lwjgl.stb.STBImageResize;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

import static torrotia.com.darkmagic.io.graphics.util.IOUtil.ioResourceToByteBuffer;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;
import static org.lwjgl.stb.STBImageResize.*;
import static org.lwjgl.system.MemoryStack.stackPush;

public class OpenGLSpriteQuad {

	private static final DebugLog log = DebugLog.create(OpenGLSpriteQuad.class);

	/**
	 * Created lazily, so deleteTexture can tell whether a texture was ever made.
	 */
	private final Lazy<Integer> texture;

	private int columnWidth;
	private int rowHeight;
	private final int columns;
	private final int rows;

	private ColorFilter colorFilter = ColorFilter.none();

	public OpenGLSpriteQuad(SpriteAsset assetConfig){
		this.columns = assetConfig.columns;
		this.rows = assetConfig.rows;
		this.texture = Lazy.of(() -> {
			log.debug("loading image '%s'", assetConfig.name);
			ImageStbi image = loadImage(assetConfig.path);
			image.applyColorProfile(assetConfig.customColorMapping);
			return createTextureAndConsumeImage(image);
		});
	}

	/**
	 * Texture coordinates are fractions of the sheet; column 2 of 8 starts at 0.25.
	 */
	private float columnTextOffset(int column){
		return (float) column / columns;
	}
	private float rowTextOffset(int row){
		return (float) row / rows;
	}

	/**
	 * Binding calls texture.get() first, so the first draw loads the image and sets columnWidth
	 * and rowHeight before _draw uses them.
	 */
	public void draw(int x, int y, int column, int row){
		glBindTexture(GL_TEXTURE_2D, texture.get());
		glColor4d(colorFilter.red, colorFilter.green, colorFilter.blue, colorFilter.alpha);
		_draw(x, y, column, row);
		_brighten(colorFilter.brighten, x, y, column, row);
	}
	private void _draw(float x, float y, int column, int row){
		glBegin(GL_QUADS);
		glTexCoord2f(columnTextOffset(column), rowTextOffset(row));
		glVertex2f(x, y);
		glTexCoord2f(columnTextOffset(column + 1), rowTextOffset(row));
		glVertex2f(x + columnWidth, y);
		glTexCoord2f(columnTextOffset(column + 1), rowTextOffset(row + 1));
		glVertex2f(x + columnWidth, y + rowHeight);
		glTexCoord2f(columnTextOffset(column), rowTextOffset(row + 1));
		glVertex2f(x, y + rowHeight);
		glEnd();
	}

	/**
	 * Blending with GL_ONE adds the sprite's colour on top once per extra pass. The standard alpha
	 * blend is restored afterwards for later draws.
	 */
	private void _brighten(int xTimes, float x, float y, int column, int row){
		if (xTimes == 0) return;
		glBlendFunc(GL_SRC_ALPHA, GL_ONE);
		for (; xTimes-->0;) { //add the sprite on lighting
			_draw(x, y, column, row);
		}
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}

	public void setColorFilter(ColorFilter colorFilter){
		this.colorFilter = colorFilter;
	}

	private ImageStbi loadImage(String imagePath){
		ByteBuffer imageBuffer;
		try {
			imageBuffer = ioResourceToByteBuffer(imagePath);
		} catch (IOException e){
			throw new RuntimeException(e);
		} catch (NullPointerException e) {
			throw new RuntimeException("image '" + imagePath + "' not found!", e);
		}

		int imageComponents;
		ByteBuffer image;

		try (MemoryStack stack = stackPush()) {
			IntBuffer w = stack.mallocInt(1);
			IntBuffer h = stack.mallocInt(1);
			IntBuffer comp = stack.mallocInt(1);

			// Requesting 0 channels keeps the file's own component count, which then picks the GL
			// format.
			image = STBImage.stbi_load_from_memory(imageBuffer, w, h, comp, 0);
			if (image == null) {
				throw new RuntimeException("Failed to load image: " + STBImage.stbi_failure_reason());
			}
			imageComponents = comp.get(0);
			ImageStbi stbi = new ImageStbi(imageComponents, w.get(0), h.get(0), image);
			// A 256-pixel-wide sheet with 8 columns gives cells 32 pixels wide; integer division
			// drops any remainder.
			columnWidth = stbi.width / columns;
			rowHeight = stbi.height / rows;
			return stbi;
		}
	}

	private int createTextureAndConsumeImage(ImageStbi image) {
		int textureId = glGenTextures();
		final int format;


		// GL unpacks rows at 4-byte alignment by default, but RGB and grey rows, and those of the
		// halved mip levels, are tightly packed; alignment 1 reads every level right.
		glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
		if (image.components == 3) {
			format = GL_RGB;
		} else {
			// Colour stays straight (not premultiplied), as the blend function multiplies by alpha.
			glEnable(GL_BLEND);
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			// Four components map to RGBA, two to grey plus alpha, and any other count to grey
			// only.
			format = image.components == 4 ? GL_RGBA : image.components == 2 ? GL_LUMINANCE_ALPHA : GL_LUMINANCE;
		}

		glBindTexture(GL_TEXTURE_2D, textureId);
		// Nearest filtering samples texels without interpolating between them.
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		glTexImage2D(GL_TEXTURE_2D, 0, format, image.width,image.height, 0, format, GL_UNSIGNED_BYTE, image.data);

		// build the mipmap chain by halving the image until it is 1x1
		int mipmapLevel = 0;
		ByteBuffer input_pixels = image.data;
		int input_w = image.width;
		int input_h = image.height;
		int output_w;
		int output_h;

		// Halves each side until both are 1, never going below 1. A 5x3 image gives level 1 at 2x1
		// and level 2 at 1x1.
		while (1 < input_w || 1 < input_h) {
			output_w = Math.max(1, input_w >> 1);
			output_h = Math.max(1, input_h >> 1);

			// The stride is width times components, with no padding, which matches the unpack
			// alignment of 1.
			ByteBuffer output_pixels = MemoryUtil.memAlloc(output_w * output_h * image.components);
			// The alpha channel index is 3 for RGBA, 1 for grey plus alpha, and -1 when there is
			// none.
			STBImageResize.stbir_resize_uint8_generic(
					input_pixels, input_w, input_h, input_w * image.components,
					output_pixels, output_w, output_h, output_w * image.components,
					image.components, image.components == 4 ? 3 : image.components == 2 ? 1 : -1,
					0,
					STBIR_EDGE_CLAMP,
					STBIR_FILTER_MITCHELL,
					STBIR_COLORSPACE_SRGB
			);

			// Level 0's buffer came from stb and must be freed with stbi_image_free. Later levels
			// came from memAlloc and are freed with memFree. After the first pass, image.data is
			// released, so the image must not be read again.
			if (mipmapLevel == 0)STBImage.stbi_image_free(image.data);else MemoryUtil.memFree(input_pixels);
			mipmapLevel++;
			glTexImage2D(GL_TEXTURE_2D, mipmapLevel, format, output_w, output_h, 0, format, GL_UNSIGNED_BYTE, output_pixels);

			input_pixels = output_pixels;
			input_w = output_w;
			input_h = output_h;
		}
		// Frees the last level's buffer, or the stb buffer itself when the image was already 1x1
		// and the loop never ran.
		if (mipmapLevel == 0)STBImage.stbi_image_free(image.data);else MemoryUtil.memFree(input_pixels);
		return textureId;
	}

	public void deleteTexture(){
		// Without this check, a quad that was never drawn would load its image just to delete it.
		if (texture.isEmpty()) return;
		glDeleteTextures(texture.get());
	}
}
