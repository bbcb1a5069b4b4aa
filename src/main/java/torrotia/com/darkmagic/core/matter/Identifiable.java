/*
 * Exposes the string id of an object, as held by AbstractIdPointable.
 */
package torrotia.com.darkmagic.core.matter;

public interface Identifiable {

    String getId();
}
