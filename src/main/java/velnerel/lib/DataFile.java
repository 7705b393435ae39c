/*
 * Reads or writes one private app file, never both at once, through a single DataFile whose open
 * closes any earlier stream first. Callers write values and read them back in the same order, then
 * call close. Failed reads give 0 and failed writes are dropped, so a short file reads as trailing
 * zeros. GameView.context must be set before any call.
 */
package velnerel.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import android.content.Context;

/**
 * Record file in the app's private files, read and written as ints and longs. Read errors give 0.
 */
public final class DataFile {
	DataInputStream in = null;
	DataOutputStream out = null;

	/** false reads an existing file; true creates or truncates it. */
	public boolean open(String name, boolean write) {
		// Closing first means a DataFile reused for a second file never keeps the earlier stream
		// open.
		close();
		try {
			if (write)
				out = new DataOutputStream(GameView.context.openFileOutput(name, Context.MODE_PRIVATE));
			else
				in = new DataInputStream(GameView.context.openFileInput(name));
		} catch (IOException e) {
			// Both streams stay null here because close ran first.
			return false;
		}
		return true;
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	public long readLong() {
		try {
			return in.readLong();
		} catch (IOException e) {
			return 0;
		}
	}

	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
		}
	}

	public void writeLong(long value) {
		try {
			out.writeLong(value);
		} catch (IOException e) {
		}
	}

	/**
	 * Closes whichever stream is open and then clears both, so a later read or write needs a new
	 * open; a failing close is ignored and the fields are still cleared.
	 */
	public void close() {
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		in = null;
		out = null;
	}

	public static boolean exists(String name) {
		return GameView.context.getFileStreamPath(name).exists();
	}

	public static void delete(String name) {
		GameView.context.deleteFile(name);
	}
}
