import javax.microedition.lcdui.Graphics;

// The field of play: sky between the top and the floor, twice the screen wide
public final class Background {
	// The targets of levels 1 to 10, as x and y pairs on the field
	private static final short[][] TARGETS = {
		{ 30, 140, 252, 109 },
		{ 80, 140, 150, 60, 252, 80 },
		{ 60, 30, 120, 140, 200, 100 },
		{ 40, 90, 100, 20, 170, 140, 252, 40 },
		{ 70, 60, 130, 100, 190, 30, 240, 140 },
		{ 20, 50, 90, 120, 160, 20, 220, 80 },
		{ 50, 140, 110, 50, 150, 100, 200, 20, 252, 130 },
		{ 30, 20, 80, 70, 130, 140, 180, 50, 240, 100 },
		{ 60, 100, 100, 20, 140, 70, 190, 140, 230, 40 },
		{ 40, 60, 90, 140, 120, 30, 170, 90, 210, 140, 252, 60 } };
	public int offsetX;
	public int width;
	
	public final void loadLevel(final int level) {
		this.width = 256;
		this.offsetX = 0;
		final short[] targets = Background.TARGETS[level - 1];
		for (int k = 0; k < targets.length; k += 2) {
			FrogCanvas.sprites.addElement(new Target(targets[k], targets[k + 1]));
		}
	}
	
	public final void draw(final Graphics g) {
		g.setClip(0, 0, 128, 160);
		g.setColor(6324416);
		g.fillRect(0, 16, 128, 128);
		g.setColor(8413248);
		g.fillRect(0, 0, 128, 16);
		g.fillRect(0, 144, 128, 16);
		// Posts every 32 pixels of the floor show the field moving under the view.
		g.setColor(4210752);
		for (int k = 0; k <= this.width; k += 32) {
			g.fillRect(k - this.offsetX, 144, 2, 16);
		}
	}
}
