/*
 * Loads the game from "save.json" through SaveAndLoad after re-enabling the quick menu and
 * clearing any boss. It runs for any interactor, and the JSON constructor reads nothing.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.persist.SaveAndLoad;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class LoadSaveEvent implements InteractorEvent {

    public LoadSaveEvent(ObjectNode json) {
    }

    public LoadSaveEvent() {
    }

    @Override
    public void trigger(Interactor interactor) {
        Globals.logic.setQuickMenuEnabled(true);
        Globals.logic.clearBoss();
        SaveAndLoad.load(Globals.logic, Globals.persistService, "save.json");
    }

}
