/*
 * Runs the whole game on one canvas. A background thread loops about every 33 ms: it copies the
 * key bits, advances the current screen and repaints. The int `state` picks the screen: logo 0,
 * title 1, menu 2, play 3, settings 5, paged text 6, game over 8, win 9, scrolling text 10,
 * purchase wait 11, level select 12, loading 13. Key events arrive on the UI thread and set static
 * bit fields, which latchKeys snapshots once per frame. Sound settings, the highest level reached
 * and the payment count live in record stores, read by startGame before the thread starts and
 * rewritten when they change.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class FrogCanvas extends Canvas implements Runnable {
	/**
	 * Set by startGame to the canvas whose thread is running.
	 */
	public static FrogCanvas current;
	/**
	 * Counts frames that were advanced; used for blinking text and to move scrolling text only on
	 * even frames.
	 */
	public static long frameCount;
	/**
	 * When true, paint draws errorMsg over the top-left corner after each frame.
	 */
	public static boolean debugMode;
	/**
	 * Play-state sprites; sortSprites rebuilds this list in depth order each frame, and paint
	 * draws it in list order.
	 */
	public static Vector sprites;
	public boolean quit;
	public boolean ready = true;
	public static final Font font;
	public static final int lineHeight;
	/**
	 * Written by the UI thread: keyHeld tracks keys still down, and keyPressedBits and
	 * keyReleasedBits gather edges until the next latchKeys.
	 */
	private static int keyHeld;
	private static int keyPressedBits;
	private static int keyReleasedBits;
	/**
	 * Per-frame snapshot read by isDown, isPressed and isReleased, so all of a frame's logic sees
	 * the same key state.
	 */
	private static int heldBits;
	private static int pressedBits;
	private static int releasedBits;
	/**
	 * Picks the navigation code table in keyToMask and which screen corner each soft key label
	 * goes to in drawSoftKeys; layout 1 differs from 0 and 2.
	 */
	public static int keyLayout;
	public boolean soundOn = true;
	public boolean effectsOn = true;
	public static int titleY;
	game.action.Animation logoScene;
	Payment levelLoader;
	/**
	 * Number of payment requests that succeeded, stored in the "sms" record; at 4 or more the
	 * title leads straight to the menu.
	 */
	byte paidLevels;
	boolean stopped;
	/**
	 * Title blink counter that run cycles from 0 to 60.
	 */
	private int animTick = 0;
	Image faceImage;
	Image[] moneyImages;
	public boolean skippable;
	/**
	 * Top y of the first scrolling line; it moves up from 140 until it passes scrollEnd.
	 */
	public int scrollY;
	public int scrollEnd;
	public int state = 0;
	public String errorMsg;
	/**
	 * True when the menu was opened from a running game, which preselects the second entry and
	 * makes it resume play.
	 */
	boolean continued;
	String[] menuItems;
	private int menuTop;
	int menuIndex;
	String[] storyTexts = { "\u554a\uff01\u53ef\u6076\u7684\u9752\u86d9\u600e\u4e48\u8df3\u5230\u6211\u8eab\u4e0a\u6765\u4e86\u3002",
			"\u5927\u5bb6\u5feb\u770b\uff0c\u6c7d\u8f66\u4e0a\u5c45\u7136\u6709\u53ea\u9752\u86d9\uff0c\u5feb\u8d76\u8d70\u5b83\uff01", "\u5feb\u6765\u4eba\uff0c\u9752\u86d9\u8dd1\u5230\u6211\u5e8a\u4e0a\u4e86\u3002\u8be5\u6b7b\uff0c\u65e9\u77e5\u9053\u9732\u8425\u7684\u65f6\u5019\u5c31\u6b65\u6293\u9752\u86d9\u73a9\u4e86" };
	/**
	 * Index of the first of the two dialog lines now shown.
	 */
	int pageIndex = 0;
	String[] dialogLines;
	boolean dialogMode;
	int dialogX = 13;
	int dialogY = 130;
	/**
	 * Cleared by openMenu; menu entries 0 and 1 act only while it is false and then set it.
	 */
	private boolean tutorialShown = false;
	String[] wrappedLines;
	int pageNum = 0;
	/**
	 * Index of the last page, not the number of pages.
	 */
	int pageCount;
	public String titleText;
	/**
	 * State that paged text returns to when closed.
	 */
	public int returnState;
	protected static Background background;
	public static Player player;
	public boolean paused = false;
	/**
	 * Holds the sprites only while sortSprites runs.
	 */
	Sprite[] sortBuffer;
	/**
	 * Intro pan direction: true moves the background right, false brings it back to the start.
	 */
	boolean scrollForward = true;
	/**
	 * While true, run does no frame work.
	 */
	boolean frozen = false;
	public Music musicPlayer;
	public static int spriteIndex;
	Image livesIcon;
	Image timeIcon;
	Image stepIcon;
	Image levelIcon;
	Overlay overlay;
	public Image diaImage;
	/**
	 * Tutorial hint index: 0 to 3 each draw a hint, and 4 or more draws none.
	 */
	static int hintStep;
	Image numberImage;
	/**
	 * Current level, counted from 1.
	 */
	int level = 2;
	boolean scrolling = false;
	/**
	 * Step allowance per level; entry i belongs to level i + 1.
	 */
	int[] levelSteps = { 20, 15, 20, 15, 16, 25, 10, 18, 15, 8 };
	game.action.Animation effectScene;
	/**
	 * When 0, drawEffect blacks out the screen before drawing the effect.
	 */
	int phase = 1;
	int effectId;
	/**
	 * An effectArg of -1 keeps the effect up until a key is held; any other value ends it when its
	 * animation finishes.
	 */
	int effectArg;
	boolean showEffect = false;
	Image endImage;
	Image levelImage;
	Image pointImage;
	Image levelNumImage;
	/**
	 * Row highlighted on the level select screen, counted from 0.
	 */
	int selectedLevel;
	/**
	 * Highest level started, saved to the "level" store; it limits how far the level select cursor
	 * can move.
	 */
	int maxLevel = 1;
	private RecordStore store;
	private boolean bgMusicOn;
	
	static {
		FrogCanvas.current = null;
		FrogCanvas.frameCount = 0L;
		FrogCanvas.debugMode = false;
		FrogCanvas.sprites = new Vector();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Adds two pixels of spacing to the font height; all text rows and soft key positions are
		// laid out with this value.
		lineHeight = FrogCanvas.font.getHeight() + 2;
		FrogCanvas.keyHeld = 0;
		FrogCanvas.keyPressedBits = 0;
		FrogCanvas.keyReleasedBits = 0;
		FrogCanvas.heldBits = 0;
		FrogCanvas.pressedBits = 0;
		FrogCanvas.releasedBits = 0;
		// Default layout 2 uses the same code table as layout 0.
		FrogCanvas.keyLayout = 2;
		FrogCanvas.titleY = 20;
		FrogCanvas.hintStep = 4;
		FrogCanvas.spriteIndex = 0;
	}
	
	protected final void startGame(final int state) {
		// The stores are read before the thread starts, so the first frame already sees the
		// payment count, progress and sound flags.
		loadPurchase();
		loadProgress();
		loadSoundSettings();
		game.util.Tools.loadImage("/angle");
		this.state = state;
		FrogCanvas.current = this;
		// Starting in state 1 skips the logo, so the title images that leaveLogo would load are
		// loaded here.
		if (state == 1) {
			this.faceImage = game.util.Tools.loadImage("/face.png");
			this.moneyImages = new Image[] { game.util.Tools.loadImage("/money0.png"), game.util.Tools.loadImage("/money1.png") };
			this.state = 1;
		}
		else {
			this.logoScene = new game.action.Animation("/logo.bin");
			this.state = 0;
		}
		// The thread is started last, so run only sees fields that are already set.
		new Thread(this).start();
	}
	
	/**
	 * Draws two soft key labels at the bottom corners; each may be a String, an Image or null. The
	 * right-hand label is right-aligned to x 119, so a 24 px wide string starts at x 95. Layout 1
	 * puts left at the right corner and right at x 9; the other layouts swap them.
	 */
	private static void drawSoftKeys(final Graphics graphics, final Object left, final Object right) {
		graphics.setClip(0, 0, 128, 160);
		if (FrogCanvas.keyLayout == 1) {
			if (left != null) {
				if (left instanceof String) {
					final String s = left.toString();
					graphics.drawString(s, 119 - FrogCanvas.font.stringWidth(s), 160 - FrogCanvas.lineHeight, 0);
				}
				else if (left instanceof Image) {
					final Image image = (Image) left;
					graphics.drawImage(image, 119 - image.getWidth(), 160 - image.getHeight(), 0);
				}
			}
			if (right == null) {
				return;
			}
			if (right instanceof String) {
				graphics.drawString(right.toString(), 9, 160 - FrogCanvas.lineHeight, 0);
			}
			else if (right instanceof Image) {
				final Image image3 = (Image) right;
				graphics.drawImage(image3, 9, 160 - image3.getHeight(), 0);
			}
		}
		else {
			if (right != null) {
				if (right instanceof String) {
					final String s = right.toString();
					graphics.drawString(s, 119 - FrogCanvas.font.stringWidth(s), 160 - FrogCanvas.lineHeight, 0);
				}
				else if (right instanceof Image) {
					final Image image = (Image) right;
					graphics.drawImage(image, 119 - image.getWidth(), 160 - image.getHeight(), 0);
				}
			}
			if (left == null) {
				return;
			}
			if (left instanceof String) {
				graphics.drawString(left.toString(), 9, 160 - FrogCanvas.lineHeight, 0);
			}
			else if (left instanceof Image) {
				final Image image = (Image) left;
				graphics.drawImage(image, 9, 160 - image.getHeight(), 0);
			}
		}
	}
	
	/**
	 * Wraps the text to 98 px and starts it at y 140, the bottom of the text area. scrollEnd is 20
	 * minus the text height, so with 10 lines of 14 px it is -120, and the scroll ends once the
	 * last line has gone past the top of the clip.
	 */
	private void showMessage(final String text, final int returnState, final boolean skippable) {
		this.returnState = returnState;
		this.skippable = skippable;
		this.wrappedLines = game.util.Tools.wrapText(FrogCanvas.font, text, 98);
		this.scrollEnd = -this.wrappedLines.length * FrogCanvas.lineHeight + 20;
		this.scrollY = 140;
		this.setState(10);
	}
	
	private void drawScrollText(final Graphics graphics) {
		// Text is clipped to the band from y 20 to y 140, so lines scroll in from below and vanish
		// at the top.
		fillBackground(0, graphics);
		graphics.setColor(16777215);
		graphics.setClip(0, 20, 128, 120);
		for (int i = 0; i < this.wrappedLines.length; ++i) {
			graphics.drawString(this.wrappedLines[i], 15, this.scrollY + i * FrogCanvas.lineHeight, 0);
		}
		if (this.skippable) {
			graphics.setClip(0, 140, 128, 20);
			drawSoftKeys(graphics, "\u8df3\u8fc7", "");
		}
	}
	
	private void updateScroll() {
		// Because of the short-circuit, scrollY is decremented only on even frames, moving 1 px
		// every two frames. The post-decrement compares the old value. The end of the scroll or
		// the 262144 soft key, when skippable, starts the level.
		if (((FrogCanvas.frameCount % 2L == 0L && this.scrollY-- <= this.scrollEnd) || (this.skippable && isPressed(262144)))) {
			this.startLevel();
		}
	}
	
	protected final void keyPressed(final int key) {
		// Any key press dismisses the final tutorial hint.
		if (FrogCanvas.hintStep == 3) {
			FrogCanvas.hintStep = 4;
		}
		switch (this.state) {
			case 1: {
				// On the title screen keys are handled here and never reach the key bits; -7 ends
				// the run loop.
				if (key == -7) {
					this.quit = true;
					break;
				}
				if (this.paidLevels >= 4) {
					this.openMenu(false);
					this.animTick = 0;
					break;
				}
				this.levelLoader = new Payment(GameMIDlet.instance, "/game.png");
				// The purchase screen is set before the requests start, so an answer that comes at once
				// is not overwritten by it.
				this.animTick = 0;
				this.setState(11);
				// Requests the remaining payments one by one in the background
				(new Thread() {
					public final synchronized void run() {
						try {
							while (FrogCanvas.this.paidLevels < 4 && !FrogCanvas.this.stopped) {
								final Payment payment = FrogCanvas.this.levelLoader;
								final int paidLevels = FrogCanvas.this.paidLevels;
								// Asks for payment number paidLevels + 1. A false result throws
								// out of the loop, so the payments already counted stay saved and
								// the title comes back.
								if (!payment.request(paidLevels + 1, true)) {
									throw new Exception();
								}
								final FrogCanvas canvas = FrogCanvas.this;
								canvas.paidLevels++;
								// The count is saved after each success, so a later failure does
								// not lose earlier payments.
								FrogCanvas.this.savePurchase();
							}
						}
						catch (Exception ex) {}
						if (FrogCanvas.this.stopped) {
							FrogCanvas.this.state = 1;
							return;
						}
						if (FrogCanvas.this.paidLevels >= 4) {
							FrogCanvas.this.openMenu(false);
							FrogCanvas.this.animTick = 0;
							return;
						}
						FrogCanvas.this.state = 1;
					}
				}).start();
				break;
			}
			case 11: {
				// On the purchase wait screen only -7 acts, returning to the title.
				if (key == -7) {
					this.state = 1;
					break;
				}
				break;
			}
			default: {
				// Other screens only record bits; the run loop reads them after the next
				// latchKeys.
				final int k = keyToMask(key);
				FrogCanvas.keyPressedBits |= k;
				FrogCanvas.keyHeld |= k;
			}
		}
	}
	
	protected final void keyReleased(final int key) {
		// Releases are recorded in every state, including the title and purchase screens, which
		// never set the pressed bits.
		final int k = keyToMask(key);
		FrogCanvas.keyReleasedBits |= k;
		FrogCanvas.keyHeld &= ~k;
	}
	
	public static final boolean isPressed(final int n) {
		return (FrogCanvas.pressedBits & n) != 0;
	}
	
	public static final boolean isReleased(final int n) {
		return (FrogCanvas.releasedBits & n) != 0;
	}
	
	public static final boolean isDown(final int n) {
		return (FrogCanvas.heldBits & n) != 0;
	}
	
	private static boolean anyKeyHeld() {
		return FrogCanvas.keyHeld != 0;
	}
	
	private static void latchKeys() {
		// Pressed and released edges last exactly one frame because the gathering fields are then
		// reset. Held bits carry over until keyReleased clears them.
		FrogCanvas.pressedBits = FrogCanvas.keyPressedBits;
		FrogCanvas.releasedBits = FrogCanvas.keyReleasedBits;
		FrogCanvas.heldBits = FrogCanvas.keyHeld;
		FrogCanvas.keyPressedBits = 0;
		FrogCanvas.keyReleasedBits = 0;
	}
	
	private void setState(final int state) {
		// Clearing keys stops the press that changed the screen from also acting on the new one.
		this.state = state;
		clearKeys();
	}
	
	public static final void clearKeys() {
		FrogCanvas.heldBits = FrogCanvas.pressedBits = FrogCanvas.releasedBits = FrogCanvas.keyPressedBits = FrogCanvas.keyReleasedBits = FrogCanvas.keyHeld = 0;
	}
	
	// Maps a key code to its bit: number keys first, then the device specific navigation codes
	private static int keyToMask(final int n) {
		// Negative device codes are folded to positive, so -1 to -7 fall into the same table as 1
		// to 7. Number keys 2, 8, 4, 6 and 5 share the up (2048), down (4096), left (8192), right
		// (16384) and fire (32768) bits with navigation.
		final int n2 = (n < 0) ? (-n) : n;
		int n3 = 0;
		if (n2 == Canvas.KEY_POUND) {
			n3 = 131072;
		}
		else if (n2 == Canvas.KEY_STAR) {
			n3 = 65536;
		}
		else if (n2 == Canvas.KEY_NUM5) {
			n3 = 32768;
		}
		else if (n2 == Canvas.KEY_NUM2) {
			n3 = 2048;
		}
		else if (n2 == Canvas.KEY_NUM8) {
			n3 = 4096;
		}
		else if (n2 == Canvas.KEY_NUM4) {
			n3 = 8192;
		}
		else if (n2 == Canvas.KEY_NUM6) {
			n3 = 16384;
		}
		else if (n2 >= Canvas.KEY_NUM0 && n2 <= Canvas.KEY_NUM9) {
			// Other digits get low bits: KEY_NUM0 is 48, so '0' gives 1 << 1 = 2, '1' gives 4 and
			// '9' gives 1024, all below the navigation bits.
			n3 = 1 << n2 - 47;
		}
		else {
			// Device navigation codes: 262144 and 524288 are the two soft keys. Codes not listed
			// return 0 and are ignored.
			switch (FrogCanvas.keyLayout) {
				case 1: {
					if (n2 == 20) {
						n3 = 32768;
						break;
					}
					if (n2 == 22) {
						n3 = 262144;
						break;
					}
					if (n2 == 21) {
						n3 = 524288;
						break;
					}
					if (n2 == 1) {
						n3 = 2048;
						break;
					}
					if (n2 == 6) {
						n3 = 4096;
						break;
					}
					if (n2 == 2) {
						n3 = 8192;
						break;
					}
					if (n2 == 5) {
						n3 = 16384;
						break;
					}
					break;
				}
				case 0:
				case 2: {
					if (n2 == 5) {
						n3 = 32768;
						break;
					}
					if (n2 == 6) {
						n3 = 262144;
						break;
					}
					if (n2 == 7) {
						n3 = 524288;
						break;
					}
					if (n2 == 1) {
						n3 = 2048;
						break;
					}
					if (n2 == 2) {
						n3 = 4096;
						break;
					}
					if (n2 == 3) {
						n3 = 8192;
						break;
					}
					if (n2 == 4) {
						n3 = 16384;
						break;
					}
					break;
				}
			}
		}
		return n3;
	}
	
	protected final void openMenu(final boolean continued) {
		// Leaving play or the title stops the music and drops the title images. state is set
		// directly, so key bits are not cleared here.
		if (this.musicPlayer != null) {
			this.musicPlayer.stop();
		}
		this.faceImage = null;
		this.moneyImages = null;
		this.continued = continued;
		this.menuIndex = (continued ? 1 : 0);
		this.initMenu();
		this.state = 2;
		this.tutorialShown = false;
	}
	
	private void initMenu() {
		this.menuItems = new String[] { "\u5f00\u59cb", "\u7ee7\u7eed", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa" };
		// Centres the five entries vertically; the shift is applied after the subtraction, so a 14
		// px lineHeight gives (160 - 70) >> 1 = 45.
		this.menuTop = 160 - FrogCanvas.lineHeight * this.menuItems.length >> 1;
	}
	
	private static void fillBackground(final int color, final Graphics graphics) {
		graphics.setClip(0, 0, 128, 160);
		graphics.setColor(color);
		graphics.fillRect(0, 0, 128, 160);
	}
	
	private void drawMenu(final Graphics graphics) {
		fillBackground(0, graphics);
		graphics.setColor(16777215);
		for (int i = 0; i < this.menuItems.length; ++i) {
			// Anchor 65 is HCENTER with BASELINE. The selected entry is then drawn again in blue
			// over its white copy.
			graphics.drawString(this.menuItems[i], 64, this.menuTop + i * FrogCanvas.lineHeight, 65);
		}
		graphics.setColor(255);
		graphics.drawString(this.menuItems[this.menuIndex], 64, this.menuTop + this.menuIndex * FrogCanvas.lineHeight, 65);
	}
	
	private void handleMenuInput() {
		// Down or right moves down and up or left moves up; both wrap across the five entries.
		if (isPressed(4096) || isPressed(16384)) {
			if (++this.menuIndex == 5) {
				this.menuIndex = 0;
				return;
			}
		}
		else {
			if (isPressed(2048) || isPressed(8192)) {
				if (--this.menuIndex < 0) {
					this.menuIndex = 4;
				}
				return;
			}
			// Only fire or the 262144 soft key selects an entry.
			if (!isPressed(32768) && !isPressed(262144)) {
				return;
			}
			switch (this.menuIndex) {
				case 1: {
					collectGarbage();
					// When the menu came from a running game, this entry resumes play. Otherwise
					// it opens level select on its first use after openMenu.
					if (this.continued) {
						this.setState(3);
						return;
					}
					if (!this.tutorialShown) {
						this.tutorialShown = true;
						this.setState(12);
						return;
					}
					break;
				}
				case 0: {
					if (!this.tutorialShown) {
						// The first start resets to level 1, turns on the hints from step 0 and
						// shows the instructions; updateScroll starts the level when the scroll
						// ends.
						this.level = 1;
						FrogCanvas.hintStep = 0;
						this.tutorialShown = true;
						this.showMessage("      \u64cd\u4f5c\u6307\u5357|   \u4f7f\u75282\u30018\u30014\u30016\uff0c\u6216\u5bfc\u822a\u952e\u8c03\u8282\u8f68\u8ff9\u7403\u7684\u4f4d\u7f6e\uff0c\u786e\u8ba4\u9752\u86d9\u8df3\u51fa\u7684\u65b9\u5411\uff0c5\u952e\u6216\u5bfc\u822a\u4e2d\u952e\u63a7\u5236\u529b\u5ea6\u3002|\u4f7f\u9752\u86d9\u8df3\u5411\u76ee\u6807\u4f4d\u7f6e\uff0c\u5728\u89c4\u5b9a\u6b65\u6570\u548c\u65f6\u95f4\u5185\u5b8c\u6210\u6240\u6709\u76ee\u6807\u5373\u53ef\u8fc7\u5173\u3002", 0, true);
						collectGarbage();
						return;
					}
					break;
				}
				case 2: {
					// bgMusicOn is a working copy that the settings screen edits; soundOn changes
					// only when the change is confirmed.
					this.bgMusicOn = this.soundOn;
					this.setState(5);
					break;
				}
				case 3: {
					// The help text is one UTF string; a read error leaves the menu showing.
					final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/help.bin"));
					try {
						this.showHelp(dataInputStream.readUTF(), 2, "\u5e2e\u52a9");
					}
					catch (IOException ex) {}
					finally {
						try {
							dataInputStream.close();
						}
						catch (IOException ex) {}
					}
					break;
				}
				case 4: {
					this.quit = true;
					break;
				}
			}
		}
	}
	
	private void showHelp(final String text, final int returnState, final String titleText) {
		this.showPagedText(game.util.Tools.wrapText(FrogCanvas.font, text, 98), returnState, titleText);
	}
	
	private void showPagedText(final String[] wrappedLines, final int returnState, final String titleText) {
		this.returnState = returnState;
		this.titleText = titleText;
		this.wrappedLines = wrappedLines;
		this.pageNum = 0;
		// Six lines per page; (length - 1) / 6 is the last page index, so 13 lines give pages 0 to
		// 2. Empty text gives 0, because integer division truncates toward zero.
		this.pageCount = (this.wrappedLines.length - 1) / 6;
		this.setState(6);
	}
	
	private final void drawDialogLines(final Graphics graphics) {
		graphics.setClip(0, 0, 128, 160);
		graphics.setGrayScale(0);
		if (this.dialogLines != null) {
			// Two lines are shown at a time; run advances pageIndex by 2 and leaves dialog mode
			// after the last pair.
			for (int i = this.pageIndex, j = 0; i < this.pageIndex + 2 && i < this.dialogLines.length; ++i, ++j) {
				// Indexing by pageIndex + j reads the same line as i, the line for the jth row.
				graphics.drawString(this.dialogLines[this.pageIndex + j], this.dialogX, this.dialogY + j * FrogCanvas.lineHeight, 0);
			}
		}
	}
	
	private void drawSettings(final Graphics graphics) {
		graphics.setColor(16777215);
		graphics.drawString("\u8bbe\u7f6e", 64, FrogCanvas.titleY, 65);
		// Anchor 17 is HCENTER with TOP.
		graphics.drawString("\u80cc\u666f\u97f3\u4e50:" + (this.bgMusicOn ? "\u5f00" : "\u5173"), 64, 70, 17);
		graphics.setColor(16777215);
		drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
	}
	
	private void handleSettingsInput() {
		// Any direction flips the working copy.
		if (isPressed(8192) || isPressed(16384) || isPressed(2048) || isPressed(4096)) {
			this.bgMusicOn = !this.bgMusicOn;
			return;
		}
		// Confirm copies the choice into soundOn and saves it; the back key (524288) drops the
		// change. effectsOn is saved unchanged.
		if (isPressed(32768) || isPressed(262144)) {
			this.soundOn = this.bgMusicOn;
			this.saveSoundSettings();
			this.setState(2);
			return;
		}
		if (isPressed(524288)) {
			this.setState(2);
		}
	}
	
	private void loadSoundSettings() {
		final byte[] data = accessRecord(true, null, "sound");
		// The record needs at least two bytes; if it is missing or shorter, both flags default to
		// on.
		if (data != null && data.length > 1) {
			this.soundOn = (data[0] == 1);
			this.effectsOn = (data[1] == 1);
		}
		else {
			this.effectsOn = (this.soundOn = true);
		}
	}
	
	private void saveSoundSettings() {
		accessRecord(false, new byte[] { (byte) (this.soundOn ? 1 : 0), (byte) (this.effectsOn ? 1 : 0) }, "sound");
	}
	
	private void drawTitle(final Graphics graphics, final int x, final int y) {
		graphics.drawImage(this.faceImage, x, y, 3);
		// animTick runs 0 to 60, so the prompt shows while tick % 6 is 2 to 5 and blinks. The two
		// lines share y 80, with anchors BOTTOM (33) and TOP (17) placing them just above and
		// below it.
		if (this.animTick % 6 >= 2) {
			drawOutlinedText(graphics, "\u6309\u4efb\u610f\u952e\u786e\u5b9a", 64, 80, 33, 16777215, 0);
			drawOutlinedText(graphics, "\u5f00\u542f\u65e0\u9650\u4e50\u8da3", 64, 80, 17, 16777215, 0);
		}
		if (this.paidLevels >= 4) {
			// Anchor 36 is LEFT with BOTTOM, pinning the image to the bottom-left corner; the
			// second image shows once all four payments are made.
			graphics.drawImage(this.moneyImages[1], 0, 160, 36);
		}
		else {
			graphics.drawImage(this.moneyImages[0], 0, 160, 36);
		}
	}
	
	protected final synchronized void paint(final Graphics graphics) {
		// run advances a frame only while ready is true, so game logic does not move on while a
		// frame is being painted.
		this.ready = false;
		graphics.setFont(FrogCanvas.font);
		fillBackground(0, graphics);
		try {
			switch (this.state) {
				case 0: {
					this.logoScene.draw(0, graphics, 64, 80);
					break;
				}
				case 1: {
					this.drawTitle(graphics, 64, 80);
					break;
				}
				case 2: {
					this.drawMenu(graphics);
					break;
				}
				case 3: {
					// Play layers: background, sprites in sorted order, then either the dialog box
					// or the HUD, with hints always last.
					FrogCanvas.background.draw(graphics);
					// The loop counter is the static spriteIndex, the same field run's update loop
					// uses.
					for (FrogCanvas.spriteIndex = 0; FrogCanvas.spriteIndex < FrogCanvas.sprites.size(); ++FrogCanvas.spriteIndex) {
						((Sprite) FrogCanvas.sprites.elementAt(FrogCanvas.spriteIndex)).draw(graphics);
					}
					if (this.dialogMode) {
						graphics.drawImage(this.diaImage, 0, 160 - this.diaImage.getHeight(), 0);
						this.drawDialogLines(graphics);
					}
					else {
						if (this.overlay != null) {
							this.overlay.draw(graphics);
						}
						graphics.drawImage(this.livesIcon, 10, 2, 0);
						// HUD figures come from the shared player: lives and time along the top,
						// steps and level along the bottom.
						this.drawNumber(FrogCanvas.player.lives, 25, 4, graphics);
						graphics.drawImage(this.timeIcon, 78, 0, 0);
						this.drawNumber(FrogCanvas.player.time, 98, 4, graphics);
						graphics.drawImage(this.stepIcon, 5, 160 - this.stepIcon.getHeight() - 2, 0);
						this.drawNumber(FrogCanvas.player.steps, 40, 148, graphics);
						graphics.drawImage(this.levelIcon, 68, 160 - this.levelIcon.getHeight() - 2, 0);
						this.drawNumber(this.level, 98, 148, graphics);
						if (this.paused) {
							graphics.setColor(0);
							graphics.setClip(0, 0, 128, 160);
							graphics.fillRect(44, 68, 40, 24);
							game.util.Tools.drawText(graphics, "\u6682\u505c", 64, 84, 65);
							graphics.setColor(0);
							graphics.fillRect(0, 160 - FrogCanvas.lineHeight - 2, 128, FrogCanvas.lineHeight + 2);
							graphics.setColor(16777215);
							drawSoftKeys(graphics, "\u4e3b\u83dc\u5355", "\u7ee7\u7eed");
						}
					}
					this.drawHint(graphics);
					break;
				}
				case 8: {
					this.drawGameOver(graphics);
					break;
				}
				case 5: {
					this.drawSettings(graphics);
					break;
				}
				case 6: {
					this.drawPagedText(graphics);
					break;
				}
				case 13: {
					graphics.setColor(16777215);
					// The loading text shows while frameCount % 16 is 9 to 15.
					if (FrogCanvas.frameCount % 16L > 8L) {
						graphics.drawString("\u8f7d\u5165\u4e2d...", 64, 80, 65);
						break;
					}
					break;
				}
				case 9: {
					this.drawWin(graphics);
					break;
				}
				case 10: {
					this.drawScrollText(graphics);
					break;
				}
				case 11: {
					graphics.setColor(0);
					graphics.fillRect(0, 0, 128, 160);
					graphics.setColor(16777215);
					graphics.drawString("\u7cfb\u7edf\u5c06\u56db\u6b21\u53d1\u9001\u6587", 64, 30, 17);
					graphics.drawString("\u5b57\u77ed\u4fe1,\u8bf7\u8fde\u7eed\u6309", 64, 50, 17);
					graphics.drawString("\u786e\u5b9a\u952e\uff0c\u5373\u53ef\u5f00\u59cb", 64, 70, 17);
					graphics.drawString("\u7cbe\u5f69\u6e38\u620f\uff0c\u8010\u5fc3\u54e6\uff01", 64, 90, 17);
					break;
				}
				case 12: {
					this.drawLevelSelect(graphics);
					break;
				}
			}
		}
		catch (Exception ex) {
			this.errorMsg = "draw:" + this.state + ex.toString();
			ex.printStackTrace();
		}
		if (FrogCanvas.debugMode && this.errorMsg != null) {
			graphics.setClip(0, 0, 128, 160);
			graphics.setGrayScale(255);
			graphics.drawString(this.errorMsg, 0, 0, 0);
		}
		// The effect is drawn last, over whatever screen the state drew.
		if (this.showEffect) {
			this.drawEffect(graphics);
		}
		this.ready = true;
	}
	
	private void loadDialog(final String s) {
		this.pageIndex = 0;
		// Dialog text wraps at 100 px, slightly wider than message text.
		this.dialogLines = game.util.Tools.wrapText(FrogCanvas.font, s, 100);
	}
	
	private void drawHint(final Graphics graphics) {
		// Steps 0 to 2 draw one-line hints at x 12, lower for each step; step 3 draws a five-line
		// centred message that any key press dismisses.
		if (FrogCanvas.hintStep >= 4) {
			return;
		}
		graphics.setColor(16776960);
		switch (FrogCanvas.hintStep) {
			case 0: {
				drawOutlinedText(graphics, "\u63094,6\u952e\u9009\u65b9\u5411", 12, 70, 0, 16777215, 0);
				break;
			}
			case 1: {
				drawOutlinedText(graphics, "\u957f\u63095\u6216\u4e2d\u952e\u84c4\u529b", 12, 80, 0, 16776960, 0);
				break;
			}
			case 2: {
				drawOutlinedText(graphics, "\u62ac\u8d775\u6216\u4e2d\u952e\u8df3\u8d77", 12, 90, 0, 16711680, 16776960);
				break;
			}
			case 3: {
				drawOutlinedText(graphics, "\u4f60\u53ef\u4ee5\u9644\u7740\u548c\u8df3\u5230", 64, 30, 17, 16777215, 0);
				drawOutlinedText(graphics, "\u4efb\u610f\u4e00\u5904\uff0c\u5728\u89c4\u5b9a", 64, 50, 17, 16777215, 0);
				drawOutlinedText(graphics, "\u7684\u65f6\u95f4\u548c\u6b65\u6570\u5185\u5403", 64, 70, 17, 16777215, 0);
				drawOutlinedText(graphics, "\u6389\u6240\u6709\u7684\u95ea\u70c1\u70b9\u8fc7", 64, 90, 17, 16777215, 0);
				drawOutlinedText(graphics, "\u5173!", 64, 110, 17, 16777215, 0);
				break;
			}
		}
	}
	
	/**
	 * Draws the text four times, shifted one pixel left, up, right and down, in outlineColor, then
	 * once in fillColor on top, which leaves a one-pixel outline.
	 */
	private static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int outlineColor, final int fillColor) {
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(fillColor);
		graphics.drawString(text, x, y, anchor);
	}
	
	private void drawWin(final Graphics graphics) {
		// run has no case for state 9, so the fire key is checked here during drawing. After level
		// 10 the menu opens with continue selected.
		if (this.endImage == null) {
			this.endImage = game.util.Tools.loadImage("/vec.png");
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 160);
		graphics.drawImage(this.endImage, 64, 80, 3);
		graphics.setColor(16777215);
		graphics.drawString("\u80dc\u5229", 64, 160 - FrogCanvas.lineHeight, 65);
		if (isPressed(32768)) {
			if (this.level < 10) {
				++this.level;
				this.startLevel();
			}
			else {
				this.openMenu(true);
			}
			this.endImage = null;
			System.gc();
		}
	}
	
	public final void run() {
		while (!this.quit) {
			// Start time of the frame, used to sleep out the rest of the 33 ms budget.
			final long currentTimeMillis = System.currentTimeMillis();
			if (!this.frozen && this.ready) {
				++FrogCanvas.frameCount;
				latchKeys();
				// While an effect runs, it replaces the state update for that frame.
				if (this.showEffect) {
					this.updateEffect();
				}
				else {
					try {
						switch (this.state) {
							case 1: {
								// Keeps the title blink counter inside 0 to 60.
								if (this.animTick < 60) {
									++this.animTick;
									break;
								}
								this.animTick = 0;
								break;
							}
							case 0: {
								// The logo advances one step per frame and hands over to the title
								// when it finishes.
								this.logoScene.update(0, 1);
								if (this.logoScene.isFinished(0)) {
									this.leaveLogo();
									break;
								}
								break;
							}
							case 2: {
								this.handleMenuInput();
								break;
							}
							case 5: {
								this.handleSettingsInput();
								break;
							}
							case 6: {
								this.handlePagedTextInput();
								break;
							}
							case 10: {
								this.updateScroll();
								break;
							}
							case 3: {
								if (this.paused) {
									if (this.musicPlayer != null) {
										this.musicPlayer.stop();
									}
									// While paused, 524288 resumes play and 262144 opens the menu
									// with continue selected.
									if (isPressed(524288)) {
										this.paused = false;
										break;
									}
									if (isPressed(262144)) {
										this.openMenu(true);
										this.paused = false;
										break;
									}
								}
								else if (this.dialogMode) {
									// Any direction or fire shows the next two dialog lines; after
									// the last pair, dialog mode ends and play starts.
									if (isPressed(4096) || isPressed(8192) || isPressed(2048) || isPressed(16384) || isPressed(32768)) {
										if (this.pageIndex + 2 < this.dialogLines.length) {
											this.pageIndex += 2;
										}
										else {
											this.dialogMode = false;
											this.dialogLines = null;
										}
									}
								}
								else {
									if (this.soundOn) {
										this.musicPlayer.play();
									}
									else {
										this.musicPlayer.stop();
									}
									// Sprites are sorted before updating, so drawing this frame
									// follows the new order.
									sortSprites();
									int targets = 0;
									for (FrogCanvas.spriteIndex = 0; FrogCanvas.spriteIndex < FrogCanvas.sprites.size(); ++FrogCanvas.spriteIndex) {
										final Sprite sprite = (Sprite) FrogCanvas.sprites.elementAt(FrogCanvas.spriteIndex);
										sprite.update();
										if (sprite instanceof Target) {
											++targets;
										}
									}
									// When no Target sprite is left, the level is won; the rest of
									// this frame still runs.
									if (targets == 0) {
										this.setState(9);
									}
									// Intro pan: the background moves 2 px a frame until offsetX
									// reaches width - 128, then back to 0, after which the overlay
									// starts. A 256 px wide background takes 64 frames each way.
									// The overlay is updated only once the pan is over.
									if (this.scrolling) {
										if (this.scrollForward) {
											FrogCanvas.background.offsetX += 2;
											if (FrogCanvas.background.offsetX >= FrogCanvas.background.width - 128) {
												this.scrollForward = false;
											}
										}
										else {
											FrogCanvas.background.offsetX -= 2;
											if (FrogCanvas.background.offsetX <= 0) {
												this.scrolling = false;
												if (this.overlay != null) {
													this.overlay.start();
												}
											}
										}
									}
									else if (this.overlay != null) {
										this.overlay.update();
									}
									break;
								}
							}
						}
					}
					catch (Exception ex) {
						// An update error is printed and the loop goes on with the next frame.
						ex.printStackTrace();
					}
				}
				this.repaint();
				this.serviceRepaints();
				final long elapsed = System.currentTimeMillis() - currentTimeMillis;
				// Sleeps out the rest of the frame; a 20 ms frame sleeps 13 ms, and a frame over
				// 33 ms does not sleep.
				if (elapsed < 33L) {
					sleep(33L - elapsed);
				}
			}
		}
		// Ends the MIDlet once quit is set.
		GameMIDlet.instance.notifyDestroyed();
	}
	
	private static void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (Exception ex) {}
	}
	
	private void leaveLogo() {
		this.faceImage = game.util.Tools.loadImage("/face.png");
		this.moneyImages = new Image[] { game.util.Tools.loadImage("/money0.png"), game.util.Tools.loadImage("/money1.png") };
		this.state = 1;
		// Removes the logo from the Animation.loaded cache and drops the field, so the logo can be
		// collected.
		game.action.Animation.loaded.remove(this.logoScene.resourceId);
		this.logoScene = null;
		System.gc();
	}
	
	private void startLevel() {
		// The loading state and the forced paint put the loading text on screen before the slow
		// loading below.
		this.setState(13);
		this.repaint();
		this.serviceRepaints();
		if (this.musicPlayer == null) {
			// Music, the number strip, the HUD icons, the player and the background are created
			// once and reused on later levels.
			this.musicPlayer = new Music("0");
		}
		// The sprite list is emptied and the player added back first; other sprites are expected
		// to be added as the level loads.
		FrogCanvas.sprites.removeAllElements();
		if (this.numberImage == null) {
			this.numberImage = game.util.Tools.loadImage("/number.png");
		}
		if (this.livesIcon == null) {
			this.livesIcon = game.util.Tools.loadImage("/live.png");
			this.timeIcon = game.util.Tools.loadImage("/time.png");
			this.stepIcon = game.util.Tools.loadImage("/step.png");
			this.levelIcon = game.util.Tools.loadImage("/levelp.png");
		}
		if (FrogCanvas.player == null) {
			FrogCanvas.player = new Player();
		}
		FrogCanvas.sprites.addElement(FrogCanvas.player);
		if (FrogCanvas.background == null) {
			FrogCanvas.background = new Background();
		}
		FrogCanvas.player.lives = 3;
		// levelSteps holds one value per level 1 to 10 and sets the step count; any other level
		// throws here.
		FrogCanvas.player.steps = this.levelSteps[this.level - 1];
		FrogCanvas.background.loadLevel(this.level);
		// Clears the dialog image and turns dialog mode off; levels 2, 7 and 10 turn it back on with
		// their story text.
		this.diaImage = null;
		this.dialogMode = false;
		if (this.level == 2 || this.level == 7 || this.level == 10) {
			this.overlay = new Overlay();
			this.diaImage = game.util.Tools.loadImage("/dia");
			this.dialogMode = true;
			String story = null;
			if (this.level == 2) {
				story = this.storyTexts[0];
			}
			else if (this.level == 7) {
				story = this.storyTexts[1];
			}
			else if (this.level == 10) {
				story = this.storyTexts[2];
			}
			this.loadDialog(story);
		}
		else {
			this.overlay = null;
		}
		// Resets the player after the background has loaded the level.
		FrogCanvas.player.reset();
		this.tutorialShown = false;
		this.scrolling = true;
		this.scrollForward = true;
		// Starting a level raises and saves maxLevel, so each level reached stays open in level
		// select.
		if (this.maxLevel < this.level) {
			this.maxLevel = this.level;
		}
		this.saveProgress();
		// setState clears keys, so the key that started the level does not act in play.
		this.setState(3);
	}
	
	private static void collectGarbage() {
		System.gc();
	}
	
	private void drawPagedText(final Graphics graphics) {
		graphics.setColor(16777215);
		if (this.titleText != null) {
			graphics.drawString(this.titleText, 64, FrogCanvas.titleY, 65);
		}
		for (int i = 0, n = this.pageNum * 6; i < 6 && i + n < this.wrappedLines.length; ++i) {
			graphics.drawString(this.wrappedLines[i + n], 15, 35 + FrogCanvas.lineHeight * i, 0);
		}
		// The right soft key shows the page as current/total, such as "2/3".
		drawSoftKeys(graphics, "\u786e\u5b9a", this.pageNum + 1 + "/" + (this.pageCount + 1));
	}
	
	private void handlePagedTextInput() {
		if (isPressed(4096)) {
			// Paging is clamped to 0 through pageCount.
			if (++this.pageNum >= this.pageCount + 1) {
				this.pageNum = this.pageCount;
			}
		}
		else if (isPressed(2048)) {
			if (--this.pageNum <= 0) {
				this.pageNum = 0;
			}
		}
		else if (isPressed(32768) || isPressed(262144)) {
			// Closing returns to the saved state and frees the lines.
			this.setState(this.returnState);
			this.wrappedLines = null;
			this.pageNum = 0;
			System.gc();
		}
	}
	
	// Orders the sprites by depth so that the deepest one is drawn first
	private void sortSprites() {
		final int size = FrogCanvas.sprites.size();
		if (size == 0) {
			return;
		}
		this.sortBuffer = new Sprite[size];
		FrogCanvas.sprites.copyInto(this.sortBuffer);
		// quickSort orders by z from high to low, and the reversed copy-back leaves the list from
		// low to high: z values 3, 1, 2 sort to 3, 2, 1 and end as 1, 2, 3, so the highest z is
		// drawn last.
		this.quickSort(0, size - 1);
		FrogCanvas.sprites.removeAllElements();
		for (int i = this.sortBuffer.length - 1; i >= 0; --i) {
			FrogCanvas.sprites.addElement(this.sortBuffer[i]);
		}
		this.sortBuffer = null;
	}
	
	private void quickSort(final int n, final int n2) {
		int i = n;
		int j = n2;
		// Hoare-style partition on the z of the first element: i skips items with a larger z, j
		// skips items with a smaller z, and the two are swapped when they meet out of order. Each
		// side is then sorted recursively.
		final int z = this.sortBuffer[i].z;
		while (i < j) {
			while (this.sortBuffer[i].z > z) {
				++i;
			}
			while (this.sortBuffer[j].z < z) {
				--j;
			}
			if (i <= j) {
				final Sprite i2 = this.sortBuffer[i];
				this.sortBuffer[i] = this.sortBuffer[j];
				this.sortBuffer[j] = i2;
				++i;
				--j;
			}
		}
		if (j > n) {
			this.quickSort(n, j);
		}
		if (i < n2) {
			this.quickSort(i, n2);
		}
	}
	
	private void drawEffect(final Graphics graphics) {
		if (this.phase == 0) {
			// Phase 0 blacks out the screen so the effect is shown alone.
			fillBackground(0, graphics);
		}
		this.effectScene.draw(this.effectId, graphics, 64, 80);
	}
	
	private void updateEffect() {
		this.effectScene.update(this.effectId, this.effectArg);
		// With effectArg -1 the effect waits for any held key; otherwise it ends when its
		// animation finishes.
		if ((this.effectArg == -1 && anyKeyHeld()) || (this.effectArg != -1 && this.effectScene.isFinished(this.effectId))) {
			this.showEffect = false;
		}
	}
	
	/**
	 * Switches to the game over screen and clears keys.
	 */
	public final void showGameOver() {
		this.setState(8);
	}
	
	/**
	 * run has no case for state 8, so the music is stopped and fire is checked here during
	 * drawing; fire returns to a fresh menu.
	 */
	private void drawGameOver(final Graphics graphics) {
		if (this.musicPlayer != null) {
			this.musicPlayer.stop();
		}
		if (this.endImage == null) {
			this.endImage = game.util.Tools.loadImage("/gameover.png");
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 160);
		graphics.drawImage(this.endImage, 64, 80, 3);
		if (isPressed(32768)) {
			this.openMenu(false);
			this.endImage = null;
			System.gc();
		}
	}
	
	// Draws the digits of a number from a strip of 8 pixel wide glyphs
	private void drawNumber(final int value, final int x, final int y, final Graphics graphics) {
		// The strip holds digits 0 to 9 side by side. Each digit is clipped to its own 8 x 10 cell
		// and the strip is shifted left by digit * 8. For 25 at x 25, '2' is clipped to 25..33
		// with the strip at x 9, and '5' to 33..41 with the strip at x -7.
		final String digits = String.valueOf(value);
		final int length = digits.length();
		for (int i = 0; i < length; ++i) {
			final int digit = digits.charAt(i) - '0';
			graphics.setClip(x + i * 8, y, 8, 10);
			graphics.drawImage(this.numberImage, x + 8 * i - digit * 8, y, 0);
		}
		graphics.setClip(0, 0, 128, 160);
	}
	
	private void saveProgress() {
		try {
			// Progress is one 4-byte int in record 1 of "level", added the first time and
			// overwritten after that. Errors are printed and ignored.
			this.store = RecordStore.openRecordStore("level", true);
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(this.maxLevel);
			final byte[] byteArray = byteArrayOutputStream.toByteArray();
			if (this.store.getNumRecords() == 0) {
				this.store.addRecord(byteArray, 0, byteArray.length);
			}
			else {
				this.store.setRecord(1, byteArray, 0, byteArray.length);
			}
			dataOutputStream.close();
			this.store.closeRecordStore();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.store = null;
	}
	
	private void loadProgress() {
		try {
			this.store = RecordStore.openRecordStore("level", true);
			// An empty store means no progress yet, so maxLevel becomes 0.
			if (this.store.getNumRecords() == 0) {
				this.maxLevel = 0;
			}
			else {
				final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(1)));
				this.maxLevel = dataInputStream.readInt();
				dataInputStream.close();
			}
			this.store.closeRecordStore();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.store = null;
	}
	
	private synchronized void loadPurchase() {
		final byte[] data;
		// The payment count is the first byte of the "sms" record; with no record, paidLevels
		// keeps its current value.
		if ((data = accessRecord(true, null, "sms")) != null) {
			this.paidLevels = data[0];
		}
	}
	
	/**
	 * Called by the payment thread after each successful request; it is synchronized on the
	 * canvas, like loadPurchase.
	 */
	public final synchronized void savePurchase() {
		accessRecord(false, new byte[] { this.paidLevels }, "sms");
	}
	
	// Reads the first record when reading, otherwise replaces the store with the given data
	private static byte[] accessRecord(final boolean b, final byte[] array, final String s) {
		byte[] array2 = null;
		// A write with null data does nothing and returns null.
		if (array == null && !b) {
			return null;
		}
		// A write deletes the whole store first, so it is recreated empty and the data becomes
		// record 1. setRecord is used only if the delete failed. A write always returns null.
		if (!b) {
			try {
				RecordStore.deleteRecordStore(s);
			}
			catch (Exception ex) {}
		}
		try {
			final RecordStore openRecordStore;
			if ((openRecordStore = RecordStore.openRecordStore(s, true)).getNumRecords() == 0) {
				if (!b) {
					openRecordStore.addRecord(array, 0, array.length);
				}
			}
			else if (b) {
				// A read returns record 1, or null when the store is empty or opening fails.
				array2 = openRecordStore.getRecord(1);
			}
			else {
				openRecordStore.setRecord(1, array, 0, array.length);
			}
			openRecordStore.closeRecordStore();
		}
		catch (Exception ex2) {}
		return array2;
	}
	
	private void drawLevelSelect(final Graphics graphics) {
		graphics.setColor(255, 255, 255);
		if (this.levelNumImage == null) {
			this.levelNumImage = game.util.Tools.loadImage("/levelnum.png");
		}
		if (this.levelImage == null) {
			this.levelImage = game.util.Tools.loadImage("/level.png");
		}
		if (this.pointImage == null) {
			this.pointImage = game.util.Tools.loadImage("/point.png");
		}
		// Ten rows, 13 px apart from y 10. Each row draws the frame image clipped at x 39, plus a
		// second copy placed at x 65 but clipped to x 79..92.
		for (int i = 0; i < 10; ++i) {
			graphics.setClip(39, 13 * i + 10, 13, 13);
			graphics.drawImage(this.levelImage, 39, 13 * i + 10, 0);
			graphics.setClip(79, 10 + 13 * i, 13, 13);
			graphics.drawImage(this.levelImage, 65, 10 + 13 * i, 0);
			// The number strip has 10 px per entry: row i is clipped to x 58..68 with the strip at
			// 58 - 10i, so row 3 shows strip pixels 30..40. Row 9 uses a 20 px clip starting at x
			// 53.
			graphics.setClip(53 + ((i != 9) ? 5 : 0), 13 * i + 10, (i != 9) ? 10 : 20, 10);
			graphics.drawImage(this.levelNumImage, 53 - i * 10 + ((i != 9) ? 5 : 0), 13 * i + 10, 0);
		}
		graphics.setClip(0, 0, 128, 160);
		// The pointer sits at x 89, 4 px above the selected row.
		graphics.drawImage(this.pointImage, 89, 13 * this.selectedLevel + 10 - 4, 0);
		// Movement uses held keys, so holding a key moves one row per frame; the cursor stays
		// between 0 and maxLevel - 1.
		if (isDown(2048) || isDown(8192)) {
			if (this.selectedLevel > 0) {
				--this.selectedLevel;
			}
		}
		else if (isDown(4096) || isDown(16384)) {
			if (this.selectedLevel < this.maxLevel - 1) {
				++this.selectedLevel;
			}
		}
		else if (isPressed(32768) || isPressed(262144)) {
			// Starts level selectedLevel + 1. run has no case for state 12, so input is read here
			// during drawing.
			if (this.selectedLevel <= this.maxLevel) {
				this.level = this.selectedLevel + 1;
				collectGarbage();
				this.startLevel();
			}
			this.levelImage = null;
			this.pointImage = null;
		}
		else if (isPressed(524288)) {
			// The back key (524288) returns to a fresh menu and drops the images.
			this.openMenu(false);
			this.levelImage = null;
			this.pointImage = null;
		}
		drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
	}
}
