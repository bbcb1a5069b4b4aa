/*
 * Scans a region folder once to build an index of its sectors without loading their grids.
 * populate reads info.json for the starting sector name and optional music. Each subfolder not
 * starting with "_" then becomes an UnloadedSector, with bounds taken from the folder name and a
 * name taken from a .json file inside it; names must be unique and the map size must match the
 * bounds. The index is a SectorMap keyed by bounds, which answers point lookups and neighbour
 * queries, while getGrid builds a full Grid only when asked. populate must run before any getter
 * returns useful data.
 */
package torrotia.com.darkmagic.core.region;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.MapLoader;
import torrotia.com.darkmagic.io.sound.SoundAsset;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

public class SectorLoader {
    private SoundAsset music;
    private String regionName;

    /**
     * Holds just the name, map path and bounds of a sector; its grid is built later by getGrid.
     */
    public static class UnloadedSector {
        public final String name;
        public final String location;
        public final Bounds bounds;

        public UnloadedSector(String name, String location, Bounds bounds) {
            this.name = name;
            this.location = location;
            this.bounds = bounds;
        }
    }
    /**
     * Keyed by bounds; SectorMap.put rejects a sector whose lower or upper corner already falls
     * inside a stored one.
     */
    private final SectorMap<UnloadedSector> sectors = new SectorMap<>();
    private String startingSectorName;

    public void populate(String regionName, String regionPath) {
        this.regionName = regionName;
        var folder = new File(regionPath);

        // Read first; an unreadable info.json stops populate with an IllegalStateException before
        // any sector is indexed.
        loadSectorInfo(regionPath);

        Set<String> sectorNames = new HashSet<>();
        // HashSet.add returns false for a name already seen, so a second folder with the same
        // sector name fails the Require check.
        Consumer<String> uniqueSectorNameChecker = sectorName -> Require.isTrue(sectorNames.add(sectorName));

        getFiles(folder)
                .filter(File::isDirectory)
                .filter(f -> !f.getName().startsWith("_"))
                .forEach(file -> {
                    var bounds = sectorFileNameToBounds(file.getName());
                    String sectorName = getSectorName(file);
                    uniqueSectorNameChecker.accept(sectorName);

                    // The location is the folder path plus the sector name, e.g. folder a_0,0-9,9
                    // holding town.json gives a_0,0-9,9/town, the path later handed to MapLoader.
                    var unloadedSector = new UnloadedSector(
                            sectorName,
                            file.getPath().concat("/").concat(sectorName),
                            bounds
                    );

                    Require.isTrue(bounds.size().getX() >= 1);
                    Require.isTrue(bounds.size().getY() >= 1);

                    // The map is loaded here only to check its size, read as a list of rows where
                    // each row's size is the width: a bounds size of (19, 14) requires 15 rows of
                    // 20 entries.
                    var list = MapLoader.getMap(unloadedSector.location);
                    Require.isTrue(list.get(0).size() == bounds.size().getX() + 1, () -> "map width was not " + (bounds.size().getX() + 1) + " (was " + list.get(0).size() + ")");
                    Require.isTrue(list.size() == bounds.size().getY() + 1, () -> "map height was not " + (bounds.size().getY() + 1) + " (was " + list.size() + ")");

                    sectors.put(
                            bounds,
                            unloadedSector
                    );
                });
    }

    private void loadSectorInfo(String regionPath) {
        try {
            // The cast assumes the root is a JSON object; music, if present, must name a
            // StaticSoundAsset constant, otherwise valueOf throws IllegalArgumentException.
            var json = (ObjectNode) Globals.objectMapper.readTree(new File(regionPath.concat("/").concat("info.json")));
            startingSectorName = json.get("startingSector").asText();
            Optional.ofNullable(json.get("music"))
                    .map(j -> StaticSoundAsset.valueOf(j.asText()))
                    .ifPresent(asset -> music = asset.config);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Stream<File> getFiles(File folder) {
        // listFiles returns null when the path is not a readable directory, which becomes a
        // NullPointerException here.
        return Arrays.stream(Objects.requireNonNull(folder.listFiles()));
    }

    /**
     * Takes the text after the last underscore as two corners split by '-', each written 'x,y':
     * "cave_0,0-19,14" gives Bounds((0,0), (19,14)). A name without exactly two corners of two
     * integers fails Require or parseInt.
     */
    private Bounds sectorFileNameToBounds(String name) {
        String[] nameParts = name.split("_");
        String[] corners = nameParts[nameParts.length - 1].split("-");
        Require.isTrue(corners.length == 2);

        Function<String, Point2> splitToPoint = str -> {
            String[] split = str.split(",");
            Require.isTrue(split.length == 2);
            return new Point2(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        };

        var p1 = splitToPoint.apply(corners[0]);
        var p2 = splitToPoint.apply(corners[1]);

        return new Bounds(p1, p2);
    }

    public String getStartingSector() {
        return startingSectorName;
    }

    /**
     * Linear scan over all sectors by name; throws NoSuchElementException when no sector has that
     * name.
     */
    public UnloadedSector getSector(String name) {
        return sectors.getValues().stream()
                .filter(s -> s.name.equals(name))
                .findAny()
                .orElseThrow();
    }

    public Stream<UnloadedSector> getNeighbors(Bounds bounds) {
        return sectors.getNeighbors(bounds);
    }

    public Optional<UnloadedSector> get(Point2 point2) {
        return sectors.get(point2);
    }

    public Collection<UnloadedSector> getSectors() {
        return sectors.getValues();
    }

    /**
     * Builds a new MapLoader on every call, offset to the sector's lower corner, so each call
     * yields a fresh Grid rather than a cached one.
     */
    public Grid getGrid(UnloadedSector sector) {
        return new MapLoader(sector.location, sector.bounds.getLower()).get().getGrid();
    }

    public String getRegionName() {
        return regionName;
    }

    /**
     * Any .json file in the folder supplies the name with its five-character ".json" suffix
     * removed; with several, which one wins is not fixed, and with none an IllegalStateException
     * is thrown.
     */
    private String getSectorName(File folder) {
        return getFiles(folder)
                .filter(f -> f.getName().endsWith(".json"))
                .map(f -> f.getName().substring(0, f.getName().length() - 5))
                .findAny()
                .orElseThrow(IllegalStateException::new);
    }

    public Optional<SoundAsset> getMusic() {
        return Optional.ofNullable(music);
    }
}
