/*
 * An event that does nothing when triggered and keeps the default no-op hooks.
 */
package torrotia.com.darkmagic.core.event;

import torrotia.com.darkmagic.core.matter.interactor.Interactor;

public class NullEvent implements InteractorEvent {

    @Override
    public void trigger(Interactor interactor) {
    }
}
