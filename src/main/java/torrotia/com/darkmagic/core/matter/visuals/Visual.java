/*
 * Marker for matter placed in a basket's visual slot; it adds no members to Matter.
 */
package torrotia.com.darkmagic.core.matter.visuals;

import torrotia.com.darkmagic.core.matter.Matter;

public interface Visual extends Matter {}
