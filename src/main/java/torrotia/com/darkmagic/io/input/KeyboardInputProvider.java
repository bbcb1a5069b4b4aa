/*
 * Turns GLFW key events for one window into logical codes. init registers a key callback, run
 * while GLFW processes events, that adds codes to the pressed and released sets and records the
 * last pressed key; callers read the sets and then call clear. Bindings are seeded from
 * defaultMappings in the constructor, and custom ones are put over them in init.
 */
package torrotia.com.darkmagic.io.input;

import torrotia.com.avivutil.BiDirectionalMap;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;

public class KeyboardInputProvider implements InputProvider {

    /**
     * The poll methods return these sets themselves, not copies; as EnumSets they hold a code once
     * however many events arrive before clear.
     */
    private final EnumSet<Input.InputCode> pressed = EnumSet.noneOf(Input.InputCode.class);
    private final EnumSet<Input.InputCode> released = EnumSet.noneOf(Input.InputCode.class);
    private final BiDirectionalMap<Input.InputCode, Integer> mappings;

    /**
     * -1 means no key has been pressed since the last pollRaw.
     */
    private int currentRawKey = -1;

    public KeyboardInputProvider() {
        mappings = new BiDirectionalMap<>();
        mappings.addAllA(defaultMappings());
    }

    public void init(long lwjglWindow, Map<Input.InputCode, Integer> customMappings) {

        GLFW.glfwInit();

        GLFW.glfwSetKeyCallback(lwjglWindow, (window, key, scancode, action, mods) -> {

            boolean ctrlDown = (mods & GLFW.GLFW_MOD_CONTROL) != 0;
            boolean shiftDown = (mods & GLFW.GLFW_MOD_SHIFT) != 0;

            // Shift+T and Shift+L add their shortcut codes outside the bindings; the key event
            // still goes on to gameSpecific below.
            if (shiftDown && action == GLFW.GLFW_PRESS) {
                switch (key) {
                    case GLFW.GLFW_KEY_T -> pressed.add(Input.InputCode.SC_TEST_AREA);
                    case GLFW.GLFW_KEY_L -> pressed.add(Input.InputCode.SC_HOTLOAD_GRAPHICS);
                }
            }

            // Only a fresh press records the raw key; repeats and releases leave it unchanged.
            if (action == GLFW.GLFW_PRESS) {
                currentRawKey = key;
            }

            gameSpecific(key, action);
        });

        setCustomMappings(customMappings);
    }

    /**
     * Read-and-reset: after a press of Enter, two calls return GLFW_KEY_ENTER and then -1.
     */
    @Override
    public int pollRaw() {
        int raw = currentRawKey;
        currentRawKey = -1;
        return raw;
    }

    @Override
    public Collection<Input.InputCode> pollPressed() {
        return pressed;
    }

    @Override
    public Collection<Input.InputCode> pollReleased() {
        return released;
    }

    @Override
    public void clear() {
        released.clear();
        pressed.clear();
    }

    /**
     * Main-purpose game specific keys.
     */
    private void gameSpecific(int key, int action) {

        // GLFW reports keys it cannot identify as GLFW_KEY_UNKNOWN, which is -1.
        if (key < 0) {
            return;
        }

        Input.InputCode code = mappings.getA(key);
        if (code == null) {
            return;
        }

        // force update on repeat
        boolean pressed = action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT;

        // Any other action, which for key events is GLFW_RELEASE, counts as a release. Holding A
        // gives one PRESS then REPEATs, so A1 lands in pressed again on each poll while repeats
        // keep arriving.
        if (pressed) {
            this.pressed.add(code);
        } else {
            this.released.add(code);
        }
    }

    public void setCustomMappings(Map<Input.InputCode, Integer> map) {
        map.forEach(mappings::put);
    }

    @Override
    public Map<Input.InputCode, Integer> defaultMappings() {
        // Builds a new immutable map on each call; Map.ofEntries rejects duplicate keys, so each
        // code here has one raw key.
        return Map.ofEntries(
                Map.entry(Input.InputCode.RIGHT, GLFW.GLFW_KEY_RIGHT),
                Map.entry(Input.InputCode.LEFT, GLFW.GLFW_KEY_LEFT),
                Map.entry(Input.InputCode.UP, GLFW.GLFW_KEY_UP),
                Map.entry(Input.InputCode.DOWN, GLFW.GLFW_KEY_DOWN),

                Map.entry(Input.InputCode.A1, GLFW.GLFW_KEY_A),
                Map.entry(Input.InputCode.A2, GLFW.GLFW_KEY_S),
                Map.entry(Input.InputCode.A3, GLFW.GLFW_KEY_D),
                Map.entry(Input.InputCode.Y1, GLFW.GLFW_KEY_X),
                Map.entry(Input.InputCode.OK, GLFW.GLFW_KEY_ENTER),

                Map.entry(Input.InputCode.N1, GLFW.GLFW_KEY_1),
                Map.entry(Input.InputCode.N2, GLFW.GLFW_KEY_2),
                Map.entry(Input.InputCode.N3, GLFW.GLFW_KEY_3),
                Map.entry(Input.InputCode.N4, GLFW.GLFW_KEY_4),
                Map.entry(Input.InputCode.N5, GLFW.GLFW_KEY_5),

                Map.entry(Input.InputCode.OPTIONS, GLFW.GLFW_KEY_ESCAPE),
                Map.entry(Input.InputCode.LOAD_SAVE, GLFW.GLFW_KEY_I),

                Map.entry(Input.InputCode.UI_ZOOM_OUT, GLFW.GLFW_KEY_EQUAL),
                Map.entry(Input.InputCode.UI_ZOOM_IN, GLFW.GLFW_KEY_MINUS),
                Map.entry(Input.InputCode.UI_MUTE_SOUND, GLFW.GLFW_KEY_M),
                Map.entry(Input.InputCode.UI_PAUSE, GLFW.GLFW_KEY_SPACE),
                Map.entry(Input.InputCode.UI_TICK, GLFW.GLFW_KEY_PERIOD)
        );
    }

    /**
     * GLFW names only printable keys, so arrows fall back to specialKeyNames; a key with neither,
     * such as Enter, gives an empty Optional.
     */
    @Override
    public Optional<String> getRawKeyName(int key) {
        return Optional.ofNullable(GLFW.glfwGetKeyName(key, 0))
                .or(() -> Optional.ofNullable(specialKeyNames.get(key)));
    }

    @Override
    public Optional<Input.InputCode> getInputCode(int key) {
        return Optional.ofNullable(mappings.getA(key));
    }

    private final Map<Integer, String> specialKeyNames = Map.ofEntries(
            Map.entry(GLFW.GLFW_KEY_RIGHT, "→"),
            Map.entry(GLFW.GLFW_KEY_DOWN, "↓"),
            Map.entry(GLFW.GLFW_KEY_LEFT, "←"),
            Map.entry(GLFW.GLFW_KEY_UP, "↑")
    );

    @Override
    public Integer getRawKey(Input.InputCode code) {
        return mappings.getB(code);
    }

    @Override
    public void putMapping(Input.InputCode code, Integer rawKey) {
        mappings.put(code, rawKey);
    }

    /**
     * Empties both views of the bindings, then puts every default back, which drops all custom
     * bindings.
     */
    @Override
    public void resetMappings() {
        mappings.getA().clear();
        mappings.getB().clear();
        setCustomMappings(defaultMappings());
    }

    @Override
    public Map<Input.InputCode, Integer> getMappings() {
        return mappings.getA();
    }
}
