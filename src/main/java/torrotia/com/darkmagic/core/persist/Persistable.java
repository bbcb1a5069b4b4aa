/*
 * Contract for board objects with an id, a position and a life level whose state the global
 * persistence service records. persist and persistDestroyed only forward to its add and
 * addDestroyed.
 */
package torrotia.com.darkmagic.core.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.geometry.Pointable;
import torrotia.com.darkmagic.core.matter.Identifiable;
import torrotia.com.darkmagic.core.matter.LifeObject;

public interface Persistable extends Pointable, LifeObject, Identifiable {

    boolean shouldPersistPositionInfo();

    default void persist() {
        Globals.persistService.add(this);
    }

    default void persistDestroyed() {
        Globals.persistService.addDestroyed(this);
    }
}
