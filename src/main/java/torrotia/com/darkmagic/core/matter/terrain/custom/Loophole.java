/*
 * Blockable terrain whose isLoophole answers true for exactly one direction, the one named by
 * loopHoleDirection in its JSON.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.terrain.CustomBlockableTerrain;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class Loophole extends CustomBlockableTerrain implements Terrain {
	private final CardinalDirection loopHoleDirection;
	public Loophole(ObjectNode json) {
		super(json);
		// A missing key fails with a null pointer and an unrecognised name with
		// IllegalArgumentException.
		loopHoleDirection = CardinalDirection.valueOf(json.get("loopHoleDirection").asText());
	}

	@Override
	public boolean isLoophole(CardinalDirection direction) {
		return direction == loopHoleDirection;
	}
}
