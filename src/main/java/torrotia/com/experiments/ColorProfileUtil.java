/*
 * Recolours a sprite sheet by palette swap. A palette is the list of distinct opaque colours of an
 * image in column-major first-seen order. createProfile writes that list as a one-row PNG strip.
 * replaceColors pairs the source palette with a profile strip's palette by position, then rewrites
 * each non-zero pixel through that mapping, keeping its alpha, and writes the result beside the
 * source.
 */
package torrotia.com.experiments;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ColorProfileUtil {

  public static void main(String[] args) throws IOException {
    replaceColors(
        getOutputPath(StaticSpriteAsset.dungeon2.config, 2),
        StaticSpriteAsset.dungeon2.config.path,
        getProfilePath(StaticSpriteAsset.dungeon2.config, 2)
    );
  }

  private static String getProfilePath(SpriteAsset config, int index) {
    // Every ".png" in the path is removed before the suffix is added, so "a/b.png" with index 2
    // gives "a/b-profile-2.png".
    return config.path.replace(".png","").concat("-profile-"+index+".png");
  }


  private static String getOutputPath(SpriteAsset config, int index) {
    return config.path.replace(".png","").concat("-p"+index+".png");
  }

  static void f() throws IOException {}

  /**
   * The strip goes to the index-1 profile path; a profile used by replaceColors must keep this
   * order and count of colours.
   */
  static void createProfile(SpriteAsset config) throws IOException {
    var colors = getColors(config.path);
    // TYPE_INT_RGB makes the strip opaque, one pixel wide per distinct colour.
    var strip = new BufferedImage(colors.size(), 1, BufferedImage.TYPE_INT_RGB);
    int i=0;
    for (int c : colors) {
      strip.setRGB(i, 0, c);
      i++;
    }
    ImageIO.write(strip, "png", new File(getProfilePath(config, 1)));
  }

  private static List<Integer> getColors(String path) throws IOException {
    BufferedImage img   = ImageIO.read(new File(path));
    var colors = getColors(img);

    // redraw the palette into an opaque RGB strip so colours differing only in alpha collapse
    img = new BufferedImage(colors.size(), 1, BufferedImage.TYPE_INT_RGB);
    int i=0;
    for (int c : colors) {
      img.setRGB(i, 0, c);
      i++;
    }

    // The second pass reads back opaque values, so colours that differed only in alpha become one
    // entry, kept at the first one's position.
    return getColors(img);

  }


  private static List<Integer> getColors(BufferedImage img) {

    int width = img.getWidth();
    int height = img.getHeight();

    // LinkedHashSet drops repeats but keeps first-seen order; with x outer and y inner the scan
    // runs column by column, and getColorMapping relies on this order.
    Set<Integer> colors = new LinkedHashSet<>();
    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        int color = img.getRGB(i, j);
        colors.add(color);
      }
    }
    return new ArrayList<>(colors);

  }

  private static Map<Integer, Integer> getColorMapping(String editImage, String colorMapImage) throws IOException {
    var sourceColors = getColors(editImage);
    var profileColors = getColors(colorMapImage);
    var map = new HashMap<Integer, Integer>();
    // The i-th source colour maps to the i-th profile colour, e.g. [A, B] and [X, Y] give A to X
    // and B to Y, so the counts must match.
    Require.isTrue(sourceColors.size() == profileColors.size());
    for (int i = 0; i < sourceColors.size(); i++) {
      map.put(sourceColors.get(i), profileColors.get(i));
    }
    return map;
    }

  private static void replaceColors(String outputPath, String sourcePath, String colorMapPath) throws IOException {
    Map<Integer, Integer> mapping = getColorMapping(sourcePath, colorMapPath);
    BufferedImage img   = ImageIO.read(new File(sourcePath));
    int width = img.getWidth();
    int height = img.getHeight();

    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        int color = img.getRGB(i, j);
        // Pixels whose ARGB value is 0 (fully transparent black) are left as they are. The mapping
        // keys are opaque, so the colour is looked up opaque and keeps its own alpha.
        if (color != 0) {
          // & binds tighter than |, so a pixel 0x80112233 whose opaque form maps to 0xFF445566
          // becomes 0x80445566.
          img.setRGB(i, j, mapping.get(color | 0xFF000000) & 0xFFFFFF | color & 0xFF000000);
        }
      }
    }

    ImageIO.write(img, "png", new File(outputPath));

  }

}
