/*
 * Gathers input from a keyboard and, when one is found, a gamepad behind a single polling call.
 * create binds a keyboard provider to the given GLFW window with custom bindings laid over its
 * defaults, and adds the gamepad provider only if its init reports a device. poll passes each
 * provider's pressed and released codes to the callbacks and clears them, then pumps GLFW events,
 * so key events gathered in that pump are delivered on the next poll. All mapping reads and edits
 * go to the first provider, which create always makes the keyboard.
 */
package torrotia.com.darkmagic.io.input;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class Input {

    private final List<InputProvider> providers;

    public static Input create(long windowReference, Map<InputCode, Integer> customMappings) {

        List<InputProvider> list = new ArrayList<>(2);
        KeyboardInputProvider keyboardInputProvider = new KeyboardInputProvider();
        keyboardInputProvider.init(windowReference, customMappings);
        list.add(keyboardInputProvider);

        Ps4InputProvider ps4InputProvider = new Ps4InputProvider();
        if (ps4InputProvider.init()) {
            list.add(ps4InputProvider);
        }

        return new Input(list);
    }

    /**
     * The list is kept as given: its order decides which provider is primary and which one pollRaw
     * asks first.
     */
    public Input(List<InputProvider> inputProviders) {
        this.providers = inputProviders;
    }

    public void poll(Consumer<InputCode> pressed, Consumer<InputCode> released) {

        providers.forEach(p -> {
            p.pollPressed().forEach(pressed);
            p.pollReleased().forEach(released);
            p.clear();
        });

        GLFW.glfwPollEvents();
    }

    /**
     * Returns the first non-negative raw key in provider order, or -1 when none has one; the
     * keyboard resets its key on read, so each press is returned once.
     */
    public int pollRaw() {
        for (InputProvider provider : providers) {
            int raw = provider.pollRaw();
            if (raw >= 0) {
                return raw;
            }
        }
        return -1;
    }

    public void setMapping(InputCode code, int rawKey) {
        getPrimaryProvider().putMapping(code, rawKey);
    }

    public Optional<String> getRawKeyName(int key) {
        return getPrimaryProvider().getRawKeyName(key);
    }

    public int getRawKey(InputCode code) {
        return getPrimaryProvider().getRawKey(code);
    }

    public Optional<InputCode> getInputCode(int key) {
        return getPrimaryProvider().getInputCode(key);
    }

    public String getInputName(InputCode code) {
        // Codes with no key, or whose key has no name, show as "?".
        return Optional.ofNullable(getPrimaryProvider().getRawKey(code)).flatMap(this::getRawKeyName)
                .orElse("?");
    }

    public void resetMappings(){
        getPrimaryProvider().resetMappings();
    }

    public Map<InputCode, Integer> getMappings() {
        return getPrimaryProvider().getMappings();
    }

    public Map<InputCode, Integer> defaultMappings() {
        return getPrimaryProvider().defaultMappings();
    }

    private InputProvider getPrimaryProvider() {
        // for now we just use the first provider
        return providers.get(0);
    }

    public enum InputCode {
        LEFT, DOWN, RIGHT, UP, A1, A2, A3, A4, Y1, Y2, SC_TEST_AREA, SC_HOTLOAD_GRAPHICS,
        LOAD_SAVE, OPTIONS, N1, N2, N3, N4, N5, OK, UI_ZOOM_IN, UI_ZOOM_OUT, UI_PAUSE, UI_MUTE_SOUND,
        UI_TICK
    }


}
