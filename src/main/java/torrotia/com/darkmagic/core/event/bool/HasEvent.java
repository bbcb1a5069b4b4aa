/*
 * Asks the global persist service's hasOther about the stored id on every evaluation, so the
 * answer can change between calls.
 */
package torrotia.com.darkmagic.core.event.bool;

import torrotia.com.darkmagic.Globals;

public class HasEvent implements BoolExpression {

    private final String eventId;

    public HasEvent(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public boolean get() {
        return Globals.persistService.hasOther(eventId);
    }
}
