import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone loads: it shows the game's canvas and starts it on the logo
public final class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	
	protected final void startApp() {
		// startApp runs again when the phone resumes the MIDlet; only the first call starts the game.
		if (GameMIDlet.instance != this) {
			GameMIDlet.instance = this;
			final FrogCanvas canvas = new FrogCanvas();
			// The game is started before it is shown, so its first paint finds the logo loaded.
			canvas.startGame(0);
			Display.getDisplay(this).setCurrent(canvas);
		}
	}
	
	protected final void pauseApp() {
	}
	
	protected final void destroyApp(final boolean unconditional) {
	}
}
