/*
 * Runs the global quit action whenever triggered, by any interactor; the JSON constructor ignores
 * its argument.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class QuitEvent implements InteractorEvent {

	public QuitEvent(ObjectNode json){}

	public QuitEvent() {
	}

	@Override
	public void trigger(Interactor interactor) {
		Globals.quit.run();
	}

}
