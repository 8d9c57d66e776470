/*
 * Follows a start from the logo to the title, then checks that an unpaid key asks billing yet
 * stays on the title with no purchase record, that the right soft key leaves the purchase screen,
 * and that on the title it ends the game loop.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest extends Phone {
	@Test
	public void a_logoThenTitle() throws Exception {
		start();
		Assert.assertEquals(0, game.state);
		waitState(1);
		// The logo plays 4 frames of 15 ticks: two seconds at 30 frames a second.
		Assert.assertTrue(FrogCanvas.frameCount >= 60);
		Assert.assertNotNull(game.faceImage);
		Assert.assertNull(game.logoScene);
	}
	
	@Test
	public void b_unpaidStaysOnTitle() throws Exception {
		tap(-5);
		Assert.assertNotNull("a key asks the billing", game.levelLoader);
		waitState(1);
		Assert.assertEquals(0, game.paidLevels);
		Assert.assertNull(record("sms"));
		game.state = 11;
		tap(-7);
		Assert.assertEquals("right soft leaves the purchase screen at once", 1, game.state);
	}
	
	@Test
	public void c_rightSoftQuits() throws Exception {
		tap(-7);
		Thread.sleep(300);
		// An unchanged frameCount over the next 300 ms shows that no frame ran.
		final long frame = FrogCanvas.frameCount;
		Thread.sleep(300);
		Assert.assertEquals("the game loop has ended", frame, FrogCanvas.frameCount);
	}
}
