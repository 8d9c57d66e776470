import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.Assert;

// Starts the game as the phone does, in MicroEmulator's Headless runner, and plays it with keys
public abstract class Phone {
	static FrogCanvas game;
	
	// Records are kept in files under a home of this test's own, so that they hold across a restart.
	static void start() throws Exception {
		if (game == null) {
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
		}
		org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "GameMIDlet" });
		game = FrogCanvas.current;
	}
	
	// Buys the game with the billing stand-in set to grant, which opens the menu.
	static void toMenu() throws Exception {
		start();
		waitState(1);
		Payment.granted = true;
		tap(-5);
		waitState(2);
	}
	
	// 开始 in the menu: the guide, skipped with the left soft key, then level 1.
	static void newGame() throws Exception {
		game.menuIndex = 0;
		tap(-5);
		waitState(10);
		tap(-6);
		waitState(3);
	}
	
	// A press and release within one frame; two frames are let pass, so the next key is seen apart.
	static void tap(final int key) throws InterruptedException {
		game.keyPressed(key);
		game.keyReleased(key);
		settle();
	}
	
	static void hold(final int key, final long millis) throws InterruptedException {
		game.keyPressed(key);
		Thread.sleep(millis);
		game.keyReleased(key);
		settle();
	}
	
	private static void settle() throws InterruptedException {
		final long end = FrogCanvas.frameCount + 2;
		for (int n = 0; n < 50 && FrogCanvas.frameCount < end; ++n) {
			Thread.sleep(10);
		}
	}
	
	static void waitFor(final String what, final BooleanSupplier condition) throws InterruptedException {
		for (int n = 0; n < 300 && !condition.getAsBoolean(); ++n) {
			Thread.sleep(20);
		}
		Assert.assertTrue(what, condition.getAsBoolean());
	}
	
	static void waitState(final int state) throws InterruptedException {
		waitFor("state " + state + ", not " + game.state, () -> game.state == state);
	}
	
	static void frames(final int count) throws InterruptedException {
		final long end = FrogCanvas.frameCount + count;
		waitFor(count + " frames", () -> FrogCanvas.frameCount >= end);
	}
	
	static byte[] record(final String name) throws Exception {
		final RecordStore store = RecordStore.openRecordStore(name, true);
		final byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
		store.closeRecordStore();
		return data;
	}
}
