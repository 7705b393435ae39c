/*
 * Keeps one socket to the server plus the state that a receiving thread and its caller share.
 * prepare sets running and status 1 before the thread starts, and connect opens the socket and
 * exposes its streams. The thread then reads fixed-size chunks with readFully and takes frame
 * lengths from headers with readLength, while resetTimeout and isTimedOut bound the wait. close
 * clears running before closing the socket, and closing a socket also ends a read blocked on it.
 * status and running are volatile because both threads write them.
 */
package velnerel.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * TCP link to the game's server: the subclasses write request frames to output and read the
 * answer frames from input on their own thread. The server is reached at host:port; port can be
 * set with the system property velnerel.net.port.
 */
public class NetClient {
	public static String host = "127.0.0.1";
	/**
	 * Integer.getInteger falls back to 9100 when the property is unset or not a number.
	 */
	public static int port = Integer.getInteger("velnerel.net.port", 9100);
	/** Sent in every request; "" until readPhoneNumber() fills it. */
	public static String phoneNumber = "";

	public InputStream input;
	public OutputStream output;
	/** 2 request sent, 3 answer ready, -1 failed; set to -1 from outside to give up. */
	public volatile int status = 0;
	public volatile boolean running = false;
	/** Request number; each answer frame carries it back. */
	public byte sequence = 0;

	Socket socket;
	long deadline;
	int timeout = 15000;

	/** Called before the thread starts. */
	public final void prepare() {
		running = true;
		status = 1;
	}

	public final void connect() throws IOException {
		socket = new Socket();
		// The same 15000 ms bounds the connect; if it fails, connect throws and input and output
		// are left unset.
		socket.connect(new InetSocketAddress(host, port), timeout);
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	public final void stopReceiving() {
		running = false;
	}

	public final void disconnect() {
		running = false;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		socket = null;
	}

	public final void close() {
		stopReceiving();
		disconnect();
	}

	public final void resetTimeout() {
		// isTimedOut turns true once more than timeout ms of wall clock pass after this call.
		deadline = System.currentTimeMillis() + timeout;
	}

	public final boolean isTimedOut() {
		return System.currentTimeMillis() > deadline;
	}

	public final void readFully(byte[] buffer, int offset, int length) throws IOException {
		// read may return fewer bytes than asked, so the loop runs until all length bytes are in.
		// A return of -1 (end of stream) ends the loop with an IOException instead of spinning.
		while (length > 0) {
			int n = input.read(buffer, offset, length);
			if (n < 0)
				throw new IOException("closed");
			offset += n;
			length -= n;
		}
	}

	/** Data length from bytes 2..3 of an answer header, low byte first. */
	public static short readLength(byte[] header) {
		// Masking with 0xFF stops sign extension: header[2]=0x34 and header[3]=0x12 give 0x1234 =
		// 4660. Values of 0x8000 and above turn negative after the short cast.
		return (short) ((header[2] & 0xFF) | (header[3] & 0xFF) << 8);
	}

	/** The device's phone number, at most 12 ASCII characters; "" when it cannot be read. */
	public static String readPhoneNumber() {
		String number = null;
		try {
			number = ((TelephonyManager) GameView.context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
		}
		// Any exception from the lookup, such as a missing permission, also leaves number null.
		if (number == null)
			return "";
		// A 14-character number keeps its last 12 characters, so the first two are dropped.
		return number.length() > 12 ? number.substring(number.length() - 12) : number;
	}
}
