/*
 * Feeds two platform pieces hand-made input. ImageCache must read a PNG from a pack written to the
 * app's files, and MarkupTextReader must find tags and read their values and lines. setUp points
 * GameView.context at the Robolectric application, because writePack opens its output through that
 * context. Native graphics mode lets Bitmap compress real PNG bytes and decode them again.
 */
package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import velnerel.game.ToyZ_Google.ImageCache;

/** Packs and markup text: what the platform layer gives the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformTest {
	@Before
	public void setUp() {
		GameView.context = RuntimeEnvironment.getApplication();
	}

	/** A pack: u32 count; count x {u32 offset, u32 length}; data. */
	public static byte[] pack(byte[]... entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] header = new int[1 + entries.length * 2];
		header[0] = entries.length;
		// Worked example: entries of 3 and 5 bytes give a 20-byte header (4 + 2 * 8), offsets 20
		// and 23, then the data.
		int offset = 4 + entries.length * 8;
		for (int i = 0; i < entries.length; i++) {
			header[1 + 2 * i] = offset;
			header[2 + 2 * i] = entries[i].length;
			offset += entries[i].length;
		}
		for (int v : header)
			for (int b = 0; b < 4; b++)
				out.write(v >> (8 * b));
		for (byte[] entry : entries)
			out.write(entry, 0, entry.length);
		return out.toByteArray();
	}

	/** Writes a pack to the app's files. */
	private static void writePack(String name, byte[]... entries) throws Exception {
		OutputStream file = GameView.context.openFileOutput(name, Context.MODE_PRIVATE);
		file.write(pack(entries));
		file.close();
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fully transparent w by h image, compressed losslessly; only its size matters to the
		// test.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void imageCacheLoadsFromTheOpenPackOnceAndCaches() throws Exception {
		writePack("imgUI", png(5, 4));
		AssetStreams streams = new AssetStreams();
		streams.openFile("imgUI");
		ImageCache cache = new ImageCache();
		cache.loader = streams;
		// Set 3 is "imgUI": already open, so it is not reopened from the assets.
		GameBitmap image = cache.getImage(3, 0);
		// Width 5 shows the image was decoded from the pack just written.
		assertEquals(5f, image.getWidth(), 0f);
		streams.close();
		// The streams are already closed, so getting the same object again proves the second call
		// is served from the cache.
		assertSame(image, cache.getImage(3, 0));
	}

	@Test
	public void markupTagsGiveValuesAndText() {
		MarkupTextReader reader = new MarkupTextReader();
		// A tag line starts with '<', then the tag number and '+'-separated values, here 10 and
		// -3. The lines after it, up to the next tag, are its text, so readLine gives null on
		// reaching tag 6.
		reader.setBytes("<5+10+-3\nHello\n<6+1\nBye\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(reader.seekTag(5));
		assertEquals(10, reader.getOffset(0));
		assertEquals(-3, reader.getOffset(1));
		assertEquals("Hello", reader.readLine());
		assertNull(reader.readLine());
		assertTrue(reader.seekTag(6));
		assertEquals("Bye", reader.readLine());
		assertFalse(reader.seekTag(7));
	}
}
