/*
 * Turns map JSON definitions into keyed suppliers that create terrain, simple interactors,
 * pickups, agents and spatial events, plus optional music and text. Each add call merges one file:
 * it first resolves named render instructions against a table shared across calls, then registers
 * each category's entries under their symbol key, overwriting keys from earlier calls. MapLoader
 * calls add for each import and then for the map itself, and reads the package-visible supplier
 * maps directly when placing cells. Suppliers run lazily, so every get builds a new object, and
 * items get a new id each time.
 */
package torrotia.com.darkmagic.core.maploader;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.dialog.TextStore;
import torrotia.com.darkmagic.core.event.Event;
import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.matter.Identifiable;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.BasicInteractor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.pickups.Pickup;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.io.sound.SoundAsset;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

public class MapItemFactory {

    /**
     * Placeholder prefixes in class names expand to these package names followed by a dot; see
     * getClassName.
     */
    private final static String matterPath = Matter.class.getPackageName() + ".";
    private final static String eventPath = Event.class.getPackageName() + ".";
    private final static String terrainPath = Terrain.class.getPackageName() + ".";
    private final static String interactorPath = BasicInteractor.class.getPackageName() + ".";
    private final static String agentPath = Agent.class.getPackageName() + ".";
    private final static String pickupsPath = Pickup.class.getPackageName() + ".";

    private SoundAsset music;
    private TextStore textual;
    /**
     * Keyed by the single symbol character used in the map text file, and shared by every add
     * call, so later files override earlier keys.
     */
    Map<String, Supplier<Terrain>> terrainSuppliers = new HashMap<>();
    Map<String, Supplier<SimpleInteractor>> interactorSuppliers = new HashMap<>();
    Map<String, Supplier<Agent>> agentsSuppliers = new HashMap<>();
    Map<String, Supplier<Pickup>> pickupSuppliers = new HashMap<>();
    Map<String, Supplier<SpatialEvent>> eventSuppliers = new HashMap<>();
    /**
     * Rebuilt on every add from all events registered so far, so after the last add it knows every
     * event.
     */
    EventFactory eventFactory;

    /**
     * Named render instructions collected from every file passed to add, so a later file may refer
     * to names defined in an earlier one.
     */
    private final ObjectNode globalRenderInstructions = Globals.objectMapper.createObjectNode();
    // Shared by all add calls, so imported and local items never get the same id.
    private final AtomicInteger idCounter = new AtomicInteger();

    /**
     * Expects renderInstructions, terrain, simpleInteractors, events, pickups and agents to hold
     * JSON objects; music and textual are optional and replace earlier values only when present.
     */
    public void add(ObjectNode json, String mapName) {
        // The counter advances only when a supplier runs, so ids read map:SimpleName:0,
        // map:SimpleName:1 in creation order across all added files.
        Function<String, String> idgen = className -> {
            String simple;
            try {
                simple = Class.forName(className).getSimpleName();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException();
            }
            return String.join(":", mapName, simple, String.valueOf(idCounter.getAndIncrement()));
        };
        // Rewrites each item's references in place, inside the same nodes later passed to
        // constructors, so constructors see full instruction objects.
        setRenderInstructionRefs(json, (ObjectNode) json.get("terrain"));
        setRenderInstructionRefs(json, (ObjectNode) json.get("simpleInteractors"));
        setTerrainSuppliers((ObjectNode) json.get("terrain"), terrainSuppliers);
        setEventSuppliers((ObjectNode) json.get("events"), eventSuppliers);
        // Items registered in this call capture this instance, which holds only the events from
        // this call and earlier ones, not events from files added later.
        eventFactory = new EventFactory(eventSuppliers);
        setItemSuppliers((ObjectNode) json.get("pickups"), idgen, pickupSuppliers, eventFactory);
        setItemSuppliers((ObjectNode) json.get("simpleInteractors"), idgen, interactorSuppliers, eventFactory);
        setItemSuppliers((ObjectNode) json.get("agents"), idgen, agentsSuppliers, eventFactory);
        Optional.ofNullable(json.get("music"))
                .map(j -> StaticSoundAsset.valueOf(j.asText()))
                .ifPresent(asset -> music = asset.config);
        Optional.ofNullable(json.get("textual")).map(j ->
                TextStore.loadStore(j.asText(), Globals.settingsService.getSettings().language))
                .ifPresent(store -> {
                    textual = store;
                });
    }


    private void setTerrainSuppliers(ObjectNode json, Map<String, Supplier<Terrain>> suppliers) {
        json.fields().forEachRemaining(symbol -> {
            // An entry without a class field is refused while registering, not later when the map
            // is built.
            if (!symbol.getValue().has("class")) {
                throw new IllegalStateException();
            }
            // Terrain classes need a constructor that takes only the entry's ObjectNode; terrain
            // gets no id and no event factory.
            suppliers.put(symbol.getKey(), () ->
                    new ReflectBuilder<Terrain>(getClassName(symbol.getValue()))
                            .withConstructorParamClasses(ObjectNode.class)
                            .withConstructorParams(symbol.getValue())
                            .get());
        });
    }

    /**
     * Item classes need a constructor taking (ObjectNode, EventFactory, String), where the last
     * argument is the generated id; the raw casts let a Supplier<Identifiable> lambda be stored as
     * Supplier<T>.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T extends Identifiable> void setItemSuppliers(
            ObjectNode json, Function<String, String> idgen, Map<String, Supplier<T>> suppliers, EventFactory eventFactory) {
        Require.notNull(json).fields().forEachRemaining(symbol -> {
            if (!symbol.getValue().has("class")) {
                throw new IllegalStateException();
            }
            suppliers.put(symbol.getKey(), (Supplier) (Supplier<Identifiable>) () ->
                    new ReflectBuilder<T>(getClassName(symbol.getValue()))
                            .withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
                            .withConstructorParams(symbol.getValue(), eventFactory,
                                    idgen.apply(getClassName(symbol.getValue())))
                            .get());

        });
    }


    private void setEventSuppliers(ObjectNode json, Map<String, Supplier<SpatialEvent>> suppliers) {
        // Each get builds a new SpatialEvent from the same definition node.
        json.fields().forEachRemaining(
                symbol -> suppliers.put(symbol.getKey(), () -> new SpatialEvent((ObjectNode) symbol.getValue())));

    }

    private void setRenderInstructionRefs(ObjectNode json, ObjectNode category) {
        json.get("renderInstructions").fields().forEachRemaining(f ->
                globalRenderInstructions.set(f.getKey(), f.getValue()));
        // An item list such as ["torch", {...}] becomes [the torch definition, {...}]: objects
        // stay inline and names are swapped for the shared definition, while items without the
        // field are left as they are.
        category.elements().forEachRemaining(t -> {
            ObjectNode item = (ObjectNode) t;
            JsonNode instructionRefs = item.get("renderInstructions");
            if (instructionRefs == null) {
                return;
            }
            item.remove("renderInstructions");
            ArrayNode instructions = item.putArray("renderInstructions");
            instructionRefs.forEach(ref -> {
                if (ref.isObject()) {
                    instructions.add(ref);
                } else if (ref.isTextual()) {
                    ObjectNode i = (ObjectNode) globalRenderInstructions.get(ref.asText());
                    // A name defined neither in this file nor in an earlier one stops loading,
                    // with that name in the message.
                    Require.notNull(i, "Missing def for render instruction '" + ref.asText() + "'");
                    instructions.add(i);
                } else {
                    // Numbers, booleans and nested arrays are not valid references.
                    throw new IllegalStateException();
                }
            });

        });
    }

    public static String getClassName(JsonNode node) {
        String name = node.get("class").asText();
        return getClassName(name);
    }

    /**
     * Expands one placeholder and drops the one separator character after it, so "${agent}.Goblin"
     * becomes the agent package plus "Goblin"; a name without a placeholder is returned unchanged
     * as a fully qualified name.
     */
    public static String getClassName(String name) {
        if (name.startsWith("${matter}")) {
            name = matterPath + name.substring(10);
        } else if (name.startsWith("${event}")) {
            name = eventPath + name.substring(9);
        } else if (name.startsWith("${terrain}")) {
            name = terrainPath + name.substring(11);
        } else if (name.startsWith("${simple}")) {
            name = interactorPath + name.substring(10);
        } else if (name.startsWith("${agent}")) {
            name = agentPath + name.substring(9);
        } else if (name.startsWith("${pickups}")) {
            name = pickupsPath + name.substring(11);
        }
        return name;
    }

    /**
     * Null until add has run; after that, the factory built by the latest add.
     */
    public EventFactory getEventFactory() {
        return eventFactory;
    }

    public Optional<SoundAsset> getMusic() {
        return Optional.ofNullable(music);
    }

    public Optional<TextStore> getTextual() {
        return Optional.ofNullable(textual);
    }


}
