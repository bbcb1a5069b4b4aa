/*
 * Terrain tile that removes any non-flying interactor stepping onto it and leaves a falling visual
 * in its place. The static enteredBy holds that logic so other terrains, such as FallingFloor, can
 * reuse it with their own position.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.CustomClosedTerrain;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.core.matter.visuals.FallingMatter;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class BottomlessPit extends CustomClosedTerrain implements Terrain {
	public BottomlessPit(ObjectNode json) {
		super(json);
	}

	@Override
	public void enteredBy(Interactor interactor, Board board) {
		BottomlessPit.enteredBy(this, interactor, board);
	}
	@Override
	public boolean canBeOccupiedByAgent() {
		return true;
	}
	public static void enteredBy(Terrain terrain, Interactor interactor, Board board) {
		// Flying interactors pass over untouched and produce no falling visual.
		if (interactor.isFlying()) {
			return;
		} else if (interactor instanceof Agent) {
			// Agents are killed by zeroing life and removed through clearAgent; anything else is
			// cleared as the simple interactor at its own position.
			interactor.getLife().setLevel(0);
			board.clearAgent((Agent)interactor);
		} else {
			board.clear(interactor.getPosition(), Basket::clearSimpleInteractor);
		}
		// The visual is placed at the terrain's position, not the interactor's, and reuses the
		// interactor's current sprites.
		FallingMatter.setup(board, terrain.getPosition(), interactor.getRenderInstructions());
	}
}
