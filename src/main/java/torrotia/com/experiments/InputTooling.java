/*
 * Finds a connected gamepad through GLFW and prints the indexes of pressed buttons. init must run
 * first: it initialises GLFW and keeps the last gamepad found among slots 0 to 15; check then
 * prints each non-zero button byte of that joystick.
 */
package torrotia.com.experiments;

import java.nio.ByteBuffer;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

public class InputTooling {

  /**
   * Stays 0 when init finds no gamepad.
   */
  int jid;
  GLFWGamepadState state;

  public static void main(String[] args) {
    new InputTooling().init();
  }

  public void init() {
    GLFW.glfwInit();

    for (int i = 0; i<16; i++) {
      boolean present = GLFW.glfwJoystickPresent(i);
      if (present && GLFW.glfwJoystickIsGamepad(i)) {
        jid = i;
        System.out.println("present = " + i);
        System.out.println(GLFW.glfwGetJoystickName(jid));
      }
    }
  }
  public void check() {
    ByteBuffer states = GLFW.glfwGetJoystickButtons(jid);
    if (states == null) {
      return;
    }
    int id = 0;
    // id tracks the buffer position, which is the button index.
    while (states.hasRemaining()) {
      var s = states.get();
      if (s != 0) {
        System.out.println("button joy = " + s);
        System.out.println("id = " + id);
      }
      id++;
    }
  }
}
