import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The frog: it sits on an edge of the level, aims with the ball, charges and jumps
public final class Player extends Sprite {
	// Seconds to finish a level, one limit for every level
	static final int TIME_LIMIT = 60;
	// How far the aim ball may stand from the frog, in pixels
	static final int REACH = 30;
	static final int MAX_CHARGE = 24;
	// Positions and speeds are kept in sixteenths of a pixel; gravity adds to the fall speed each frame.
	static final int GRAVITY = 3;
	// The frog's centre stays between these edges of the level: the top, the floor and the walls.
	static final int TOP = 20;
	static final int FLOOR = 140;
	static final int WALL = 4;
	public int lives;
	public int steps;
	public int time;
	int x;
	int y;
	private int fx;
	private int fy;
	private int vx;
	private int vy;
	boolean sitting;
	int aimX;
	int aimY;
	int charge;
	private final Image ball;
	
	public Player() {
		this.z = 1;
		this.ball = game.util.Tools.loadImage("/angle");
	}
	
	// Puts the frog at its start point sitting, the aim ball and the charge back, and the clock full
	public final void reset() {
		this.fx = 16 << 4;
		this.fy = Player.FLOOR << 4;
		this.x = this.fx >> 4;
		this.y = this.fy >> 4;
		this.sitting = true;
		this.aimX = 21;
		this.aimY = -21;
		this.charge = 0;
		this.time = Player.TIME_LIMIT;
	}
	
	public final void update() {
		final FrogCanvas canvas = FrogCanvas.current;
		if (FrogCanvas.frameCount % 30L == 0L) {
			--this.time;
		}
		if (this.time <= 0 || (this.sitting && this.steps <= 0 && targetsLeft())) {
			if (--this.lives <= 0) {
				canvas.showGameOver();
				return;
			}
			this.steps = canvas.levelSteps[canvas.level - 1];
			this.reset();
			return;
		}
		if (FrogCanvas.isPressed(262144) || FrogCanvas.isPressed(524288)) {
			canvas.paused = true;
			return;
		}
		if (this.sitting) {
			this.aim();
		}
		else {
			this.fly();
		}
		if (!canvas.scrolling) {
			FrogCanvas.background.offsetX = Math.max(0, Math.min(this.x - 64, FrogCanvas.background.width - 128));
		}
	}
	
	private static boolean targetsLeft() {
		for (int k = 0; k < FrogCanvas.sprites.size(); ++k) {
			if (FrogCanvas.sprites.elementAt(k) instanceof Target) {
				return true;
			}
		}
		return false;
	}
	
	// A key moves the ball while held, and once on a tap too short for a frame to see it held.
	private static boolean key(final int n) {
		return FrogCanvas.isDown(n) || FrogCanvas.isPressed(n);
	}
	
	private void aim() {
		int ax = this.aimX;
		int ay = this.aimY;
		if (key(2048)) {
			ay -= 2;
		}
		else if (key(4096)) {
			ay += 2;
		}
		if (key(8192)) {
			ax -= 2;
		}
		else if (key(16384)) {
			ax += 2;
		}
		if (ax != this.aimX || ay != this.aimY) {
			if (ax * ax + ay * ay <= Player.REACH * Player.REACH) {
				this.aimX = ax;
				this.aimY = ay;
			}
			if (FrogCanvas.hintStep == 0) {
				FrogCanvas.hintStep = 1;
			}
		}
		if (key(32768)) {
			if (this.charge < Player.MAX_CHARGE) {
				++this.charge;
			}
			if (FrogCanvas.hintStep == 1) {
				FrogCanvas.hintStep = 2;
			}
		}
		// A release jumps only after a charge began, so a press that started the level does not.
		if (FrogCanvas.isReleased(32768) && this.charge > 0) {
			this.vx = this.aimX * (this.charge + 6) / 8;
			this.vy = this.aimY * (this.charge + 6) / 8;
			this.charge = 0;
			this.sitting = false;
			--this.steps;
			if (FrogCanvas.hintStep == 2) {
				FrogCanvas.hintStep = 3;
			}
		}
	}
	
	// Gravity bends the flight, and the frog clings where it first meets an edge of the level.
	private void fly() {
		final int right = FrogCanvas.background.width - Player.WALL << 4;
		this.fx += this.vx;
		this.fy += this.vy;
		this.vy += Player.GRAVITY;
		if (this.fx <= Player.WALL << 4 || this.fx >= right) {
			this.fx = Math.max(Player.WALL << 4, Math.min(this.fx, right));
			this.sitting = true;
		}
		if (this.fy <= Player.TOP << 4 || this.fy >= Player.FLOOR << 4) {
			this.fy = Math.max(Player.TOP << 4, Math.min(this.fy, Player.FLOOR << 4));
			this.sitting = true;
		}
		this.x = this.fx >> 4;
		this.y = this.fy >> 4;
	}
	
	public final void draw(final Graphics g) {
		final int sx = this.x - FrogCanvas.background.offsetX;
		g.setColor(49152);
		g.fillRect(sx - 4, this.y - 4, 8, 8);
		if (this.sitting) {
			g.drawImage(this.ball, sx + this.aimX, this.y + this.aimY, 3);
			g.setColor(16711680);
			g.fillRect(sx - 12, this.y - 9, this.charge, 2);
		}
	}
}
