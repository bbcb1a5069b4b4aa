/*
 * Places a new pickup on the current board each time it triggers. It uses a fixed position, or the
 * triggering interactor's position if none was given. Unlike the other map events, any interactor
 * can trigger it.
 */
package torrotia.com.darkmagic.core.event.map;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.pickups.Pickup;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

public class SpawnPickupEvent implements InteractorEvent {

	private final Point2 position;
	private final ObjectNode pickupJson;
	private Supplier<Pickup> pickup;

	public SpawnPickupEvent(ObjectNode json) {
		position = Optional.ofNullable(json.get("position")).map(p -> new Point2((ObjectNode) p)).orElse(null);
		pickupJson = (ObjectNode) json.get("pickup");
	}

	@Override
	public void afterEventsLoaded(EventFactory eventFactory) {
		// Building is deferred to a supplier created once events are loaded. Each call makes a
		// fresh Pickup with a new random UUID string.
		pickup = () -> Pickup.fromJson(pickupJson, eventFactory, UUID.randomUUID().toString());
	}

	@Override
	public void trigger(Interactor interactor) {

		Point2 pos = position == null ? interactor.getPosition() : position;
		Require.notNull(pos);
		// Fails if trigger runs before afterEventsLoaded.
		Require.notNull(pickup);
		Globals.logic.getBoard().setPickup(pickup.get(), pos);

	}

}
