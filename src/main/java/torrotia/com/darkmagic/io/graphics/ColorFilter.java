/*
 * Immutable colour multiplier for sprites: four float channels and an integer brighten amount. The
 * identity filter (all channels 1, brighten 0) is one shared instance, and merge combines two
 * filters into one.
 */
package torrotia.com.darkmagic.io.graphics;

import torrotia.com.avivutil.Require;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class ColorFilter {

    private final static ColorFilter none = new ColorFilter();

    public final float red;
    public final float green;
    public final float blue;
    public final float alpha;
    public final int brighten;

    public static ColorFilter none() {
        return none;
    }

    /**
     * Reads only the r, g, b and alpha keys, so brighten is always 0; an all-ones result is
     * swapped for the shared identity instance.
     */
    public static ColorFilter fromJson(ObjectNode json) {
        Require.notNull(json);
        ColorFilter fromJson = new ColorFilter(
                json.get("r").floatValue(),
                json.get("g").floatValue(),
                json.get("b").floatValue(),
                json.get("alpha").floatValue());
        return fromJson.equals(none) ? none : fromJson;
    }

    public static ColorFilter merge(ColorFilter f1, ColorFilter f2) {
        // Channels multiply and brighten adds, e.g. (0.5, 1, 1, 1, 2) merged with (0.5, 1, 1, 0.8,
        // 1) gives (0.25, 1, 1, 0.8, 3); merging with none() yields a new filter equal to the
        // other.
        return new ColorFilter(f1.red * f2.red, f1.green * f2.green, f1.blue * f2.blue, f1.alpha * f2.alpha, f1.brighten + f2.brighten);
    }

    private ColorFilter() {
        this.red = 1f;
        this.green = 1f;
        this.blue = 1f;
        this.alpha = 1f;
        this.brighten = 0;
    }

    public ColorFilter(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.brighten = 0;
    }

    public ColorFilter(float red, float green, float blue, float alpha, int brighten) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.brighten = brighten;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        ColorFilter that = (ColorFilter) o;
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, unlike ==.
        return Float.compare(that.red, red) == 0 &&
                Float.compare(that.green, green) == 0 &&
                Float.compare(that.blue, blue) == 0 &&
                Float.compare(that.alpha, alpha) == 0 &&
                brighten == that.brighten;
    }
}
