/*
 * Keeps files in app-private storage in step with a server list. start() queues list.txt and
 * launches run(), which owns the connection: sendRequest asks for the queue head and readPacket
 * gathers the reply in buffer until a zero-length data packet closes it. run() then either expands
 * the list into queue entries or saves the file plus a "_name" version record in store, drops the
 * head and requests the next. finished and status report the end: 3 when the queue empties, -1 on
 * timeout or failure.
 */
package velnerel.game.ToyZ_Google;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import velnerel.lib.GameView;

/**
 * Fetches list.txt first, then each listed file whose stored version is below the listed one.
 * It runs on its own thread with one request in flight at a time.
 */
public final class FileDownloader extends velnerel.lib.NetClient implements Runnable {
	byte[] chunk;
	/**
	 * Trimmed and put in front of every requested name by sendRequest.
	 */
	String basePath = "bfp://d:\\_bft\\ToyZombie\\Google\\";
	String pendingName = "";
	public boolean listParsed = false;
	public boolean finished = false;
	public Thread thread = null;
	velnerel.lib.DataFile store = new velnerel.lib.DataFile();
	ArrayList queue = new ArrayList();
	boolean hasUpdates = false;
	int lastIndex = 0;
	int savedCount = 0;
	/**
	 * Last header read: command byte, sequence byte, then the two bytes readLength turns into the
	 * data size.
	 */
	byte[] header = new byte[4];
	/**
	 * Stays false while a packet's data is only partly read, so the next readPacket call reuses
	 * the stored header.
	 */
	boolean expectHeader = true;
	boolean active = false;
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	boolean busy = false;
	/**
	 * Available bytes counted toward the current packet's data size across calls.
	 */
	int remaining = 0;
	int received = 0;
	int lastCmd;

	/**
	 * Builds one request: a fixed first byte, the incremented sequence that replies must echo, the
	 * phone number from byte 2, the name length little-endian in bytes 14 and 15 (a 300-byte name
	 * gives 44 and 1), then the euc-kr name from byte 16; the phone field and name go through
	 * Crypt.encrypt.
	 */
	private void sendRequest(String name) throws IOException {
		name = new StringBuilder(String.valueOf(this.basePath.trim())).append(name).toString();
		byte[] nameBytes = name.getBytes("euc-kr");
		int length = nameBytes.length;
		byte[] packet = new byte[length + 16];
		packet[0] = -123;
		packet[1] = (++sequence);
		System.arraycopy(phoneNumber.getBytes(), 0, packet, 2, phoneNumber.length());
		packet[14] = (byte) (length & 255);
		packet[15] = (byte) (length >> 8 & 255);
		System.arraycopy(nameBytes, 0, packet, 16, length);
		Crypt.encrypt(packet, 2, 12);
		Crypt.encrypt(packet, 16, length);
		this.output.write(packet);
		this.output.flush();
		this.status = 2;
		// Each request starts an empty reply, since run() takes the whole buffer as one file once
		// the reply ends.
		this.received = 0;
		this.buffer.reset();
	}

	/**
	 * Returns 1 only for a command-1 packet with zero data length, which run() takes as the end of
	 * the reply; data chunks, skipped packets, a leading 126 byte and unknown commands return 0,
	 * the last also failing the download.
	 */
	private int readPacket() throws IOException {
		byte result = 0;
		if (this.expectHeader) {
			readFully(this.header, 0, 1);
			// 126 is not a packet header
			if (this.header[0] == 126) {
				return result;
			}

			readFully(this.header, 1, 3);
			this.expectHeader = false;
		}

		byte cmd = this.header[0];
		byte packetSeq = this.header[1];
		short dataSize = readLength(this.header);
		this.lastCmd = cmd;
		switch (cmd) {
		case 1:
			if (dataSize != 0) {
				if (packetSeq != sequence) {
					// An answer to an earlier request is read past; it neither fills nor ends this
					// file.
					readFully(new byte[dataSize], 0, dataSize);
					this.expectHeader = true;
					return result;
				}
				resetTimeout();

				try {
					// Takes only what is available now and tops up on later calls: with dataSize
					// 1000, 600 available reads 600; next call 700 available makes remaining 1300,
					// so only 400 are read and the packet ends at exactly 1000.
					int available = this.input.available();
					this.remaining += available;
					if (dataSize <= this.remaining) {
						available -= this.remaining - dataSize;
						this.expectHeader = true;
						this.remaining = 0;
					}

					this.chunk = new byte[available];
					this.input.read(this.chunk);
					this.buffer.write(this.chunk);
					this.received += this.chunk.length;
					this.chunk = null;
					return result;
				} catch (IOException e) {
					// A file cut short is not saved: the download fails.
					this.status = -1;
					throw e;
				}
			} else {
				this.expectHeader = true;
			}
			break;
		default:
			Log.d("Network_read()", "Unknown Cmd=" + cmd);
			this.status = -1;
			disconnect();
			cmd = 0;
		}

		result = cmd;
		return result;
	}

	public final void start() {
		prepare();
		DownloadTask task = new DownloadTask(this);
		task.name = "list.txt";
		this.queue.add(task);
		this.listParsed = false;
		this.finished = false;
		resetTimeout();
		this.thread = new Thread(this);
		this.thread.start();
	}

	@Override
	public final void run() {
		try {
			connect();
			sendRequest(((DownloadTask) this.queue.get(0)).name);
		} catch (Exception e) {
			this.status = -1;
		}

		while (this.running) {
			if (!isTimedOut()) {
				try {
					synchronized (this.input) {
						if (this.input.available() <= 0) {
							Thread.yield();
						} else {
							if (this.readPacket() <= 0)
								continue;
							boolean failed;
							if (!this.listParsed) {
								byte[] data = this.buffer.toByteArray();
								velnerel.lib.MarkupTextReader reader = new velnerel.lib.MarkupTextReader();
								reader.clear();
								reader.setBytes(data);
								reader.normalizeLineEndings();

								while (true) {
									String line = reader.readLine();
									if (line == null) {
										// Index 0 still holds list.txt here, so lastIndex equals
										// the number of files just queued.
										this.lastIndex = this.queue.size() - 1;
										this.listParsed = true;
										failed = false;
										break;
									}

									int slash = line.indexOf("/");
									// Lines read "name/version". A line without a slash throws and
									// ends the thread through the outer catch.
									String fileName = line.substring(0, slash);
									int version = Integer.valueOf(line.substring(slash + 1, line.length()))
											.intValue();
									// Files listed with version 0 or less are never fetched. The
									// others are skipped when the "_name" record already holds
									// that version or a later one.
									if (version > 0) {
										// For "a.bin/3", a "_a.bin" record holding 2 queues the
										// file with version 3; one holding 3 skips it.
										if (this.store.open("_" + fileName, false)) {
											if (this.store.readInt() >= version) {
												this.store.close();
												continue;
											}

											this.store.close();
										}

										this.hasUpdates = true;
										DownloadTask task = new DownloadTask(this);
										task.name = fileName;
										task.version = version;
										this.queue.add(task);
									}
								}
							} else {
								try {
									// Saved under the bare task name, without basePath, in the
									// app's private file storage.
									FileOutputStream stream = (new ContextWrapper(GameView.context))
											.openFileOutput(((DownloadTask) this.queue.get(0)).name, Context.MODE_PRIVATE);
									try {
										stream.write(this.buffer.toByteArray());
									} finally {
										stream.close();
									}
									// The version record is written after the file, so a failed write
									// leaves the file due on the next start().
									this.store.open("_" + (((DownloadTask) this.queue.get(0))).name, true);
									this.store.writeInt(((DownloadTask) this.queue.get(0)).version);
									this.store.close();
									++this.savedCount;
									failed = false;
								} catch (Exception e) {
									System.out.println(e.getMessage());
									failed = true;
								}
							}

							if (failed) {
								this.finished = false;
								this.running = false;
								this.status = -1;
							} else {
								// Only the head is removed, so list.txt also leaves here without
								// ever being saved.
								this.queue.remove(0);
								if (this.queue.size() > 0) {
									sendRequest(((DownloadTask) this.queue.get(0)).name);
								} else {
									this.finished = true;
									this.running = false;
									this.status = 3;
								}
							}
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					// While running, any exception disconnects and returns at once, skipping the
					// cleanup after the loop.
					if (this.running) {
						disconnect();
						return;
					}
				}
			} else {
				this.finished = false;
				this.running = false;
				this.status = -1;
				break;
			}
		}

		this.queue.clear();
		this.queue = null;

		try {
			this.buffer.close();
		} catch (IOException e) {
		}

		this.buffer = null;
		disconnect();
		close();
		this.thread = null;
	}
}
