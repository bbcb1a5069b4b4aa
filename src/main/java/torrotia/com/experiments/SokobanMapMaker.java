/*
 * Converts a text Sokoban level into a tile map. createMap copies the rows into a char grid,
 * flood-fills from the player to tell inside floor from outside space, and translates each cell
 * through a symbol table into a three-character code. The codes go space-separated, one row per
 * line, to maps/sokoban/<name>.txt, next to a JSON file copied from sokoban1.json.
 */
package torrotia.com.experiments;

import torrotia.com.darkmagic.core.geometry.Point2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SokobanMapMaker {

	public static void main(String[] args) throws IOException {
		String map = "  #####  \n" + 
			"###   ## \n" + 
			"#  $#  # \n" + 
			"#  .@.$##\n" + 
			"##.# #  #\n" + 
			" # $    #\n" + 
			" ##  ####\n" + 
			"  ####   ";
		createMap(map, "microcosmos40");
	}

	public static void createMap(String map, String name) throws IOException {
		String[] split = map.split("\n");
		StringBuilder result = new StringBuilder();
		// Width comes from the first row, so no later row may be longer.
		var raw = new char[split.length][split[0].length()];
		// If the map has no '@' or '+', crawl returns at once and no floor is marked.
		int playerX = -1;
		int playerY = -1;
		for (int j=0; j<split.length; j++) {
			for (int i=0; i<split[j].length(); i++) {
				char c = split[j].charAt(i);
				raw[j][i] = c;
				// If several player cells exist, the last one scanned wins.
				if (c == '@' || c == '+') {
					playerY = j;
					playerX = i;
				}
			}
		}
		// Reached spaces become '_' and map to "'__", while unreached ones stay ' ' and map to
		// "___": in the level in main, row 0 column 0 stays outside, while row 3 column 1 is
		// reached from the player through the goal beside it.
		crawl(raw, new HashSet<>(), playerX, playerY);

		for (int j=0; j<split.length; j++) {
			for (int i=0; i<split[j].length(); i++) {
				char c = raw[j][i];
				result.append(mapping.get(c));
				result.append(" ");
			}
			// Drops the space after the row's last code.
			result.deleteCharAt(result.length() -1);
			result.append("\n");
		}	
		save(name, getJson(), result.toString());
		System.out.println(result.toString());
	}

	// flood-fills from the player, marking reachable empty floor as '_'
	private static void crawl(char[][] raw, Set<Point2> visited, int x, int y) {

		if (visited.contains(Point2.of(x, y))) {
			return;
		}

		if (y < 0 || y >= raw.length) {
			return;
		}

		if (x < 0 || x >= raw[y].length) {
			return;
		}
	
		// Marking before the wall check means walls are also visited only once.
		visited.add(Point2.of(x, y));
		char c = raw[y][x];

		if (c == '#') {
			return;
		}

		// Boxes, goals and the player keep their symbol but do not stop the fill, so floor behind
		// them is still reached.
		if (c == ' ') {
			raw[y][x] = '_';
		}

		crawl(raw, visited, x + 1, y);
		crawl(raw, visited, x - 1, y);
		crawl(raw, visited, x, y + 1);
		crawl(raw, visited, x, y - 1);
	}

	private static void save(String name, ObjectNode json, String map) throws IOException {
		new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValue(new File("maps/sokoban/"+name+".json"), json);
		Files.writeString(Paths.get("maps/sokoban/"+name+".txt"), map);
	}

	private static ObjectNode getJson() throws IOException {
		return (ObjectNode) new ObjectMapper().readTree(new File("maps/sokoban/sokoban1.json"));
	}

	/**
	 * Keys are the level symbols plus '_', which only crawl produces.
	 */
	private static Map<Character,String> mapping = Map.ofEntries(
		Map.entry('#', "W__"),
		Map.entry('$', "'B_"),
		Map.entry('.', "'X_"),
		Map.entry('*', "'Ø_"),
		Map.entry('@', "'_@"),
		Map.entry('+', "'X@"),
		Map.entry(' ', "___"),
		Map.entry('_', "'__"));
}
