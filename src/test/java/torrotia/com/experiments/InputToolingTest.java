package torrotia.com.experiments;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class InputToolingTest {

    /**
     * Needs GLFW not yet initialised, so it is skipped when a game window of another test in this
     * JVM owns GLFW.
     */
    @Test
    void initStartsGlfwBeforeAskingForGamepads() {
        List<Integer> errors = new ArrayList<>();
        GLFWErrorCallback previous = GLFW.glfwSetErrorCallback((code, description) -> errors.add(code));
        try {
            assumeTrue(GLFW.glfwGetCurrentContext() == 0, "a game window owns GLFW");
            GLFW.glfwTerminate();
            errors.clear();

            new InputTooling().init();

            assertFalse(errors.contains(GLFW.GLFW_NOT_INITIALIZED), "GLFW errors: " + errors);
        } finally {
            Objects.requireNonNull(GLFW.glfwSetErrorCallback(previous)).free();
        }
    }
}
