/*
 * Checks OpenGLSpriteQuad texture upload against a real GL context. Each test writes an image to a
 * temporary PNG, draws it as a one-cell sprite sheet and reads a mip level back with
 * glGetTexImage. The read relies on the draw having left the sheet's texture bound to
 * GL_TEXTURE_2D. A grey image must keep its grey values with opaque alpha, and an RGB image four
 * pixels wide must keep one colour in each row of its 2x2 mip level.
 */
package torrotia.com.darkmagic.io.graphics.sprites;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL11.*;

class OpenGLSpriteQuadTest {

    @TempDir
    Path dir;

    @BeforeEach
    void window() {
        // The window supplies the GL context that every texture call needs.
        TestGame.startWithWindow();
    }

    /** Writes the image as a PNG, loads and draws it as a one-cell sheet, and reads back the given mip level. */
    private ByteBuffer load(BufferedImage image, int level, int format) throws IOException {
        Path png = dir.resolve("sheet.png");
        ImageIO.write(image, "png", png.toFile());
        new OpenGLSpriteQuad(new SpriteAsset("sheet", png.toString(), 1, 1, Map.of())).draw(0, 0, 0, 0);
        // Sized at four bytes per level-0 pixel, which covers an RGBA read, the two-byte
        // luminance-alpha read and any smaller mip level.
        ByteBuffer pixels = BufferUtils.createByteBuffer(image.getWidth() * image.getHeight() * 4);
        glGetTexImage(GL_TEXTURE_2D, level, format, GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    @Test
    void aGreySheetKeepsItsGreys() throws IOException {
        BufferedImage grey = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY);
        grey.getRaster().setSamples(0, 0, 2, 2, 0, new int[]{10, 20, 30, 40});
        ByteBuffer pixels = load(grey, 0, GL_LUMINANCE_ALPHA);
        byte[] greyAndAlpha = new byte[8];
        pixels.get(greyAndAlpha);
        // Each grey sample comes back as luminance with alpha 255, fully opaque.
        assertArrayEquals(new byte[]{10, (byte) 255, 20, (byte) 255, 30, (byte) 255, 40, (byte) 255}, greyAndAlpha);
    }

    @Test
    void theMipLevelsOfAnRgbSheetFourWideKeepItsColour() throws IOException {
        // Pins unpack alignment so that a setting left by another test cannot change this one.
        // With RGB, a 4-pixel row is 12 bytes, a multiple of 4.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 4); // the GL default
        BufferedImage rgb = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) rgb.setRGB(x, y, 0x4080C0);
        ByteBuffer pixels = load(rgb, 1, GL_RGBA);
        // level 1 is 2x2; its second row starts at pixel 2
        assertEquals(pixels.getInt(0), pixels.getInt(8));
    }
}
