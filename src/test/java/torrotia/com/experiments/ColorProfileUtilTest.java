package torrotia.com.experiments;

import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ColorProfileUtilTest {

    /**
     * Run from the repository root, main recolours the dungeon2 sheet with profile 2 into
     * dungeon2-p2.png, which is deleted again.
     */
    @Test
    void mainWritesTheRecolouredSheetBesideTheSource() throws IOException {
        Path output = Path.of("graphics/zone-dungeon2/dungeon2-p2.png");
        try {
            ColorProfileUtil.main(new String[0]);

            BufferedImage source = ImageIO.read(new File("graphics/zone-dungeon2/dungeon2.png"));
            BufferedImage recoloured = ImageIO.read(output.toFile());
            assertEquals(source.getWidth(), recoloured.getWidth());
            assertEquals(source.getHeight(), recoloured.getHeight());
        } finally {
            Files.deleteIfExists(output);
        }
    }

    /**
     * A half-transparent red pixel of the sheet takes the profile's green and keeps its own alpha.
     * The sheet and the profile are swapped in for the run and put back after.
     */
    @Test
    void aHalfTransparentPixelIsRecolouredWithItsAlpha() throws IOException {
        Path sheet = Path.of("graphics/zone-dungeon2/dungeon2.png");
        Path profile = Path.of("graphics/zone-dungeon2/dungeon2-profile-2.png");
        Path output = Path.of("graphics/zone-dungeon2/dungeon2-p2.png");
        byte[] sheetBytes = Files.readAllBytes(sheet);
        byte[] profileBytes = Files.readAllBytes(profile);
        try {
            BufferedImage source = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
            source.setRGB(1, 0, 0x80FF0000);
            ImageIO.write(source, "png", sheet.toFile());
            BufferedImage colours = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
            colours.setRGB(1, 0, 0x00FF00);
            ImageIO.write(colours, "png", profile.toFile());

            ColorProfileUtil.main(new String[0]);

            BufferedImage recoloured = ImageIO.read(output.toFile());
            assertEquals(0, recoloured.getRGB(0, 0));
            assertEquals(0x8000FF00, recoloured.getRGB(1, 0));
        } finally {
            Files.write(sheet, sheetBytes);
            Files.write(profile, profileBytes);
            Files.deleteIfExists(output);
        }
    }
}
