/*
 * Drives the game loop and serves the front end. oneTick advances the world unless a blocking
 * dialog is open: it ticks matter within 20 tiles of the player on the current board, refreshes
 * the life, kraft and boss-life indicators, loads sectors while on the main board, and schedules
 * the game-over menu. Render calls crop the current board to a 7 by 6 radius around the player,
 * and the overlays add the three indicators and the border. Input goes to the quick menu, to save
 * loading, or to the InputReceiver that steers the player. setPlayer, setMainBoard and setBoss or
 * clearBoss must run before the first tick, because oneTick dereferences the player, the board,
 * the indicators and the boss without null checks.
 */
package torrotia.com.darkmagic.core;

import torrotia.com.darkmagic.GlobalMenus;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.dialog.Dialog;
import torrotia.com.darkmagic.core.dialog.DialogController;
import torrotia.com.darkmagic.core.event.global.LoadSaveEvent;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.core.matter.agent.player.NullPlayer;
import torrotia.com.darkmagic.core.region.SectorManager;
import torrotia.com.darkmagic.core.util.QuantityVisual;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.sound.SoundInstruction;

import java.util.List;
import java.util.stream.Stream;

public class GameLogic implements GameLogicInterface {


    private ControllableAgent player;
    private final DialogController dialogController = new DialogController();
    /**
     * Built with the same dialog controller that this class ticks and exposes through getDialogs.
     */
    private final InputReceiver userInputReceiver = new InputReceiver(dialogController);

    private SectorManager sectorManager;
    private Board mainBoard;
    /**
     * currentBoard is either mainBoard or a temporary board set by setTempBoard; sector loading
     * runs only while the two are the same object.
     */
    private Board currentBoard;

    private QuantityVisual lifeIndicator;
    private QuantityVisual kraftIndicator;
    private QuantityVisual bossLifeIndicator;
    /**
     * clearBoss installs a NullPlayer rather than null, because oneTick reads the boss's life on
     * every unblocked tick.
     */
    private Agent currentBoss;

    /**
     * finished() is checked for each matter inside the tick loop, and next() is called once after
     * the loop, so all matter in one tick see the same every16 state.
     */
    private final Ticker every16 = new Ticker(16);
    private final Ticker gameOverDelay = new Ticker(32);

    private boolean quickMenuEnabled = true;

    @Override
   public Stream<PositionedRenderInstruction> getRenderInstructions() {
        // Radii 7 and 6 give a 15 by 13 tile view, matching the border in getOverlay4; the
        // player's render offset is passed as centerOffset, so the view shifts with it.
        return CropUtil.croppedInstructionStream(player, currentBoard, player.getRenderOffset(), 7, 6);
    }

    @Override
    public Stream<SoundInstruction> getSoundInstructions() {
        return Globals.soundInstructionService.nextSoundInstructions();
    }

    @Override
    public Stream<Dialog> getDialogs() {
        return dialogController.getDialogs();
    }

    @Override
    public synchronized void oneTick()  {

        // An open dialog still gets its tick; only a blocking dialog freezes the world, and then
        // tickCount, matter updates, indicators and the game-over check are all skipped.
        if (dialogController.hasDialog()) {
            dialogController.everyTick();
            if (dialogController.isBlocking()) {
                return;
            }
        }

        Globals.tickCount++;
        // The board is captured before iterating, so the check below can tell whether some
        // matter's tick has switched boards midway.
        Board thisTick = this.currentBoard;
        // A radius of 20 is wider than the 7 by 6 view, so nearby off-screen matter keeps running;
        // the stream is collected before forEach starts, so movement during a tick does not change
        // which matter is visited.
        CropUtil.croppedStream(player, currentBoard, 20, 20)
                .forEach(matter -> {
                    // isInBoard skips matter removed earlier in the same tick.
                    if (matter.isInBoard() && thisTick == currentBoard) {
                        // double safety, avoid errors if board change is triggered during iteration.
                        matter.everyTick(currentBoard);
                        if (every16.finished()) matter.every16Tick(currentBoard);
                    }
                });

        every16.next(() -> {
            // will be done with every 16th animation step
            // ...nothing at this time
        });

        // The second arguments 0, 1 and 3 match those given to the QuantityVisual constructors in
        // setPlayer and setBoss.
        lifeIndicator.recalculateCount(player.getLife(), 0);
        kraftIndicator.recalculateCount(player.getKraft(), 1);
        bossLifeIndicator.recalculateCount(currentBoss.getLife(), 3);


        if (inMultiSectorMode()) {
            sectorManager.checkNewSectors(player);
        }
        // Runs on every unblocked tick, after sector loading.
        checkGameOver();
    }

    private boolean inMultiSectorMode() {
        // False on a temporary board or when no SectorManager was set.
        return sectorManager != null && currentBoard == mainBoard;
    }



    @Override
    public List<? extends PositionedRenderInstruction> getOverlay1() {
        return lifeIndicator.getInstructions();
    }

    @Override
    public List<? extends PositionedRenderInstruction> getOverlay2() {
        return kraftIndicator.getInstructions();
    }

    @Override
    public List<? extends PositionedRenderInstruction> getOverlay3() {
        return bossLifeIndicator.getInstructions();
    }

    @Override
    public List<Dialog> getOverlay4() {
        // border with negative Point2.of values
        return CropUtil.BorderBox.generateBorder(7, 6);
    }

    @Override
    public void startInput(Input.InputCode inputCode) {
        // OPTIONS toggles the quick menu only while it is enabled; when it is disabled, OPTIONS
        // falls through to the input receiver like any other code.
        if (inputCode == Input.InputCode.OPTIONS && quickMenuEnabled) {
            dialogController.toggleQuickMenu(() -> GlobalMenus.quickMenu(player));
            return;
        }
        if (inputCode == Input.InputCode.LOAD_SAVE) {
            loadSave();
            return;
        }

        userInputReceiver.start(inputCode);
    }

    @Override
    public void endInput(Input.InputCode inputCode) {
        // End events are passed the current board, unlike start events.
        userInputReceiver.end(currentBoard, inputCode);
    }


    /**
     * A null position means the player is off the board. While any dialog is open, nothing is
     * scheduled, so the game-over menu never opens over another dialog; otherwise, the starter is
     * passed to gameOverDelay once per tick.
     */
    private void checkGameOver() {
        if (player.getPosition() == null) {
            if (dialogController.hasDialog()) {
                return;
            }
            Runnable gameOverDialog = () -> dialogController.startDialog(GlobalMenus.gameOverMenu(player));
            gameOverDelay.next(gameOverDialog);
        }
    }

    public Board getBoard() {
        return currentBoard;
    }

    public Board getMainBoard() {
        return mainBoard;
    }

    /**
     * Sets both references, which also leaves any temporary board.
     */
    public void setMainBoard(Board board) {
        this.mainBoard = board;
        currentBoard = board;
    }

    public void setMainBoard() {
        // Returns from a temporary board to the main board, so sector loading resumes on the next
        // tick.
        currentBoard = mainBoard;
    }

    public void setTempBoard(Board board) {
        currentBoard = board;
    }

    public void setSectorManager(SectorManager sectorManager) {
        this.sectorManager = sectorManager;
    }

    public SectorManager getSectorManager() {
        return this.sectorManager;
    }


    public DialogController getDialogController() {
        return dialogController;
    }

    public InputReceiver getUserInputController() {
        return userInputReceiver;
    }


    private void loadSave() {

        // Without the saved flag, LOAD_SAVE does nothing; otherwise a LoadSaveEvent is triggered
        // with a null argument.
        boolean hasSave = Globals.persistService.hasOther("$_has_save");
        if (!hasSave) {
            return;
        }
        new LoadSaveEvent().trigger(null);

    }



    /**
     * The indicators are rebuilt from the new player's current values before the swap. The
     * receiver then becomes both the agent's input target and its brain, and its queues are
     * cleared after the switch.
     */
    public void setPlayer(ControllableAgent player) {
        this.lifeIndicator = new QuantityVisual(player.getLife(), 0, QuantityVisual.Type.HEARTS, true);
        this.kraftIndicator = new QuantityVisual(player.getKraft(), 1, QuantityVisual.Type.KRAFT, false);
        this.player = player;
        userInputReceiver.setAgent(player);
        this.player.setBrain(userInputReceiver);
        userInputReceiver.clearQueues();
    }

    public ControllableAgent getPlayer() {
        return player;
    }

    public void setQuickMenuEnabled(boolean quickMenuEnabled) {
        this.quickMenuEnabled = quickMenuEnabled;
    }

    public void setBoss(Agent boss) {
        this.currentBoss = boss;
        // The indicator is recreated for every boss, starting from that boss's current life.
        this.bossLifeIndicator = new QuantityVisual(currentBoss.getLife(), 3, QuantityVisual.Type.HEARTS, true);
    }
    public void clearBoss() {
        this.setBoss(new NullPlayer());
    }
}
