/*
 * Stores values by rectangular Bounds and keeps a symmetric neighbour graph between them. Point
 * lookups scan every entry for bounds containing the point. put links the new bounds to each
 * stored bounds found one cell outside it and adds the reverse link, so neighbour queries are
 * plain map reads.
 */
package torrotia.com.darkmagic.core.region;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.geometry.Point2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class SectorMap<T> {
    private Map<Bounds, T> sectorMap = new HashMap<>();
    /**
     * For each stored bounds, the bounds found next to it when either of them was added.
     */
    private Map<Bounds, Set<Bounds>> links = new HashMap<>();

    /**
     * Linear in the number of sectors; if several bounds contain p, any one of them may be
     * returned.
     */
    public Optional<T> get(Point2 p) {
        return sectorMap.entrySet().stream()
                .filter(sector -> sector.getKey().contains(p))
                .map(Map.Entry::getValue)
                .findAny();
    }

    public Optional<Bounds> getBounds(Point2 p) {
        return sectorMap.entrySet().stream()
                .filter(sector -> sector.getKey().contains(p))
                .map(Map.Entry::getKey)
                .findAny();
    }

    public void put(Bounds bounds, T t) {
        Require.isTrue(get(bounds.getLower()).isEmpty(), "Overlapping sectors for point " + bounds.getLower().toString());
        Require.isTrue(get(bounds.getUpper()).isEmpty(), "Overlapping sectors for point " + bounds.getUpper().toString());
        sectorMap.put(bounds, t);
        setNeighbours(bounds);
    }

    public Stream<T> getNeighbors(Bounds bounds) {
        // Bounds that were never put give an empty stream.
        return links.getOrDefault(bounds, Collections.emptySet()).stream().map(b -> sectorMap.get(b));
    }

    private void setNeighbours(Bounds bounds) {
        Set<Bounds> neighbors = new HashSet<>();
        // Probes the cells one step outside each edge, the four diagonal corners included.
        for (int i = bounds.getLower().getX() - 1; i <= bounds.getUpper().getX() + 1; i++) {
            getBounds(Point2.of(i, bounds.getLower().getY() - 1)).ifPresent(neighbors::add);
            getBounds(Point2.of(i, bounds.getUpper().getY() + 1)).ifPresent(neighbors::add);
        }
        // The upper row is excluded here because the first loop already probed it, corners
        // included: for (0,0)-(2,2) the first loop checks x -1..3 at y -1 and 3, this one y -1..2
        // at x -1 and 3.
        for (int i = bounds.getLower().getY() - 1; i < bounds.getUpper().getY() + 1; i++) {
            getBounds(Point2.of(bounds.getLower().getX() - 1, i)).ifPresent(neighbors::add);
            getBounds(Point2.of(bounds.getUpper().getX() + 1, i)).ifPresent(neighbors::add);
        }

        links.put(bounds, neighbors);

        // The reverse link lets sectors added earlier see this one as a neighbour.
        neighbors.forEach(n -> links.computeIfAbsent(n, k -> new HashSet<>()).add(bounds));
    }

    public Collection<T> getValues() {
        // HashMap.values() is a live view, so later puts show up in it.
        return sectorMap.values();
    }
}
