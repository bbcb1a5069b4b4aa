/*
 * Exposes an object's life as a mutable Quantity.
 */
package torrotia.com.darkmagic.core.matter;

public interface LifeObject {

    Quantity getLife();
}
