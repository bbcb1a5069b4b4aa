/*
 * A trigger contract for events that take no interactor.
 */
package torrotia.com.darkmagic.core.event;

public interface Event {

    void trigger();
}
