/*
 * Owns the GLFW window and OpenGL context and draws each frame with the fixed-function pipeline.
 * init must run first: it creates the window, makes the context current and loads GL before any GL
 * call. Resizes and settings changes go through calculateDrawingStart, which picks an integer
 * scale and sets a centring translation on the modelview matrix. It also stores overlay anchor
 * points that render later uses to place the life, kraft and boss overlays. destroy writes the
 * last window size back into settings before tearing everything down.
 */
package torrotia.com.darkmagic.io.graphics;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.GameLogicInterface;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.io.graphics.sprites.OpenGLDialogQuad;
import torrotia.com.darkmagic.io.graphics.sprites.OpenGLSpriteManager;
import torrotia.com.darkmagic.io.graphics.util.GLFWUtil;
import torrotia.com.darkmagic.io.settings.Settings;
import torrotia.com.darkmagic.io.settings.SettingsService;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

import static org.lwjgl.glfw.Callbacks.glfwFreeCallbacks;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

public class OpenGLRenderer implements Renderer {

    private final SettingsService settingsService;
    /**
     * Floor for a windowed size, however small the saved settings are.
     */
    private final int minWindowWidth = 64;
    private final int minWindowHeight = 64;
    private long window;
    private int windowWidth;
    private int windowHeight;
    /**
     * Anchor offsets for the three overlays, recomputed on every scale or size change; null until
     * the first calculateDrawingStart.
     */
    private PixelPoint overlay1Position;
    private PixelPoint overlay2Position;
    private PixelPoint overlay3Position;

    private final ColorFilter globalFilter = ColorFilter.none();

    private final OpenGLSpriteManager spriteManager = new OpenGLSpriteManager();

    private List<OpenGLDialogQuad> border;
    /**
     * A value of 0 or less means pick automatically; calculateDrawingStart then replaces it with a
     * value of at least 1.
     */
    private int scale = -1;

    private final Runnable clearColor = () -> glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

    public OpenGLRenderer(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    public void init(GameLogicInterface game) {
        GLFWErrorCallback.createPrint().set();
        if(!glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW");
        }

        createWindow();

        glfwMakeContextCurrent(window);
        GL.createCapabilities();

        glfwSwapInterval(1);
        glfwShowWindow(window);
        GLFWUtil.glfwInvoke(window, this::windowSizeChanged, OpenGLRenderer::framebufferSizeChanged);
        glfwSetWindowRefreshCallback(window, window -> {
        });
        glEnable(GL_TEXTURE_2D);

        clearColor.run();

        // Built once here, so later changes to overlay 4 are not drawn.
        border = game.getOverlay4().stream().map(OpenGLDialogQuad::new).collect(Collectors.toList());

        spriteManager.init();
    }

    /**
     * Windowed mode clamps the saved size between 64 and the monitor size and centres it, e.g.
     * 3000x900 on a 1920x1080 monitor gives 1920x900 at (0, 90). Fullscreen takes the monitor's
     * mode and passes the monitor to glfwCreateWindow.
     */
    private void createWindow() {
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_RESIZABLE, GLFW_TRUE);
        // A 2.1 context keeps the glBegin and matrix-stack calls used by the drawing code
        // available.
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 2);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 1);

        long primaryMonitor = glfwGetPrimaryMonitor();
        GLFWVidMode vidmode = Objects.requireNonNull(glfwGetVideoMode(primaryMonitor));

        String title = "Spiralforge";
        Settings settings = settingsService.getSettings();
        if(settings.screenMode == SettingsService.ScreenMode.WINDOWED) {
            windowWidth = Math.max(minWindowWidth, Math.min(settings.windowWidth, vidmode.width()));
            windowHeight = Math.max(minWindowHeight, Math.min(settings.windowHeight, vidmode.height()));
            window = glfwCreateWindow(windowWidth, windowHeight, title, 0, 0);
            glfwSetWindowPos(
                    window,
                    (vidmode.width() - windowWidth) / 2,
                    (vidmode.height() - windowHeight) / 2
                            );
        }
        else {
            windowWidth = vidmode.width();
            windowHeight = vidmode.height();

            window = glfwCreateWindow(windowWidth, windowHeight, title, primaryMonitor, 0);
        }

        if(window == 0) {
            throw new RuntimeException("Failed to create the GLFW window");
        }

        glfwSetWindowSizeCallback(window, this::windowSizeChanged);
        glfwSetFramebufferSizeCallback(window, OpenGLRenderer::framebufferSizeChanged);
        glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_HIDDEN);
    }

    /**
     * Runs under a push, so the scale is undone at the pop and the centring translation from
     * calculateDrawingStart stays for the next frame. Later draws cover earlier ones: world,
     * border, the three overlays, dialogs, then the FPS text.
     */
    @Override
    public void render(GameLogicInterface game, float fps) {
        glClear(GL_COLOR_BUFFER_BIT);
        glPushMatrix();

        // The translation sits below this scale, so the centring offsets are in window pixels
        // while everything drawn here is multiplied by scale.
        float scaleFactor = scale;
        GL11.glScalef(scaleFactor, scaleFactor, 1f);

        List<SquareQuad> lifeIndicatorQuads = game.getOverlay1().stream()
                .map(instruction -> new SquareQuad(instruction, globalFilter, overlay1Position))
                .collect(Collectors.toList());

        List<SquareQuad> kraftIndicatorQuads = game.getOverlay2().stream()
                .map(instruction -> new SquareQuad(instruction, globalFilter, overlay2Position))
                .collect(Collectors.toList());

        List<SquareQuad> bossIndicatorQuads = game.getOverlay3().stream()
                .map(instruction -> new SquareQuad(instruction, globalFilter, overlay3Position))
                .collect(Collectors.toList());

        List<SquareQuad> worldQuads = game.getRenderInstructions()
                .map(h -> new SquareQuad(h, globalFilter))
                .collect(Collectors.toList());

        worldQuads.forEach(quad -> quad.draw(spriteManager));
        border.forEach(quad -> quad.draw(spriteManager));
        lifeIndicatorQuads.forEach(quad -> quad.draw(spriteManager));
        kraftIndicatorQuads.forEach(quad -> quad.draw(spriteManager));
        bossIndicatorQuads.forEach(quad -> quad.draw(spriteManager));
        game.getDialogs().forEach(d -> new OpenGLDialogQuad(d).draw(spriteManager));

        if(GlobalConstants.DISPLAY_FPS) {
            DecimalFormat format = new DecimalFormat("0.00");
            String fpsText = format.format(fps);
            // The FPS text is anchored relative to the kraft overlay, with two decimals and no
            // global filter.
            DialogCharacter.simpleText(FontInstructionSet.ooc(), fpsText, overlay2Position.add(PixelPoint.of(66, 98))).stream()
                    .map(it -> new SquareQuad(it, ColorFilter.none()))
                    .forEach(quad -> quad.draw(spriteManager));
        }

        glPopMatrix();
        glfwSwapBuffers(window);
    }

    /**
     * Reapplies settings: the scale first, then the mode. A monitor of 0 in glfwSetWindowMonitor
     * means windowed, using the same clamping and centring as createWindow.
     */
    @Override
    public void update() {
        long primaryMonitor = glfwGetPrimaryMonitor();
        GLFWVidMode vidmode = Objects.requireNonNull(glfwGetVideoMode(primaryMonitor));
        Settings settings = settingsService.getSettings();
        setScale(settings.scale);

        if (settings.screenMode == SettingsService.ScreenMode.WINDOWED) {
            windowWidth = Math.max(minWindowWidth, Math.min(settings.windowWidth, vidmode.width()));
            windowHeight = Math.max(minWindowHeight, Math.min(settings.windowHeight, vidmode.height()));
            glfwSetWindowMonitor(window, 0, 0, 0, windowWidth, windowHeight, 0);
            glfwSetWindowPos(
                    window,
                    (vidmode.width() - windowWidth) / 2,
                    (vidmode.height() - windowHeight) / 2
            );
        }
        else {
            windowWidth = vidmode.width();
            windowHeight = vidmode.height();

            glfwSetWindowMonitor(window, primaryMonitor, 0, 0, windowWidth, windowHeight, 0);
        }
    }


    /**
     * Rereads scale from settings, which drops a previously auto-picked value, so an automatic
     * scale is recomputed for the new size. The projection maps one unit to one window pixel, with
     * the origin at the top left and y pointing down.
     */
    private void windowSizeChanged(long window, int width, int height) {
        this.window = window;
        windowWidth = width;
        windowHeight = height;
        scale = settingsService.getSettings().scale;
        // The pop/push pair discards the previous centring translation before a fresh one is
        // applied, so repeated resizes don't accumulate offsets.
        glPopMatrix();
        glPushMatrix();
        calculateDrawingStart();

        glMatrixMode(GL_PROJECTION);
        glLoadIdentity();
        glOrtho(0.0f, width, height, 0.0f, -1.0f, 1.0f);
        glMatrixMode(GL_MODELVIEW);
    }

    /**
     * The viewport follows the framebuffer size, which can differ from the window size reported in
     * screen coordinates.
     */
    private static void framebufferSizeChanged(long window, int width, int height) {
        glViewport(0, 0, width, height);
    }

    @Override
    public void setScale(int scale) {
        // Clamped to 0..12, e.g. -3 becomes 0 (automatic) and 20 becomes 12.
        this.scale = Math.min(Math.max(0, scale), 12);
        glPopMatrix();
        glPushMatrix();
        calculateDrawingStart();
    }

    /**
     * With a 15x13 frame of 32-pixel squares in a 1280x720 window and automatic scale: the frame
     * is 480x416, 416x352 once the outer ring is removed, and min(1280/352, 720/288) gives scale
     * 2. The start is then (160, -56). Overlay anchors are in the doubled units SquareQuad halves
     * at draw time, giving endX 816 and endY 672.
     */
    private void calculateDrawingStart() {
        int squareSize = 32;

        // 15x13
        int framePixelWidth = GlobalConstants.FRAME_DIAMETER_X * squareSize;
        int framePixelHeight = GlobalConstants.FRAME_DIAMETER_Y * squareSize;
        // remove outer layer
        int pixelWidth = framePixelWidth - (squareSize * 2);
        int pixelHeight = framePixelHeight - (squareSize * 2);
        int overflowThreshold = squareSize * 2;
        if (scale <= 0) {
            scale = Integer.min(
                    getMaxScale(pixelWidth - overflowThreshold, windowWidth),
                    getMaxScale(pixelHeight - overflowThreshold, windowHeight)
            );
        }

        // center screen starting point
        int startX = (windowWidth / 2) - ((framePixelWidth * scale) / 2);
        int startY = (windowHeight / 2) - ((framePixelHeight * scale) / 2);
        glTranslatef(startX, startY, 0);

        // Calculate overlay position starting points at bottom and right edges of the screen
        int diffHeight = (pixelHeight * scale) - windowHeight;
        // A positive difference means the scaled area overflows the window, so the overlays shift
        // inward by the overflow in unscaled units; scale is at least 1 here, so the division is
        // safe.
        int overlayY = diffHeight > 0 ? diffHeight / scale : 0;
        int diffWidth = (pixelWidth * scale) - windowWidth;
        int overlayX = diffWidth > 0 ? diffWidth / scale : 0;
        int endX = overlayX + (Integer.min(pixelWidth * scale, windowWidth) * 2 / scale) - (squareSize / 2);
        int endY = overlayY + (Integer.min(pixelHeight * scale, windowHeight) * 2 / scale) - squareSize;

        // 1: Upper right (life)
        overlay1Position = PixelPoint.of(endX - 2, overlayY);

        // 2: Upper left (kraft)
        overlay2Position = PixelPoint.of(overlayX + 2, overlayY);

        // 3: Lower right (boss)
        overlay3Position = PixelPoint.of(endX - 2, endY - 2);
    }

    private int getMaxScale(int pixels, int size) {
        // Integer division with a floor of 1, e.g. 300 / 352 is 0 and becomes 1.
        int result = size / pixels; //how many times the area fits on the screen
        return result > 0 ? result : 1;
    }

    @Override
    public int getScale() {
        return scale;
    }

    /**
     * Drops and reloads every sprite the manager holds; the GL context must still be current.
     */
    public void __reinitialize() {
        spriteManager.destroy();
        spriteManager.init();
    }

    public long getWindow() {
        return window;
    }

    public boolean shouldClose() {
        return glfwWindowShouldClose(window);
    }

    /**
     * Saves the size even in fullscreen, where it is the monitor's size. Sprites are freed while
     * the context still exists, and callbacks are freed before the window is destroyed.
     */
    public void destroy() {
        Settings updated = settingsService.getSettings()
                .mutate()
                .withWindowWidth(windowWidth)
                .withWindowHeight(windowHeight)
                .get();
        settingsService.setSettings(updated);
        spriteManager.destroy();
        glDisable(GL_TEXTURE_2D);
        // Free window callbacks and destroy window
        glfwFreeCallbacks(window);
        glfwDestroyWindow(window);

        // Terminate GLFW and free the error callback
        glfwTerminate();
        // Setting null hands back the print callback installed in init so it can be freed.
        Objects.requireNonNull(glfwSetErrorCallback(null)).free();
    }

}
