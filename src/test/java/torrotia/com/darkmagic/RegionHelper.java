package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.input.Input;

import java.util.stream.Collectors;

/**
 * Small steps shared by the region tests: a BlueWizard in region2, key taps with ticks, and the
 * text of the open dialog.
 */
public class RegionHelper {

    public static final String REGION2 = "maps/regions/region2";

    /** A new BlueWizard standing on region2's spawn (2,3), facing east. */
    public static BlueWizard inRegion2(GameLogic logic) {
        BlueWizard player = new BlueWizard();
        logic.setPlayer(player);
        new LoadRegionEvent(REGION2, null).trigger(player);
        return player;
    }

    /** Taps the key as GameLoop feeds it, then runs 20 ticks (one step or a dialog's reel). */
    public static void press(GameLogic logic, Input.InputCode code) {
        logic.startInput(code);
        logic.endInput(code);
        ticks(logic, 20);
    }

    public static void ticks(GameLogic logic, int n) {
        for (int i = 0; i < n; i++) logic.oneTick();
    }

    /** The glyphs of every page of the dialog on top, without spaces and line breaks. */
    public static String dialogText(GameLogic logic) {
        StandardDialog dialog = (StandardDialog) logic.getDialogs().findFirst().orElseThrow();
        return dialog.getPages().stream()
                .flatMap(p -> p.getInstructions().stream())
                .map(i -> String.valueOf(((DialogCharacter) i).getInstruction().c))
                .collect(Collectors.joining());
    }
}
