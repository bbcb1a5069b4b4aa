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
}
