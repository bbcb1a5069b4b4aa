/*
 * Sends a window's current window size and framebuffer size to two callbacks, reading both from
 * GLFW into stack-allocated buffers, so code that reacts to resizes can also set itself up at
 * start.
 */
package torrotia.com.darkmagic.io.graphics.util;

import org.lwjgl.glfw.GLFWFramebufferSizeCallbackI;
import org.lwjgl.glfw.GLFWWindowSizeCallbackI;
import org.lwjgl.system.MemoryStack;

import java.nio.IntBuffer;

import static org.lwjgl.glfw.GLFW.glfwGetFramebufferSize;
import static org.lwjgl.glfw.GLFW.glfwGetWindowSize;

public class GLFWUtil {

    private GLFWUtil() {
    }

    /**
     * Calls each callback once with the window's current size and framebuffer size, as GLFW would
     * on a resize.
     */
    public static void glfwInvoke(long window, GLFWWindowSizeCallbackI windowSizeCallback,
                                  GLFWFramebufferSizeCallbackI framebufferSizeCallback) {
        // The buffers come from LWJGL's thread-local MemoryStack and are released when the try
        // block closes.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer width = stack.mallocInt(1);
            IntBuffer height = stack.mallocInt(1);

            glfwGetWindowSize(window, width, height);
            windowSizeCallback.invoke(window, width.get(0), height.get(0));

            // The same two ints are reused for the framebuffer size, which GLFW reports in pixels
            // and which can differ from the window size on scaled displays.
            glfwGetFramebufferSize(window, width, height);
            framebufferSizeCallback.invoke(window, width.get(0), height.get(0));
        }
    }
}
