import javax.microedition.lcdui.Graphics;

// The one who chases the frog off in a story level: it walks back and forth across the field once
// the intro pan has ended
public final class Overlay {
	int x;
	private int dx = -1;
	private boolean started;
	
	public final void start() {
		this.started = true;
		this.x = FrogCanvas.background.width - 24;
	}
	
	public final void update() {
		this.x += this.dx;
		if (this.x <= 0 || this.x >= FrogCanvas.background.width - 24) {
			this.dx = -this.dx;
		}
	}
	
	public final void draw(final Graphics g) {
		if (this.started) {
			g.setColor(12603424);
			g.fillRect(this.x - FrogCanvas.background.offsetX, 112, 24, 32);
		}
	}
}
