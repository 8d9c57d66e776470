package game.action;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frame sequences cut from one image. The file holds the image path, the frame width and height, the
// sequence count, and for each sequence its frame count and the ticks a frame stays; sequence k's
// frames stand side by side in row k of the image.
public final class Animation {
	// A file's loaded data under its resourceId, shared by every Animation of that file
	public static Hashtable loaded = new Hashtable();
	public String resourceId;
	private Image image;
	private int frameWidth;
	private int frameHeight;
	private byte[] frameCounts;
	private byte[] frameTicks;
	private int[] ticks;
	private int[] plays;
	private int[] loops;
	
	public Animation(final String path) {
		this.resourceId = path;
		Object[] data = (Object[]) Animation.loaded.get(path);
		if (data == null) {
			try {
				final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
				final Image image = Image.createImage(in.readUTF());
				final short width = in.readShort();
				final short height = in.readShort();
				final byte[] counts = new byte[in.readByte()];
				final byte[] frameTicks = new byte[counts.length];
				for (int i = 0; i < counts.length; ++i) {
					counts[i] = in.readByte();
					frameTicks[i] = in.readByte();
				}
				in.close();
				data = new Object[] { image, new int[] { width, height }, counts, frameTicks };
				Animation.loaded.put(path, data);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		this.image = (Image) data[0];
		this.frameWidth = ((int[]) data[1])[0];
		this.frameHeight = ((int[]) data[1])[1];
		this.frameCounts = (byte[]) data[2];
		this.frameTicks = (byte[]) data[3];
		this.ticks = new int[this.frameCounts.length];
		this.plays = new int[this.frameCounts.length];
		this.loops = new int[this.frameCounts.length];
	}
	
	// Advances sequence id one tick; after its last frame it has played once more and starts over.
	public final void update(final int id, final int loops) {
		this.loops[id] = loops;
		if (++this.ticks[id] >= this.frameCounts[id] * this.frameTicks[id]) {
			this.ticks[id] = 0;
			++this.plays[id];
		}
	}
	
	// Played the given number of loops; -1 never finishes.
	public final boolean isFinished(final int id) {
		return this.loops[id] != -1 && this.plays[id] >= this.loops[id];
	}
	
	public final void draw(final int id, final Graphics g, final int x, final int y) {
		final int left = x - this.frameWidth / 2;
		final int top = y - this.frameHeight / 2;
		final int frame = this.ticks[id] / this.frameTicks[id];
		g.setClip(left, top, this.frameWidth, this.frameHeight);
		g.drawImage(this.image, left - frame * this.frameWidth, top - id * this.frameHeight, 0);
		g.setClip(0, 0, 128, 160);
	}
}
