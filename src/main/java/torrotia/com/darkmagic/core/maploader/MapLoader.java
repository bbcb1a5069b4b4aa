/*
 * Loads a map named N from N.json, which holds imports and item definitions, and from N.txt, a
 * grid of three-character cells, then returns the populated grid together with its factory as a
 * Mappa. The factory must exist before cells are built, so get runs loadFactory on first use and
 * keeps the result. Imports are added before the map's own JSON, so the map's own symbol
 * definitions replace imported ones. Each get rebuilds the whole grid through the suppliers,
 * producing new instances with fresh ids.
 */
package torrotia.com.darkmagic.core.maploader;

import torrotia.com.avivutil.Require;
import torrotia.com.avivutil.Try;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.pickups.Pickup;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class MapLoader implements Supplier<Mappa> {

    private final String mapName;
    /**
     * Added to every cell coordinate and to both corners of the grid bounds.
     */
    private final Point2 offset;
    private MapItemFactory itemFactory;

    public MapLoader(String mapName, Point2 offset) {
        this.mapName = mapName;
        this.offset = offset;
    }

    public MapItemFactory loadFactory() {
        try {
            ObjectNode objectNode = MapLoader.getJson(mapName, Collections.emptyMap());
            itemFactory = new MapItemFactory();
            Optional.ofNullable(objectNode.get("import"))
                    .ifPresent(j -> j.elements().forEachRemaining(el -> handleImport(itemFactory, el)));
            itemFactory.add(objectNode, mapName);
        } catch (RuntimeException e) {
            // Any failure, including read errors that getJson wraps, is rethrown with the map
            // name.
            throw new IllegalStateException(mapName + " load failed", e);
        }
        return itemFactory;
    }

    @Override
    public Mappa get() {
        if (itemFactory == null) {
            loadFactory();
        }
        try {
            Grid grid = populateMap(itemFactory);
            return new Mappa(grid, itemFactory);
        } catch (RuntimeException e) {
            throw new IllegalStateException(mapName + " load failed", e);
        }
    }

    private Grid populateMap(MapItemFactory itemFactory) {
        List<List<Symbols>> symbols = MapLoader.getMap(mapName);
        int upperY = symbols.size() - 1;
        // Width comes from the first line only: a shorter later line throws in the loop below, and
        // a file with no lines throws here.
        int upperX = symbols.get(0).size() - 1;
        // With 3 lines of 5 cells and offset (10,20), the bounds run from (10,20) to (14,22); a
        // map one line tall or one cell wide fails the strict Bounds check.
        var bounds = new Bounds(Point2.zero().add(offset), Point2.of(upperX, upperY).add(offset));
        Grid data = new Grid(bounds, Collections.emptyList());
        for (int j = 0; j < symbols.size(); j++) {
            for (int i = 0; i < symbols.get(0).size(); i++) {
                Symbols syms = symbols.get(j).get(i);
                // Cell i of line j lands at (i, j) plus the offset, so (2,1) becomes (12,21) with
                // the offset above.
                Point2 point = new Point2(i, j).add(offset);
                // The character '_' marks an empty cell, where no basket is placed.
                if (syms.terrain != '_') {
                    Basket basket = new Basket();
                    // Every non-empty cell needs terrain, so an undefined terrain symbol stops
                    // loading.
                    Terrain instance = Optional.ofNullable(itemFactory.terrainSuppliers.get(String.valueOf(syms.terrain))).map(Supplier::get)
                            .orElseThrow(() -> new IllegalStateException("Undefined terrain symbol '" + syms.terrain + "'"));
                    basket.setTerrain(instance, point);
                    // The middle character is looked up in the interactor, pickup and agent maps
                    // in turn; each map that defines it adds its object to the same basket, and a
                    // character that none of them defines adds nothing.
                    Optional.ofNullable(itemFactory.interactorSuppliers.get(String.valueOf(syms.interactor))).map(Supplier::get)
                            .ifPresent(interactor -> basket.setSimpleInteractor(interactor, point));
                    Optional.ofNullable(itemFactory.pickupSuppliers.get(String.valueOf(syms.interactor))).map(Supplier::get)
                            .ifPresent(pickup -> basket.setPickup(pickup, point));
                    Optional.ofNullable(itemFactory.agentsSuppliers.get(String.valueOf(syms.interactor))).map(Supplier::get)
                            .ifPresent(agent -> basket.setAgent(agent, point));
                    Optional.ofNullable(itemFactory.eventSuppliers.get(String.valueOf(syms.event)))
                            .map(Supplier::get)
                            .ifPresent(event -> {
                                // Events get the factory from the last add, which knows every
                                // event, whereas items keep the factory from their own add call.
                                event.afterEventsLoaded(itemFactory.eventFactory);
                                basket.setEvent(event, point);
                            });
                    data.set(basket, point);
                }
            }
        }
        return data;
    }

    public static List<List<Symbols>> getMap(String name) {
        // The file is read as UTF-8, and read or parse errors are rethrown with the map name.
        try (FileReader reader = Try.of(() -> new FileReader(name + ".txt", StandardCharsets.UTF_8)).get()) {
            List<List<Symbols>> map = new ArrayList<>();
            new BufferedReader(reader).lines()
                    .map(MapLoader::getSymbols)
                    .forEach(map::add);
            return map;
        } catch (RuntimeException | IOException e) {
            throw new IllegalStateException(name + " parsing failed", e);
        }
    }

    private static List<Symbols> getSymbols(String line) {
        List<Symbols> symbols = new ArrayList<>();
        // Cells are split on single spaces: "ab. cd." gives two cells, while a double space yields
        // an empty token that fails the length check.
        Arrays.stream(line.split(" ")).forEach(trio -> {
            Require.isTrue(trio.length() == 3, () -> "incomplete square (length = " + trio.length() + ")");
            symbols.add(new Symbols(trio.charAt(0), trio.charAt(1), trio.charAt(2)));
        });
        return symbols;
    }

    private void handleImport(MapItemFactory itemFactory, JsonNode imported) {
        if (imported.isTextual()) {
            // A plain string names a file that is loaded unchanged; imported items carry this
            // map's name in their ids, and imports listed inside an imported file are not
            // followed.
            itemFactory.add(MapLoader.getJson(imported.asText(), Collections.emptyMap()), mapName);
        } else {
            Require.isTrue(imported.isObject());
            // In the object form, replace holds raw text swaps made before parsing: {"@door":"D"}
            // turns every "@door" in that file into "D".
            String name = imported.get("name").asText();
            Map<String, String> replace = new HashMap<>();
            Optional.ofNullable(imported.get("replace"))
                    .map(JsonNode::fields)
                    .ifPresent(fields -> fields.forEachRemaining(f -> replace.put(f.getKey(), f.getValue().asText())));
            itemFactory.add(MapLoader.getJson(name, replace), mapName);
        }
    }

    /**
     * One map cell: the terrain symbol, the occupant symbol shared by interactors, pickups and
     * agents, and the event symbol.
     */
    public static class Symbols {
        private final char terrain;
        private final char interactor;
        private final char event;

        Symbols(char terrain, char interactor, char event) {
            this.terrain = terrain;
            this.interactor = interactor;
            this.event = event;
        }

    }

    private static ObjectNode getJson(String name, Map<String, String> replace) {
        try {
            // Substitution works on raw text, so a key can match inside any name or value; swaps
            // run in HashMap iteration order, which is unspecified.
            String json = Files.readString(Path.of(name + ".json"));
            for (Map.Entry<String, String> e : replace.entrySet()) {
                json = StringUtils.replace(json, e.getKey(), e.getValue());
            }
            // A root that is not a JSON object throws ClassCastException here.
            return (ObjectNode) Globals.objectMapper.readTree(json);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
