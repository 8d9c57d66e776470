/*
 * Checks what the records keep across runs: the purchase after a granted buy, the sound setting
 * saved by one soft key and left by the other, and a restart after the menu's exit that keeps
 * sound off and opens the menu.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest extends Phone {
	@Test
	public void a_purchaseGranted() throws Exception {
		toMenu();
		Assert.assertEquals(4, record("sms")[0]);
	}
	
	@Test
	public void b_settingsSaveOrLeave() throws Exception {
		game.menuIndex = 2;
		tap(-5);
		waitState(5);
		tap(-3);
		tap(-5);
		waitState(2);
		Assert.assertFalse(game.soundOn);
		Assert.assertEquals(0, record("sound")[0]);
		tap(-5);
		waitState(5);
		tap(-1);
		tap(-7);
		waitState(2);
		Assert.assertFalse("right soft leaves unsaved", game.soundOn);
		Assert.assertEquals(0, record("sound")[0]);
	}
	
	@Test
	public void c_exitThenStartAgain() throws Exception {
		// Up from 开始 wraps to 退出.
		game.menuIndex = 0;
		tap(-1);
		tap(-5);
		final FrogCanvas old = game;
		waitFor("the MIDlet ended", () -> old.quit);
		// With billing refusing, only what the first run stored can open the menu on the restart.
		Payment.granted = false;
		start();
		waitState(1);
		Assert.assertFalse("music stays off", game.soundOn);
		tap(-5);
		Assert.assertEquals("a bought game opens the menu at once", 2, game.state);
		newGame();
		frames(10);
		Assert.assertNotEquals("no tune with music off", javax.microedition.media.Player.STARTED, game.musicPlayer.player.getState());
	}
}
