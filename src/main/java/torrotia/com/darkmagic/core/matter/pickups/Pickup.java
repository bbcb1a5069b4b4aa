/*
 * Contract for board items an agent can collect: pickupBy applies the effect. The defaults give
 * every pickup no life quantity and tell persistence not to store position info. fromJson builds a
 * pickup by reflection from the class name that the map item factory reads out of the JSON.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.Identifiable;
import torrotia.com.darkmagic.core.matter.LifeObject;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.persist.Persistable;

import com.fasterxml.jackson.databind.node.ObjectNode;

public interface Pickup extends Matter, Identifiable, LifeObject, Persistable {
	void pickupBy(Agent agent, Board board);

	@Override
	default Quantity getLife() {
		return Quantity.none;
	}

	@Override
	default boolean shouldPersistPositionInfo() {
		return false;
	}

	static Pickup fromJson(ObjectNode json, EventFactory eventFactory, String id) {
		// The named class must declare an (ObjectNode, EventFactory, String) constructor; each
		// pickup class here has one.
		return new ReflectBuilder<Pickup>(MapItemFactory.getClassName(json))
				.withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
				.withConstructorParams(json, eventFactory, id)
				.get();
	}
}
