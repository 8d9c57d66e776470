import javax.microedition.lcdui.Graphics;

// A flashing point the frog eats by coming within a few pixels of it
public final class Target extends Sprite {
	private final int x;
	private final int y;
	
	public Target(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
	
	public final void update() {
		final Player frog = FrogCanvas.player;
		if (Math.abs(frog.x - this.x) <= 6 && Math.abs(frog.y - this.y) <= 6) {
			// Stepping the index back keeps run's loop from skipping the sprite that moves into
			// this one's place.
			FrogCanvas.sprites.removeElement(this);
			--FrogCanvas.spriteIndex;
		}
	}
	
	public final void draw(final Graphics g) {
		if (FrogCanvas.frameCount / 4L % 2L == 0L) {
			g.setColor(16776960);
			g.fillArc(this.x - FrogCanvas.background.offsetX - 3, this.y - 3, 6, 6, 0, 360);
		}
	}
}
