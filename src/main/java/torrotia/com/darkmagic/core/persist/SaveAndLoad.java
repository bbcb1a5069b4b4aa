/*
 * Writes and reads the player's save file as JSON. save first has the current board, and the main
 * board when they differ, push object records into the persistence service. It then stores that
 * service's state, the region name or board path, the player's position, limbo point, stats and
 * agent data. load rebuilds the persistence state and the player, triggers events that load the
 * saved region or map, and only then places the player on the active board.
 */
package torrotia.com.darkmagic.core.persist;

import torrotia.com.avivutil.Require;
import torrotia.com.avivutil.SiCheck;
import torrotia.com.avivutil.Try;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.com.darkmagic.core.event.map.LoadTempMapEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

public class SaveAndLoad {

    /**
     * The flag lives in otherIds, so hasOther("$_has_save") reports whether a save exists.
     */
    public static void persistHasSave(String path) {
        if (new File(path).exists()) {
            Globals.persistService.addOther("$_has_save");
        }
    }

    public static void checkCanSave(String path) { // can both read and write
        File file = new File(path);
        // A missing file is created with placeholder text so its permissions can be tested, and it
        // is deleted again at the end.
        boolean deleteAfter = false;
        if (!file.exists()) {
            deleteAfter = true;
            Try.run(() -> Files.writeString(file.toPath(), "temp"));
        }
        // If the file is not readable, setReadable is tried and readability is checked again; the
        // write check on the next line works the same way.
        Require.isTrue(file.canRead() || file.setReadable(true) && file.canRead(), "Cannot read save file " + path);
        Require.isTrue(file.canWrite() || file.setWritable(true) && file.canWrite(), "Cannot write to save file" + path);
        if (deleteAfter)
            Try.run(() -> Files.delete(file.toPath()));
    }

    public static void save(GameLogic controller, PersistService persist, String path, ControllableAgent agent) {
        // When a different board is active, the main board is included too, so objects on both
        // boards have fresh records before the service is serialized.
        Globals.persistService.savePersistInfo(controller.getBoard().getBoardData());
        if (controller.getBoard() != controller.getMainBoard())
            Globals.persistService.savePersistInfo(controller.getMainBoard().getBoardData());
        ObjectNode root = Globals.objectMapper.createObjectNode();
        root.set("persistService", persist.toJson());
        Optional.ofNullable(controller.getSectorManager())
                .ifPresent(s -> root.put("region", s.getLoader().getRegionName()));
        controller.getBoard().getPath().ifPresent(s -> root.put("board", s));
        // The last known position is always stored, and limbo only when it is set; load uses limbo
        // as the region entry point when a board path is also present.
        root.putPOJO("position", agent.getLastKnownPosition());
        Optional.ofNullable(agent.getLimboPosition()).ifPresent(p -> root.putPOJO("limbo", p));
        root.put("life", agent.getLife().getLevel());
        root.put("maxLife", agent.getLife().getMax());
        root.put("maxKraft", agent.getKraft().getMax());
        root.put("progress", agent.getProgress().getLevel());
        root.set("agent", agent.toJson());
        File f = new File(path);
        // store1 writes plain JSON through the shared mapper, and load reads it back with load1.
        store1(f, root);
        Globals.persistService.addOther("$_has_save");
    }

    public static void load(GameLogic controller, PersistService persist, String path) {
        File f = new File(path);
        ObjectNode root = SaveAndLoad.load1(f);
        // Persistence state from the running game is dropped before the saved collections are read
        // in.
        persist.clear();
        persist.fromJson((ObjectNode) root.get("persistService"));
        // A file was just read, so the has-save flag is set whatever the stored flags held.
        persist.addOther("$_has_save");
        Point2 position = new Point2((ObjectNode) root.get("position"));
        Point2 limbo = Optional.ofNullable(root.get("limbo")).map(p -> new Point2((ObjectNode) p)).orElse(null);
        JsonNode region = root.get("region");
        JsonNode board = root.get("board");
        // The agent is rebuilt from its own JSON with an empty event factory; life, the maximums
        // and progress are then set from the separate fields.
        ControllableAgent player = (ControllableAgent) Agent.fromJson((ObjectNode) root.get("agent"),
                EventFactory.empty(), null);
        player.getLife().setLevel(root.get("life").asInt());
        player.getLife().setMax(root.get("maxLife").asInt());
        player.getKraft().setMax(root.get("maxKraft").asInt());
        // Kraft is restored full, to its saved maximum, because no kraft level is saved.
        player.getKraft().setLevel(root.get("maxKraft").asInt());
        player.getProgress().setLevel(root.get("progress").asInt());
        controller.setPlayer(player);
        controller.getDialogController().clearDialogs();
        controller.getUserInputController().clearQueues();
        // With both region and board, the player enters the region at the limbo point and the
        // board opens as a temporary map. With a region only, the player enters at the saved
        // position. With no region, the board loads as a map.
        if (region != null) {
            if (board != null) {
                new LoadRegionEvent(region.asText(), limbo).trigger(player);
                new LoadTempMapEvent(board.asText()).trigger(player);
            } else {
                new LoadRegionEvent(region.asText(), position).trigger(player);
            }
        } else {
            new LoadMapEvent(null, null, board.asText()).trigger(player);
        }
        // The player is removed from the now-active board and then set at the saved position, and
        // any pickup on that cell is cleared.
        controller.getBoard().clearAgent(player);
        controller.getBoard().setAgent(player, position);
        controller.getBoard().clear(position, Basket::clearPickup);
        player.setLimboPosition(limbo);
    }

    private static void store1(File f, ObjectNode node) {
        Try.run(() -> Globals.objectMapper.writeValue(f, node));
    }

    private static void store2(File f, ObjectNode node) {
        Try.run(() -> {
            byte[] data = new ObjectMapper().writeValueAsBytes(node);
            data = SiCheck.encode(data);
            Files.write(f.toPath(), data);
        });
    }

    private static ObjectNode load1(File f) {
        return Try.of(() -> (ObjectNode) Globals.objectMapper.readTree(f))
                .get();
    }

    private static ObjectNode load2(File f) {
        return Try.of(() -> {
            byte[] data = Files.readAllBytes(f.toPath());
            data = SiCheck.decode(data);
            return (ObjectNode) new ObjectMapper().readTree(data);
        })
                .get();
    }
}
