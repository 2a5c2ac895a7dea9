import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with the Graphics' font and the anchor given: style 0 in the highlight
 * colour, style 1 in white.
 */
public class TextRenderer {
	private int color = 0xFFFFFF;

	void setStyle(int style) {
	    color = style == 0 ? 0xFFCC00 : 0xFFFFFF;
	}

	void drawText(Graphics g, String text, int x, int y, int anchor) {
	    g.setColor(color);
	    g.drawString(text, x, y, anchor);
	}
}
