/*
 * Joins the interactor event contract with Pointable, for events that carry a position.
 */
package torrotia.com.darkmagic.core.event;

import torrotia.com.darkmagic.core.geometry.Pointable;

public interface PointableEvent extends InteractorEvent, Pointable {
}
