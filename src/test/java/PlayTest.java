/*
 * Plays from a new game to the last level, each test taking the game as the last one left it: the
 * hints, two jumps that eat level 1's targets and win it, level 2's story and pan before the
 * overlay walks, pause freezing the clock and the tune, continuing from the menu, and a won last
 * level opening the menu.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Phone {
	/**
	 * Counts the Target sprites left, which is how the tests see what the frog has eaten.
	 */
	static int targets() {
		int n = 0;
		for (int k = 0; k < FrogCanvas.sprites.size(); ++k) {
			n += FrogCanvas.sprites.elementAt(k) instanceof Target ? 1 : 0;
		}
		return n;
	}
	
	@Test
	public void a_newGameHints() throws Exception {
		toMenu();
		newGame();
		Assert.assertEquals(1, game.level);
		Assert.assertEquals(0, FrogCanvas.hintStep);
		tap(-3);
		Assert.assertEquals(1, FrogCanvas.hintStep);
		tap(-4);
		// Held over two frames, the charge key raises the hint to 2, and its release jumps,
		// raising the hint to 3.
		game.keyPressed(-5);
		frames(2);
		Assert.assertEquals(2, FrogCanvas.hintStep);
		game.keyReleased(-5);
		frames(2);
		Assert.assertEquals(3, FrogCanvas.hintStep);
		tap(35);
		Assert.assertEquals(4, FrogCanvas.hintStep);
	}
	
	@Test
	public void b_jumpEatWin() throws Exception {
		// A new game from the pause menu: level 1 as it starts.
		tap(-6);
		tap(-6);
		waitState(2);
		newGame();
		final Player frog = FrogCanvas.player;
		Assert.assertEquals(2, targets());
		// A short jump with the aim where it starts lands on level 1's first target.
		tap(-5);
		// A tap still gives charge 1, as key counts a press seen only once: vx = 21 * 7 / 8 = 18
		// and vy = -18 sixteenths a frame.
		Assert.assertEquals(19, frog.steps);
		waitFor("the frog lands", () -> frog.sitting);
		Assert.assertEquals(30, frog.x);
		waitFor("the first target is eaten", () -> targets() == 1);
		waitFor("the pan is over", () -> !game.scrolling);
		Assert.assertTrue("time counts down", frog.time < Player.TIME_LIMIT);
		// A full charge takes the frog to the second target on the right wall.
		hold(-5, 1500);
		// The charge caps at 24 well within the hold, so vx = 21 * 30 / 8 = 78.
		Assert.assertEquals(18, frog.steps);
		waitState(9);
		Assert.assertEquals(252, frog.x);
		// offsetX is x - 64 clamped to 256 - 128: 252 - 64 = 188 gives 128.
		Assert.assertEquals("the view follows the frog", 128, FrogCanvas.background.offsetX);
		tap(-5);
		waitFor("level 2 starts", () -> game.state == 3 && game.level == 2);
	}
	
	@Test
	public void c_storyThenOverlay() throws Exception {
		Assert.assertTrue(game.dialogMode);
		final int lines = game.dialogLines.length;
		for (int page = 0; page < lines; page += 2) {
			Assert.assertTrue(game.dialogMode);
			Assert.assertEquals(page, game.pageIndex);
			tap(-5);
		}
		Assert.assertFalse("play begins after the last page", game.dialogMode);
		Assert.assertTrue(game.scrolling);
		Assert.assertEquals(FrogCanvas.player.time, Player.TIME_LIMIT);
		waitFor("the pan ends", () -> !game.scrolling);
		final int x = game.overlay.x;
		frames(5);
		Assert.assertNotEquals("the overlay moves", x, game.overlay.x);
	}
	
	@Test
	public void d_pauseResumeMenu() throws Exception {
		final int STARTED = javax.microedition.media.Player.STARTED;
		waitFor("music plays", () -> game.musicPlayer.player.getState() == STARTED);
		tap(-6);
		Assert.assertTrue(game.paused);
		final int time = FrogCanvas.player.time;
		// At 30 frames a second this sleep spans more than the 30 frames that take a second off,
		// so an equal time means the clock stood.
		Thread.sleep(1200);
		Assert.assertEquals("time stands while paused", time, FrogCanvas.player.time);
		Assert.assertNotEquals(STARTED, game.musicPlayer.player.getState());
		tap(-7);
		Assert.assertFalse(game.paused);
		tap(-7);
		Assert.assertTrue(game.paused);
		tap(-6);
		waitState(2);
		Assert.assertEquals(1, game.menuIndex);
		tap(-5);
		waitState(3);
		Assert.assertEquals(2, game.level);
		Assert.assertTrue("the level goes on, not again", FrogCanvas.player.time >= time - 1 && FrogCanvas.player.time < Player.TIME_LIMIT);
	}
	
	@Test
	public void e_lastLevelWonOpensMenu() throws Exception {
		// The last level with its targets gone, changed while play is paused.
		tap(-6);
		game.level = 10;
		for (int k = FrogCanvas.sprites.size() - 1; k >= 0; --k) {
			if (FrogCanvas.sprites.elementAt(k) instanceof Target) {
				FrogCanvas.sprites.removeElementAt(k);
			}
		}
		tap(-7);
		waitState(9);
		tap(-5);
		waitState(2);
		Assert.assertEquals("继续 is chosen", 1, game.menuIndex);
	}
}
