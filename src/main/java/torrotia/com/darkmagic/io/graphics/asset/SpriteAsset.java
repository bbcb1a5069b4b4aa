/*
 * Describes a sprite sheet: a name, an image path, a grid of rows by columns cells, and a mapping
 * between ARGB color ints. Jackson builds it from JSON through the annotated constructor, and
 * getMapped derives a recolored variant that keeps the same image and grid.
 */
package torrotia.com.darkmagic.io.graphics.asset;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

public class SpriteAsset {

    public final String name;
    public final String path;
    public final int rows;
    public final int columns;
    public final Map<Integer, Integer> customColorMapping;

    /**
     * Gives an empty immutable mapping instead of null.
     */
    SpriteAsset(String name, String path, int rows, int columns) {
        this(name, path, rows, columns, Collections.emptyMap());
    }

    @JsonCreator
    public SpriteAsset(
            @JsonProperty("name") String name,
            @JsonProperty("path") String path,
            @JsonProperty("rows") int rows,
            @JsonProperty("columns") int columns,
            @JsonProperty("customColorMapping") Map<Integer, Integer> customColorMapping) {
        this.name = name;
        this.path = path;
        this.rows = rows;
        this.columns = columns;
        this.customColorMapping = customColorMapping;
    }

    /**
     * Only the name and the mapping change; the given map is stored as is.
     */
    public SpriteAsset getMapped(String name, Map<Integer, Integer> colorMapping) {
        return new SpriteAsset(name, this.path, this.rows, this.columns, colorMapping);
    }

}
