import javax.microedition.lcdui.Graphics;

// A sprite of the play field: run updates and paint draws them in ascending z
public abstract class Sprite {
	public int z;
	
	public abstract void update();
	
	public abstract void draw(final Graphics g);
}
