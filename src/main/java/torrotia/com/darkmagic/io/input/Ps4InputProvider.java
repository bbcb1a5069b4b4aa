/*
 * Reports gamepad buttons and the direction of the first two axes as logical codes by comparing
 * each reading with the state kept from the last one. init picks a present gamepad among GLFW
 * joystick slots 0 to 15 and fills a fixed button table. All detection, of presses and releases
 * alike, happens inside pollPressed, so it must run before pollReleased in each cycle, as
 * Input.poll does. The binding methods are fixed: they return empty, -1 or null, or do nothing.
 */
package torrotia.com.darkmagic.io.input;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;

public class Ps4InputProvider implements InputProvider {
    private final EnumSet<Input.InputCode> pressed = EnumSet.noneOf(Input.InputCode.class);
    private final EnumSet<Input.InputCode> released = EnumSet.noneOf(Input.InputCode.class);
    /**
     * Indexed by position in the GLFW button buffer; slots left null are ignored. active holds
     * whether each slot was down at the last poll.
     */
    private final Input.InputCode[] mappings = new Input.InputCode[18];
    private final boolean[] active = new boolean[18];
    /**
     * Direction the stick reported at the last poll, or null when centred.
     */
    private Input.InputCode activeAxesCode;

    int deviceId;

    public boolean init() {
        GLFW.glfwInit();

        boolean found = false;
        // The loop does not stop on a match, so the highest-numbered gamepad wins; if none is
        // found deviceId stays 0 and init returns false.
        for (int i = 0; i < 16; i++) {
            boolean present = GLFW.glfwJoystickPresent(i);
            if (present && GLFW.glfwJoystickIsGamepad(i)) {
                found = true;
                deviceId = i;
            }
        }

        initMappings();

        return found;
    }

    @Override
    public Collection<Input.InputCode> pollPressed() {

        ByteBuffer states = GLFW.glfwGetJoystickButtons(deviceId);

        if (states == null) {
            return pressed;
        }

        // id is the button's position in the GLFW buffer and indexes both mappings and active;
        // buttons past the mapped 18 are ignored.
        int id = 0;
        while (states.hasRemaining() && id < mappings.length) {
            byte s = states.get();
            int current = id++;

            boolean isActive = active[current];
            // A slot only becomes active through the press branch below, which skips null codes,
            // so a release here never adds null.
            if (isActive && s == 0) {
                Input.InputCode code = mappings[current];
                active[current] = false;
                released.add(code);
            } else if (!isActive && s != 0) {
                Input.InputCode code = mappings[current];
                if (code == null) {
                    continue;
                }
                pressed.add(code);
                active[current] = true;
            }
        }

        FloatBuffer floats = GLFW.glfwGetJoystickAxes(deviceId);

        if (floats == null) {
            return pressed;
        }

        float x = floats.get(0);
        float y = floats.get(1);

        Input.InputCode code = determineAxesCode(x, y);
        // Changing direction presses the new one and releases the old in the same poll: going from
        // RIGHT to UP adds UP to pressed and RIGHT to released.
        if (code != activeAxesCode) {
            if (code != null) {
                pressed.add(code);
                if (activeAxesCode != null) {
                    released.add(activeAxesCode);
                }
                activeAxesCode = code;
            } else {
                // code is null and differs from activeAxesCode, so activeAxesCode is non-null here
                // and centring releases it.
                released.add(activeAxesCode);
                activeAxesCode = null;
            }
        }

        return pressed;
    }

    /**
     * Ties go to the horizontal codes, since only those branches use >=. Example: (0.5, -0.6) has
     * absY 0.6 > absX 0.5 and y < -0.15, so UP; (0.4, 0.4) gives RIGHT; (0.1, 0.1) gives null.
     */
    Input.InputCode determineAxesCode(float x, float y) {
        float absX = Math.abs(x);
        float absY = Math.abs(y);

        // stick deflections below 0.15 are ignored
        if (x > 0.15 && absX >= absY) {
            return Input.InputCode.RIGHT;
        } else if (x < -0.15 && absX >= absY) {
            return Input.InputCode.LEFT;
        } else if (y > 0.15 && absY > absX) {
            return Input.InputCode.DOWN;
        }
        else if (y < -0.15 && absY > absX) {
            return Input.InputCode.UP;
        }
        return null;
    }

    @Override
    public Collection<Input.InputCode> pollReleased() {
        return released;
    }

    @Override
    public int pollRaw() {
        return -1;
    }

    /**
     * active and activeAxesCode are kept, so held buttons and directions are not pressed again on
     * the next poll.
     */
    @Override
    public void clear() {
        pressed.clear();
        released.clear();
    }

    private void initMappings() {
        mappings[0] = Input.InputCode.A2;
        mappings[1] = Input.InputCode.Y1;
        mappings[2] = Input.InputCode.A1;
        mappings[3] = Input.InputCode.A3;
        mappings[9] = Input.InputCode.OPTIONS;

        mappings[14] = Input.InputCode.UP;
        mappings[15] = Input.InputCode.RIGHT;
        mappings[16] = Input.InputCode.DOWN;
        mappings[17] = Input.InputCode.LEFT;
    }

    @Override
    public Optional<String> getRawKeyName(int key) {
        return Optional.empty();
    }

    @Override
    public Optional<Input.InputCode> getInputCode(int key) {
        return Optional.empty();
    }

    @Override
    public Integer getRawKey(Input.InputCode code) {
        return -1;
    }

    @Override
    public void putMapping(Input.InputCode code, Integer rawKey) {
        // gamepad mappings are fixed
    }

    @Override
    public void resetMappings() {
        // gamepad mappings are fixed
    }

    @Override
    public Map<Input.InputCode, Integer> getMappings() {
        return null;
    }

    @Override
    public Map<Input.InputCode, Integer> defaultMappings() {
        return null;
    }
}
