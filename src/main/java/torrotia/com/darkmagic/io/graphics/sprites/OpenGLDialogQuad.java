/*
 * Draws a dialog as a solid black rectangle and then draws each of its render instructions on top,
 * through the quads that the sprite manager caches. Dialog and instruction positions and sizes are
 * halved before drawing.
 */
package torrotia.com.darkmagic.io.graphics.sprites;

import torrotia.com.darkmagic.core.dialog.Dialog;

import static org.lwjgl.opengl.GL11.*;

public class OpenGLDialogQuad {
	
	private final Dialog dialog;
	
	public OpenGLDialogQuad(Dialog dialog){
		this.dialog = dialog;
	}
	
	public void draw(OpenGLSpriteManager spriteManager){
		float x = dialog.getPosition().getX() / 2f;
		float y = dialog.getPosition().getY() / 2f;
		float columnWidth = dialog.getDimension().getX() / 2f;
		float rowHeight = dialog.getDimension().getY() / 2f;
		// Unbinding the texture makes the rectangle a flat colour instead of a sampled image.
		glBindTexture(GL_TEXTURE_2D, 0);
		glColor4d(0,0,0,1);
		glBegin(GL_QUADS);
		glVertex2f(x, y);
		glVertex2f(x + columnWidth, y);
		glVertex2f(x + columnWidth, y + rowHeight);
		glVertex2f(x, y + rowHeight);
		glEnd();
		
		dialog.getRenderInstructions().forEach(
				i -> { 
					OpenGLSpriteQuad image = spriteManager.get(i.getAsset());
					// The quad is shared per asset and keeps the last filter it was given, so the
					// filter is set again before each draw.
					image.setColorFilter(i.getColorFilter());
					image.draw(i.getPosition().getX()/2, i.getPosition().getY()/2, i.getSpriteColumn(), i.getSpriteRow());
				}
		);
	}
}
