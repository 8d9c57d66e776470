package game.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tools {
	public static final Image loadImage(final String path) {
		try {
			return Image.createImage(path);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	// Cuts the text into lines no wider than width; '|' starts a new line, and as the text has no
	// spaces a line may end after any character.
	public static final String[] wrapText(final Font font, final String text, final int width) {
		final Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '|') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			}
			else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		final String[] array = new String[lines.size()];
		lines.copyInto(array);
		return array;
	}
	
	public static final void drawText(final Graphics g, final String s, final int x, final int y, final int anchor) {
		g.setColor(16777215);
		g.drawString(s, x, y, anchor);
	}
}
