/*
 * Saves the game to "save.json" when a player-controlled interactor triggers it, and shows a
 * blocking "Progress saved!" dialog only on the first save recorded in the persist service.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.persist.SaveAndLoad;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class SaveEvent implements InteractorEvent {

	public SaveEvent(ObjectNode json) {
	}

	public SaveEvent() {
	}

	@Override
	public void trigger(Interactor interactor) {
		if(!isPlayerControlled(interactor)){
			return;
		}
		
		// The marker is read before it is added, so on the first save savedOnce is false and the
		// dialog shows. Every later save finds the marker and returns right after saving.
		final boolean savedOnce = Globals.persistService.hasOther("$_first_save");
		Globals.persistService.addOther("$_first_save");
		SaveAndLoad.save(Globals.logic, Globals.persistService, "save.json", (ControllableAgent) interactor);

		if (savedOnce) {
			return;
		}
		Globals.logic.getDialogController().startDialog(StandardDialog.builder()
				.withDefaultFont(FontInstructionSet.ooc())
				.withBlocking(true)
				.withText("Progress saved!")
				.get());
	}

}
