/*
 * Draws a frame, reapplies settings, and gets or sets the integer draw scale.
 */
package torrotia.com.darkmagic.io.graphics;

import torrotia.com.darkmagic.core.GameLogicInterface;

public interface Renderer {

    void render(GameLogicInterface game, float fps);
    void update();
    void setScale(int scale);
    int getScale();
}
