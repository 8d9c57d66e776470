/*
 * Loads a named MIDI resource into a player that loops until stopped; play starts it only when it
 * is not started, and stop halts it only when it is started.
 */
import javax.microedition.media.Manager;

// The play tune, looping for ever
public final class Music {
	javax.microedition.media.Player player;
	
	public Music(final String name) {
		try {
			this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
			this.player.setLoopCount(-1);
		}
		catch (Exception ex) {
			// A failed load leaves player null, so later play and stop calls throw inside their
			// try and only print.
			ex.printStackTrace();
		}
	}
	
	public final void play() {
		try {
			if (this.player.getState() != javax.microedition.media.Player.STARTED) {
				this.player.start();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void stop() {
		try {
			if (this.player.getState() == javax.microedition.media.Player.STARTED) {
				this.player.stop();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
