/*
 * Starts play in a region made of sectors rather than a single map. trigger loads the region's
 * text store for the current language setting. It then builds a 1000 by 1000 board whose default
 * ground is a water sprite and lets a SectorManager place the global player in a sector. Finally
 * it installs board and manager in the global logic and sets or stops the region's music. The
 * player comes from Globals.logic, not from the interactor, so it must be set first, as
 * NewGameEvent does through SetPlayerEvent.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.dialog.TextStore;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.region.SectorLoader;
import torrotia.com.darkmagic.core.region.SectorManager;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class LoadRegionEvent implements InteractorEvent {

    private final String regionPath;
    /**
     * Null selects the region's starting sector; the JSON constructor always leaves it null.
     */
    private final Point2 loadPos;

    public LoadRegionEvent(String regionPath, Point2 loadPos) {
        this.regionPath = regionPath;
        this.loadPos = loadPos;
    }

    public LoadRegionEvent(ObjectNode json) {
        this.regionPath = json.get("region").asText();
        this.loadPos = null;
    }

    @Override
    public void trigger(Interactor interactor) {

        // Example: region path "regions/a" loads its text from "regions/a/textual".
        final String textualPath = regionPath.concat("/textual");
        final TextStore textStore = TextStore.loadStore(textualPath, Globals.settingsService.getSettings().language);
        Globals.textReferenceService.setStore(textStore);

        final ControllableAgent player = Globals.logic.getPlayer();
        final List<InternalRenderInstruction> defaultInstructions = List.of(new SimpleInstruction(StaticSpriteAsset.woodland_water.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.zero(), 0));
        final Board board = new Board(new Grid(new Bounds(Point2.zero(), Point2.of(1000, 1000)), defaultInstructions));
        final SectorLoader sectorLoader = new SectorLoader();
        sectorLoader.populate(regionPath, regionPath);
        final SectorManager sectorManager = new SectorManager(sectorLoader, board);

        if (loadPos == null) {
            sectorManager.setStartingSector(player);
        } else {
            // loadPos must fall inside a known sector; otherwise orElseThrow raises
            // NoSuchElementException.
            SectorLoader.UnloadedSector sector = sectorManager.getLoader().get(loadPos).orElseThrow();
            sectorManager.setSector(player, sector.name);
        }

        Globals.logic.getDialogController().clearDialogs();
        Globals.logic.setSectorManager(sectorManager);
        Globals.logic.setMainBoard(board);
        Globals.logic.setQuickMenuEnabled(true);
        Globals.logic.clearBoss();

        sectorLoader.getMusic().ifPresentOrElse(
                Globals.soundInstructionService::setCurrentMusic,
                Globals.soundInstructionService::stopCurrentMusic);
    }

}
