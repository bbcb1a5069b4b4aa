/*
 * Collects color substitutions given as six-digit hex strings into a map from source to target
 * opaque ARGB ints; define calls chain, and get hands out a snapshot.
 */
package torrotia.com.darkmagic.io.graphics.asset;

import torrotia.com.avivutil.Require;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ColorProfileBuilder implements Supplier<Map<Integer, Integer>> {

    private final Map<Integer, Integer> map = new HashMap<>();

    public ColorProfileBuilder define(String fromHex, String toHex) {
        // A repeated fromHex replaces its earlier target, as HashMap.put overwrites.
        map.put(hexColorToInt(fromHex), hexColorToInt(toHex));
        return this;
    }

    private int hexColorToInt(String hex) {
        // Only exactly six hex digits pass this check, so a leading '#' or an alpha pair is
        // refused.
        Require.isTrue(hex.length() == 6);
        // Adds full alpha, so "FF0000" becomes 0xFFFF0000, which is negative as an int.
        return 0xFF000000 + Integer.parseInt(hex, 16);
    }

    @Override
    public Map<Integer, Integer> get() {
        // Map.copyOf gives an unmodifiable copy, so later define calls leave maps already returned
        // unchanged.
        return Map.copyOf(map);
    }
}
