/*
 * Runs the game's network clients (CreateIdClient, RankClient, GiftCodeClient, FileDownloader)
 * against GameServerStandIn, or against a hand-written loopback socket, and checks what they
 * decode. Each test gets a new server in a fresh temp folder on a free port, and NetClient.port is
 * set from it. The helpers start a client and wait until its status reaches 3 or -1. serve
 * replaces NetClient.port with its own one-connection listener, so that replies can be split into
 * packets or sent with old sequence numbers. The last two tests drive the hub and FriendRankPage
 * with these clients on a 900x600 screen.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import velnerel.lib.AssetStreams;
import velnerel.lib.DataFile;
import velnerel.lib.GameView;
import velnerel.lib.NetClient;
import velnerel.lib.PlatformTest;
import velnerel.server.GameServerStandIn;

/** The online jobs through the game's own clients, answered by the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	GameServerStandIn server;
	File folder;

	@Before
	public void startServer() throws Exception {
		// The clients and file readers need an application context, and the score values go
		// through Crypt.scale, so both are set before any test runs.
		GameView.context = RuntimeEnvironment.getApplication();
		Crypt.scale = 7;
		folder = Files.createTempDirectory("downloads").toFile();
		server = new GameServerStandIn(folder);
		NetClient.port = server.start(0);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Polls status as the screens do, for at most 10 s. */
	static void await(NetClient client) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Status 3 is success and -1 is failure. The loop polls every 5 ms for up to 10 seconds,
		// and any end other than 3 fails the test.
		while (client.status != 3 && client.status != -1 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertEquals(3, client.status);
	}

	static CreateIdClient createId(String id) throws Exception {
		CreateIdClient client = new CreateIdClient();
		client.userId = id;
		client.start();
		await(client);
		return client;
	}

	static GiftCodeClient giftCode(String code) throws Exception {
		GiftCodeClient client = new GiftCodeClient();
		client.setGiftCode(code);
		client.start();
		await(client);
		return client;
	}

	/**
	 * Action 0 submits the given score together with kills 3, lives 4 and gold 5, which show up as
	 * ",3,4,5" in the rows below. Other actions send no scores. In these tests, 1 reads the
	 * friends board, 2 adds friendId and 3 deletes it.
	 */
	static RankClient rank(String id, int action, String friend, int score) throws Exception {
		CsvRecord scores = new CsvRecord();
		scores.score = Crypt.scale(score);
		scores.kills = Crypt.scale(3);
		scores.lives = Crypt.scale(4);
		scores.gold = Crypt.scale(5);
		RankClient client = new RankClient();
		client.configure(id, action == 0 ? scores : null, action, 2);
		if (friend != null)
			client.friendId = friend;
		client.start();
		await(client);
		return client;
	}

	static String row(CsvRecord r) {
		// Unscales every number, so a row reads rank,name,score,kills,lives,gold.
		return Crypt.unscale(r.rank) + "," + r.name + "," + Crypt.unscale(r.score) + "," + Crypt.unscale(r.kills)
				+ "," + Crypt.unscale(r.lives) + "," + Crypt.unscale(r.gold);
	}

	@Test
	public void createIdAnswersEachOutcome() throws Exception {
		// The first kim is created (1) and the second is refused (-1). A comma is refused with -2
		// and names the bad character, and admin7 is refused with -3.
		assertEquals(1, createId("kim").resultCode);
		assertEquals(-1, createId("kim").resultCode);
		CreateIdClient illegal = createId("a,b");
		assertEquals(-2, illegal.resultCode);
		assertEquals(",", illegal.errorDetail);
		assertEquals(-3, createId("admin7").resultCode);
	}

	@Test
	public void worldRankingSubmitsScoresAndShowsTheBoard() throws Exception {
		createId("ann");
		createId("bob");
		rank("ann", 0, null, 40);
		RankClient board = rank("bob", 0, null, 90);
		assertEquals(3, board.rankEntries.length);
		// The board starts with bob's own row, so bob appears twice ahead of ann: 3 entries in
		// all.
		assertEquals("1,bob,90,3,4,5", row(board.rankEntries[0]));
		assertEquals("1,bob,90,3,4,5", row(board.rankEntries[1]));
		assertEquals("2,ann,40,3,4,5", row(board.rankEntries[2]));
	}

	@Test
	public void friendsAreAddedRankedAndDeleted() throws Exception {
		createId("ann");
		createId("bob");
		rank("bob", 0, null, 50);
		// ann adds bob as a friend (action 2) and deletes him later (action 3). Each call answers
		// "OK", and after the delete the friends board keeps only ann's own row.
		assertEquals("OK", rank("ann", 2, "bob", 0).resultText);
		RankClient friends = rank("ann", 1, null, 0);
		assertEquals(2, friends.rankEntries.length);
		// ann has no score on this board yet: own rank 0 (the page shows strExist)
		assertEquals("0,ann,0,0,0,0", row(friends.rankEntries[0]));
		assertEquals("1,bob,50,3,4,5", row(friends.rankEntries[1]));
		assertEquals("OK", rank("ann", 3, "bob", 0).resultText);
		assertEquals(1, rank("ann", 1, null, 0).rankEntries.length);
	}

	@Test
	public void giftCodeRewardsOnceAndRetriesUnknownKeys() throws Exception {
		server.addGiftCode(21, "SPRING", 300);
		GiftCodeClient gift = giftCode("SPRING");
		// not under gKey 20, found on the retry with 21
		assertEquals(300, gift.resultCode);
		assertEquals(1, gift.getAttemptCount());
		// A code that has already been redeemed answers -1. An unknown code ends at -2 after 2
		// attempts.
		assertEquals(-1, giftCode("SPRING").resultCode);
		gift = giftCode("NOPE");
		assertEquals(-2, gift.resultCode);
		assertEquals(2, gift.getAttemptCount());
	}

	/** An answer frame as the server sends it (data under 256 bytes). */
	static byte[] frame(int seq, String data) {
		// Layout: byte 0 is 1, byte 1 is the sequence number, byte 2 is the data length, byte 3 is
		// left 0, and the UTF-8 data starts at byte 4. One length byte is why the data must stay
		// under 256 bytes.
		byte[] text = data.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[4 + text.length];
		frame[0] = 1;
		frame[1] = (byte) seq;
		frame[2] = (byte) text.length;
		System.arraycopy(text, 0, frame, 4, text.length);
		return frame;
	}

	/**
	 * One connection on loopback whose n-th request is answered by the writes of answers[n], each
	 * flushed 50 ms after the last, as a network hands a reply over in packets.
	 */
	static void serve(byte[][]... answers) throws Exception {
		// A backlog of 1 on loopback is enough, because the client opens one connection. The
		// client's next request goes to this port.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		NetClient.port = listener.getLocalPort();
		new Thread(() -> {
			// Try-with-resources closes the socket and the listener once all the answers are
			// written.
			try (ServerSocket l = listener; Socket socket = l.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				byte[] head = new byte[16];
				for (byte[][] writes : answers) {
					in.readFully(head);
					// Every request has a 16-byte head whose last two bytes hold the body length,
					// low byte first. The body is skipped so that the next readFully starts at the
					// next request.
					in.skipBytes((head[14] & 0xFF) | (head[15] & 0xFF) << 8);
					for (byte[] part : writes) {
						out.write(part);
						out.flush();
						Thread.sleep(50);
					}
				}
			} catch (Exception e) {
			}
		}).start();
	}

	@Test
	public void aReplyInSeveralPacketsIsReadWhole() throws Exception {
		// The 6-byte OK frame is sent as 5 bytes and then 1. The 7-byte "300" frame is sent as 5
		// and 2. The client has to wait for the rest of the data.
		byte[] ok = frame(1, "OK");
		serve(new byte[][] { Arrays.copyOf(ok, 5), Arrays.copyOfRange(ok, 5, 6) });
		assertEquals(1, createId("kim").resultCode);
		byte[] reward = frame(1, "300");
		serve(new byte[][] { Arrays.copyOf(reward, 5), Arrays.copyOfRange(reward, 5, 7) });
		assertEquals(300, giftCode("SPRING").resultCode);
	}

	@Test
	public void anAnswerToAnEarlierRequestNeitherFillsNorEndsTheCurrentOne() throws Exception {
		// The first request gets a frame with sequence 0, then its own file entry and an empty
		// frame that ends the list. The download's second request gets the file's data. Only file
		// b is saved, and it holds "data".
		serve(new byte[][] { frame(0, "old/5"), frame(1, "b/5"), frame(1, "") },
				new byte[][] { frame(2, "data"), frame(2, "") });
		assertEquals(1, download().savedCount);
		assertEquals("data", new String(Files.readAllBytes(GameView.context.getFileStreamPath("b").toPath())));
		// The stale "1|" frame must be skipped, so the rank result comes from the "-100|" frame.
		serve(new byte[][] { frame(0, "1|"), frame(1, "-100|") });
		assertEquals("NoUser", rank("ann", 0, null, 40).resultText);
	}

	/** Entry 6 of a pack: the area text, encrypted. */
	static byte[] areaText(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		// Encrypts the text in place, so the pack holds the text in the same encrypted form as the
		// other entries.
		Crypt.encrypt(body, 0, body.length);
		return body;
	}

	/** A pack of only the area text (entries 0-5 empty). */
	static byte[] stagePack(String text) {
		byte[] none = new byte[0];
		// The text sits at index 6 behind six empty entries, matching areaText's entry number.
		return PlatformTest.pack(none, none, none, none, none, none, areaText(text));
	}

	/** The packaged txtStage/key (8 entries) with another area text. */
	static byte[] packagedWithText(int key, String text) {
		AssetStreams packaged = new AssetStreams();
		// Copies all 8 entries of the packaged asset and replaces only entry 6, so the rest of the
		// pack stays as shipped.
		assertTrue(packaged.openAsset("txtStage/" + key));
		byte[][] entries = new byte[8][];
		for (int i = 0; i < 8; i++)
			entries[i] = packaged.readBytes(i);
		packaged.close();
		entries[6] = areaText(text);
		return PlatformTest.pack(entries);
	}

	static FileDownloader download() throws Exception {
		FileDownloader downloader = new FileDownloader();
		downloader.start();
		await(downloader);
		assertTrue(downloader.finished);
		return downloader;
	}

	@Test
	public void downloadBringsNewerFilesAndTheStagePackWins() throws Exception {
		// The server offers enableDownload.txt and pack 0, so the first download saves both files.
		Files.write(new File(folder, "enableDownload.txt").toPath(), "9".getBytes());
		Files.write(new File(folder, "0").toPath(), stagePack("Downloaded area"));
		FileDownloader downloader = download();
		assertEquals(2, downloader.savedCount);
		assertEquals("9", new String(Files.readAllBytes(GameView.context.getFileStreamPath("enableDownload.txt").toPath())));
		// the saved pack is read before txtStage/0, and its text still decrypts after the download
		assertEquals("Downloaded area", StageData.loadStageText(0));
		DataFile record = new DataFile();
		assertTrue(record.open("_0", false));
		// The record _0 holds the server file's modification time in seconds. The second download
		// compares against it and saves nothing.
		assertEquals(new File(folder, "0").lastModified() / 1000, record.readInt());
		record.close();
		// nothing is newer now
		assertEquals(0, download().savedCount);
	}

	/** Drags the area boards to their right end, as a player flings them. */
	static void scrollToEnd(GameHarness game) throws InterruptedException {
		FlingScroller board = game.hub.areaScreen.board;
		// Makes up to 6 flings, each a leftward drag from x 800 to 100 in five 140-pixel moves
		// with 20 frames to settle. It stops once the offset reaches maxOffset.
		for (int n = 0; n < 6 && board.offset < board.maxOffset; n++) {
			game.touch(MotionEvent.ACTION_DOWN, 800, 300);
			for (int i = 1; i <= 5; i++) {
				game.touch(MotionEvent.ACTION_MOVE, 800 - 140 * i, 300);
				game.frames(1);
			}
			game.touch(MotionEvent.ACTION_UP, 100, 300);
			game.frames(20);
		}
	}

	static void tapBoard(GameHarness game, int index) throws InterruptedException {
		WidgetNode board = game.hub.areaScreen.getChild(index);
		// The board's screen x is its bound minus the scroll offset. The centre is capped at 880
		// to keep the tap inside the 900-pixel-wide screen.
		game.tap(Math.min(board.boundX - game.hub.areaScreen.board.offset + board.boundWidth / 2, 880),
				board.boundY + board.boundHeight / 2);
	}

	@Test
	@Config(qualifiers = "w900dp-h600dp-land-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void boardPastTheDownloadLimitDownloadsThroughTheHubAndOpens() throws Exception {
		// With enableDownload.txt at "7", the hub's limit of 6 boards rises to 7 once the download
		// is done, so board 7 opens on the second tap.
		Files.write(new File(folder, "enableDownload.txt").toPath(), "7".getBytes());
		Files.write(new File(folder, "70").toPath(), packagedWithText(70, "Downloaded castle"));
		GameHarness game = new GameHarness() {
		};
		game.start();
		try {
			// the extra stage of area 6 is won, so board 7 is not locked
			game.hub.stageBits[65] = 3;
			game.toArea();
			assertEquals(8, game.hub.areaScreen.stageCount);
			scrollToEnd(game);
			tapBoard(game, 7);
			MainGameScene scene = game.td().logic;
			assertEquals(6, game.hub.downloadLimit);
			// Before the download, the tap on board 7 opens dialog 13 instead of the board.
			assertEquals(13, scene.dialogId);
			game.frames(10);
			// link 0: Download
			game.tap(((RichTextView) scene.currentScene).findChild(0));
			// the hub starts FileDownloader once the dialog has closed with link 0
			for (int i = 0; i < 20 && scene.downloader == null; i++)
				game.frames(1);
			// Waits up to 300 frames for the hub to finish the download and clear
			// scene.downloader.
			for (int i = 0; i < 300 && scene.downloader != null; i++)
				game.frames(1);
			assertNull(scene.downloader);
			assertEquals(MainGame2.AREA, game.hub.sceneState);
			scrollToEnd(game);
			tapBoard(game, 7);
			assertEquals(7, game.hub.downloadLimit);
			assertEquals(0, scene.sceneState);
			game.untilChildren(game.hub.areaScreen.menuLayer, 2);
			assertEquals(7, game.hub.areaScreen.selectedStage);
			// the popup's text comes from the downloaded pack, not txtStage/70
			assertEquals("Downloaded castle", StageData.loadStageText(70));
		} finally {
			game.stop();
		}
	}

	/** Frames of the page until its request is answered (state 100 or more). */
	static void settle(FriendRankPage page) throws InterruptedException {
		// Renders the page every 5 ms so that it can poll its request. It stops once requestState
		// reaches 100 or after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		do {
			page.render(GameView.screen);
			Thread.sleep(5);
		} while (page.requestState < 100 && System.currentTimeMillis() < end);
	}

	@Test
	@Config(qualifiers = "w900dp-h600dp-land-mdpi")
	public void rankPagePagesTheBoardAndAddsAndDeletesFriends() throws Exception {
		ToyDefender activity = Robolectric.buildActivity(ToyDefender.class).setup().get();
		// the first frame sets up the hub and its screens
		((GameView) activity.findViewById(R.id.main_view)).onRendererReady(GameView.screen);
		// Players p0 to p11 score 100 to 111, so p0 is last at rank 12.
		for (int i = 0; i < 12; i++) {
			createId("p" + i);
			rank("p" + i, 0, null, 100 + i);
		}
		MainGame2 hub = WidgetNode.saver;
		hub.playerId = "p0";
		hub.currentLevel = 2;
		hub.rankMode = 0;
		FriendRankPage page = new FriendRankPage();
		page.onEnter();
		settle(page);
		// own row + 12 rows: two pages, next enabled on the first
		assertEquals(13, page.entries.length);
		assertEquals("12,p0,100,3,4,5", row(page.entries[0]));
		assertFalse(page.getChild(0).enabled);
		assertTrue(page.getChild(1).enabled);
		// pendingIndex 20, applied by onUpdate, turns to the second page, so only the previous
		// button (child 0) stays enabled.
		page.pendingIndex = 20;
		page.onUpdate();
		assertTrue(page.getChild(0).enabled);
		assertFalse(page.getChild(1).enabled);
		// back from the name input on the loaded board (state 100), the buttons stay as they were
		page.onEnter();
		assertTrue(page.getChild(0).enabled);
		assertFalse(page.getChild(1).enabled);

		// friends tab, then a friend's name from the name input
		page.pendingIndex = 40;
		page.onUpdate();
		settle(page);
		// own row, then the player among the friends
		assertEquals(2, page.entries.length);
		hub.friendToAdd = "p5";
		// The first settle shows dialog 112 for the add. The second settle reloads the friends
		// board, which then holds p5 after the own row.
		settle(page);
		assertEquals(112, WidgetNode.root.dialogId);
		settle(page);
		assertEquals(3, page.entries.length);
		assertEquals("p5", page.entries[1].name);

		// a drag over the first row asks (dialog 131); link 1 confirms the delete
		assertTrue(page.onTouchMove(GameView.centerX, GameView.centerY - 120));
		page.render(GameView.screen);
		assertEquals(131, WidgetNode.root.dialogId);
		WidgetNode.root.dialogChoice = 1;
		settle(page);
		assertEquals(132, WidgetNode.root.dialogId);
		settle(page);
		assertEquals(2, page.entries.length);
	}
}
