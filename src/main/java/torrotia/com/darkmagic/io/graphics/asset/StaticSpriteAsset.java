/*
 * Lists the fixed sprite sheets as constants, each holding one SpriteAsset built at class load
 * from a path relative to the graphics folder and a grid size. The asset name is that relative
 * path without its extension. The stored path joins GlobalConstants.GRAPHICS_LOCATION and the
 * relative path with an empty delimiter, so the folder constant must carry any separator. Callers
 * read config to get the sheet description.
 */
package torrotia.com.darkmagic.io.graphics.asset;

import torrotia.com.darkmagic.GlobalConstants;

import org.apache.commons.lang3.StringUtils;

public enum StaticSpriteAsset {

    /**
     * Arguments are the relative path, then rows, then columns; a 4 by 4 grid splits the image
     * into 16 cells.
     */
    woodland(asset("zone-woodland/woodland.png", 4, 4)),
    woodland_cliffs(asset("zone-woodland/cliffs-woodland.png", 4, 4)),
    woodland_trees(asset("zone-woodland/trees-woodland.png", 2, 2)),
    woodland_water(asset("zone-woodland/water-woodland.png", 2, 2)),
    woodland_beach(asset("zone-woodland/beach-woodland.png", 1, 2)),
    woodland_beachedge(asset("zone-woodland/beachedge-woodland.png", 3, 4)),
    woodland_house(asset("zone-woodland/house-woodland.png", 2, 2)),
    woodland_windmill(asset("zone-woodland/windmill-woodland.png", 2, 2)),
    woodland_walls(asset("zone-woodland/walls-woodland.png", 3, 4)),
    woodland_road(asset("zone-woodland/road-woodland.png", 4, 4)),
    woodhouse_interior(asset("zone-woodhouse/interior-woodhouse.png", 6, 6)),
    /**
     * Two rows of a single column, so the two cells are stacked vertically.
     */
    lava(asset("lava.png", 2, 1)),
    dungeon2(asset("zone-dungeon2/dungeon2.png", 8, 8)),
    dungeon2_key_door(asset("zone-dungeon2/key-door-dungeon2.png", 3, 3)),
    dungeon3(asset("zone-dungeon2/dungeon3.png", 8, 8)),

    /**
     * Only the path string decides which image a constant loads; the constant name plays no part
     * in it.
     */
    wiz_red_1(asset("unit-wizard-blue/red-wiz-1.png", 7, 7)),
    wiz_red_2(asset("unit-wizard-blue/red-wiz-2.png", 7, 7)),
    wiz_blue(asset("unit-wizard-blue/red-wiz-old.png", 8, 8)),
    static_npcs(asset("units/static-npcs.png", 4, 4)),
    propotyping_npcs(asset("units/npcs.png", 5, 5)),
    purpleman(asset("units/purpleman.png", 5, 6)),

    selector(asset("unit-wizard-blue/selector.png", 1, 1)),
    boat(asset("boat.png", 2, 1)),
    giant_beetle_purple(asset("unit-beetle/beetle.png", 5, 4)),
    giant_wasp(asset("units/unit-giant-wasp.png", 2, 2)),
    giant_brown_spider(asset("units/unit-giant-brown-spider.png", 5, 4)),


    skel_swordsman(asset("unit-skel-swordsman/skel-sword.png", 6, 8)),
    skel_swordsman_no_shield(asset("unit-skel-swordsman/skel-sword-no-shield.png", 5, 8)),
    skel_clubman(asset("unit-skel-clubman/skel-club.png", 5, 8)),
    skeleton_archer_standing(asset("unit-skel-archer/skel-archer-standing.png", 2, 2)),
    skel_archer(asset("unit-skel-archer/skel-archer.png", 5, 8)),
    skel_mage(asset("unit-skel-mage/skel-mage.png", 6, 6)),
    golem(asset("unit-golem/golem.png", 1, 1)),

    skel_remains(asset("unit-skel-swordsman/skel-dead.png", 1, 1)),
    projectiles(asset("projectile/projectiles.png", 6, 6)),


    crate(asset("crate.png", 3, 3)),
    chasm(asset("chasm.png", 1, 1)),
    purple(asset("purple.png", 1, 1)),
    spikes(asset("spikes.png", 2, 3)),
    hearts(asset("hearts.png", 4, 3)),
    pickups(asset("pickups.png", 6, 6)),
    prophecy(asset("prophecy.png", 3, 3)),
    harbor(asset("harbor.png", 1, 1)),

    /**
     * Font sheets use the same grid scheme; fontSmall splits its image into 9 rows of 16 columns,
     * 144 cells.
     */
    fontLarge(asset("fonts/fontLarge.png", 7, 8)),
    fontGothic(asset("fonts/gothic.png", 5, 6)),
    fontSmall(asset("fonts/fontSmall.png", 9, 16)),
    glyphs(asset("fonts/glyphs.png", 6, 6)),

    mausoleum(asset("mausoleum.png", 1, 1)),
    tombstones(asset("tombstones.png", 2, 2)),
    shadow(asset("shadow/shadow.png", 3, 2));

    /**
     * Built once per constant, so every user of a constant shares the same SpriteAsset object.
     */
    public final SpriteAsset config;

    StaticSpriteAsset(SpriteAsset assetConfig) {
        this.config = assetConfig;
    }

    /**
     * Example: "zone-woodland/woodland.png" gives the name "zone-woodland/woodland" (text before
     * the last dot) and the path GRAPHICS_LOCATION + "zone-woodland/woodland.png". A path with no
     * dot keeps its whole text as the name, and the color mapping is left empty.
     */
    private static SpriteAsset asset(String path, int rows, int columns) {
        return new SpriteAsset(
                StringUtils.substringBeforeLast(path, "."),
                String.join("", GlobalConstants.GRAPHICS_LOCATION, path),
                rows, columns);
    }

}
