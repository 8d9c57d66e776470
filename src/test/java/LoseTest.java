import javax.microedition.lcdui.Graphics;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoseTest extends Phone {
	@Test
	public void a_aimStaysWithinReach() throws Exception {
		toMenu();
		newGame();
		final Player frog = FrogCanvas.player;
		// Down a little from the edge of its reach, then right until the edge stops it.
		hold(-2, 300);
		hold(-4, 800);
		Assert.assertTrue(frog.aimX * frog.aimX + frog.aimY * frog.aimY <= Player.REACH * Player.REACH);
		Assert.assertTrue("the ball moved right", frog.aimX > 21);
		Assert.assertTrue("and down", frog.aimY > -21);
	}
	
	@Test
	public void b_outOfTimeCostsALife() throws Exception {
		final Player frog = FrogCanvas.player;
		frog.steps = 5;
		frog.time = 1;
		waitFor("a life is lost", () -> frog.lives == 2);
		Assert.assertEquals(Player.TIME_LIMIT, frog.time);
		Assert.assertEquals(20, frog.steps);
		Assert.assertEquals(16, frog.x);
		Assert.assertEquals(3, game.state);
	}
	
	@Test
	public void c_outOfStepsCostsALife() throws Exception {
		final Player frog = FrogCanvas.player;
		frog.steps = 1;
		// The jump eats the first target, and the second is left.
		tap(-5);
		waitFor("a life is lost", () -> frog.lives == 1);
		Assert.assertEquals(20, frog.steps);
		Assert.assertTrue(frog.sitting);
		Assert.assertEquals(16, frog.x);
	}
	
	@Test
	public void d_noLivesLeftEndsTheGame() throws Exception {
		FrogCanvas.player.time = 1;
		waitState(8);
		tap(-5);
		waitState(2);
		Assert.assertEquals(0, game.menuIndex);
	}
	
	// Sprites as run's loop goes through them: two targets under the frog are both eaten, and the
	// sprite after them is still updated.
	@Test
	public void e_eatenTargetsSkipNoSprite() throws Exception {
		final int[] updates = { 0 };
		final Sprite last = new Sprite() {
			public void update() {
				++updates[0];
			}
			
			public void draw(final Graphics g) {
			}
		};
		FrogCanvas.sprites.removeAllElements();
		FrogCanvas.sprites.addElement(new Target(FrogCanvas.player.x, FrogCanvas.player.y));
		FrogCanvas.sprites.addElement(new Target(FrogCanvas.player.x + 3, FrogCanvas.player.y));
		FrogCanvas.sprites.addElement(last);
		for (FrogCanvas.spriteIndex = 0; FrogCanvas.spriteIndex < FrogCanvas.sprites.size(); ++FrogCanvas.spriteIndex) {
			((Sprite) FrogCanvas.sprites.elementAt(FrogCanvas.spriteIndex)).update();
		}
		Assert.assertEquals(1, FrogCanvas.sprites.size());
		Assert.assertEquals(1, updates[0]);
	}
}
