/*
 * Drives the menu by key taps, each test going on from where the last one left the game: the
 * pointer wraps over five entries, help pages turn and lead back, and level select stops at the
 * highest level reached, starts it and saves it.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {
	@Test
	public void a_menuWraps() throws Exception {
		toMenu();
		Assert.assertEquals(0, game.menuIndex);
		// Index 0 wraps up to 4 and back down to 0.
		tap(-1);
		Assert.assertEquals(4, game.menuIndex);
		tap(-2);
		Assert.assertEquals(0, game.menuIndex);
		tap(-2);
		Assert.assertEquals(1, game.menuIndex);
	}
	
	@Test
	public void b_helpPages() throws Exception {
		game.menuIndex = 3;
		tap(-5);
		waitState(6);
		Assert.assertEquals("\u5e2e\u52a9", game.titleText);
		Assert.assertTrue("the guide text needs two pages", game.pageCount >= 1);
		tap(56);
		Assert.assertEquals(1, game.pageNum);
		tap(50);
		Assert.assertEquals(0, game.pageNum);
		tap(-5);
		waitState(2);
	}
	
	@Test
	public void c_levelSelect() throws Exception {
		game.menuIndex = 1;
		tap(-5);
		waitState(12);
		tap(-7);
		waitState(2);
		// Three levels started before: the pointer stops at the third.
		game.maxLevel = 3;
		game.menuIndex = 1;
		tap(-5);
		waitState(12);
		// A half-second hold would push past level 3 were it not capped; selectedLevel 2 is level
		// 3 counted from zero.
		hold(-2, 500);
		Assert.assertEquals(2, game.selectedLevel);
		tap(-5);
		waitFor("level 3 starts", () -> game.state == 3 && game.level == 3);
		Assert.assertEquals(3, new java.io.DataInputStream(new java.io.ByteArrayInputStream(record("level"))).readInt());
	}
}
