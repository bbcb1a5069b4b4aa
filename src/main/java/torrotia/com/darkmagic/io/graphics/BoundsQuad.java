/*
 * Draws a debug map of sectors: each sector's bounds become a translucent filled quad, green for
 * the current sector and yellow for the others, with the sector's name drawn as text on top.
 * debugDrawSectors applies one shared scale and translate for every quad, and draw pushes and pops
 * its own matrix so each quad's text transform does not leak into the next.
 */
package torrotia.com.darkmagic.io.graphics;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.graphics.sprites.OpenGLSpriteManager;

import java.util.List;

import org.lwjgl.opengl.GL11;

public class BoundsQuad {

    private final Bounds bounds;
    private final List<PositionedRenderInstruction> nameText;
    private final boolean isCurrent;

    public BoundsQuad(Bounds bounds, String name, boolean isCurrent) {
        this.bounds = bounds;
        this.isCurrent = isCurrent;
        this.nameText = DialogCharacter.simpleText(FontInstructionSet.ooc(), name, PixelPoint.of(2, 0));
    }

    public static void debugDrawSectors(long window, GameLogic controller, OpenGLSpriteManager spriteManager) {
        GL11.glPushMatrix();
        // The matrix is pushed before this check, so the early return must pop to keep the stack
        // balanced.
        if(controller.getSectorManager() == null) {
            GL11.glPopMatrix();
            return;
        }
        GL11.glScalef(2, 2, 1);
        GL11.glTranslatef(10, 20, 0);
        Bounds current = controller.getSectorManager().getCurrentSectorBounds();

        // A sector counts as current when only its lower corner equals the current bounds' lower
        // corner.
        controller.getSectorManager().getLoader().getSectors().stream()
                .map(s -> new BoundsQuad(s.bounds, s.name, s.bounds.getLower().equals(current.getLower())))
                .forEach(boundsQuad -> boundsQuad.draw(spriteManager));
        GL11.glPopMatrix();
    }

    public void draw(OpenGLSpriteManager spriteManager) {
        int offsetX = 70;
        int offsetY = 40;
        int x1 = bounds.getLower().getX() + offsetX;
        int y1 = bounds.getLower().getY() + offsetY;
        int x2 = bounds.getUpper().getX() + offsetX;
        int y2 = bounds.getUpper().getY() + offsetY;
        GL11.glPushMatrix();

        // Unbinding the texture makes the quad a flat colour instead of using whatever sprite
        // texture was last bound.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        if(isCurrent) {
            GL11.glColor4d(0,0.9,0,0.7);
        } else {
            GL11.glColor4d(0.8,0.8,0,0.7);
        }
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x2, y1);
        GL11.glVertex2f(x2, y2);
        GL11.glVertex2f(x1, y2);
        GL11.glEnd();
        // Under the half scale, SquareQuad's own halving of positions turns the x1 * 4 offset back
        // into x1, so the name starts at the quad's corner, shifted by the translate below.
        GL11.glScalef(0.5f, 0.5f, 1);
        GL11.glTranslatef(10, 20, 0);
        nameText.forEach(i -> new SquareQuad(i, ColorFilter.none(), PixelPoint.of(x1 * 4, y1 * 4)).draw(spriteManager));
        GL11.glPopMatrix();
    }

}
