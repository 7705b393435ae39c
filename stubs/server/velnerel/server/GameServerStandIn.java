// Stand-in for the game's own server, which can't be had here: a small loopback server answering from its own state.
package velnerel.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import velnerel.game.ToyZ_Google.Crypt;

/**
 * Stand-in for the game's server, which can't be had: it answers the game's NetClient frames on
 * this machine (loopback) from its own state, not the real service.
 *
 *   java -cp target/classes velnerel.server.GameServerStandIn PORT DOWNLOAD_FOLDER [GIFT_CODES_FILE]
 *
 * A request is 0x85, seq, 12 id bytes, u16 length (low byte first), then the request text; the id
 * bytes and the text are each passed through Crypt. Every answer is 0x01, seq, u16 length, data.
 * - TD_CreateID: OK, AlreadyID, IllegalID:c (c = a character that breaks the ranking text:
 *   space , | & ? # % or an empty / over 12 byte id), DoNotUseID (id holds a reserved word).
 * - TD_Rank (submits s1..s4, keeps the best s1 per id and key) and TD_Rank_Friends:
 *   "N|" then N rows "rank,name,s1,s2,s3,s4|", row 0 the player's own (rank 0 without a score),
 *   the others ordered by s1; "-100|" for an id it never created.
 * - TD_AddFriend: OK / AlreadyFriend / UnregisteredFriend / UID_ERROR; TD_DeleteFriend: OK / NotFriend.
 * - ValidateGiftCode: the codes file holds lines "gKey code reward" (gKey 20..22) or "code reward"
 *   (gKey 20). A code gives its reward once, then "already"; a code not under that gKey "nothing".
 * - bfp:// names: list.txt lists "name/version" for each file of the download folder (version =
 *   last change in seconds), then each listed file is sent in frames and closed by an empty frame.
 */
public final class GameServerStandIn implements Runnable {
	static final String[] reserved = { "admin", "master", "operator", "gm" };

	final File folder;
	ServerSocket server;
	final Set<String> ids = new HashSet<String>();
	final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	/** key "area:id" -> the 4 scores */
	final Map<String, int[]> scores = new HashMap<String, int[]>();
	final Map<String, Integer> giftCodes = new HashMap<String, Integer>();
	final Set<String> usedCodes = new HashSet<String>();

	public GameServerStandIn(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		GameServerStandIn s = new GameServerStandIn(new File(args[1]));
		if (args.length > 2)
			s.readGiftCodes(new File(args[2]));
		System.out.println("game server stand-in on 127.0.0.1:" + s.start(Integer.parseInt(args[0])));
		Thread.currentThread().join();
	}

	public synchronized void addGiftCode(int gKey, String code, int reward) {
		giftCodes.put(gKey + ":" + code, reward);
	}

	void readGiftCodes(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath())) {
			String[] t = line.trim().split("\\s+");
			if (t.length == 3)
				addGiftCode(Integer.parseInt(t[0]), t[1], Integer.parseInt(t[2]));
			else if (t.length == 2)
				addGiftCode(20, t[0], Integer.parseInt(t[1]));
		}
	}

	/** Listens on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "server stand-in");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				Thread t = new Thread() {
					public void run() {
						serve(socket);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
		}
	}

	void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] head = new byte[16];
			while (true) {
				in.readFully(head);
				byte[] text = new byte[(head[14] & 0xFF) | (head[15] & 0xFF) << 8];
				in.readFully(text);
				Crypt.decrypt(text, text.length);
				String request = new String(text, "euc-kr");
				byte seq = head[1];
				if (request.startsWith("bfp://"))
					sendFile(out, seq, request.substring(request.lastIndexOf('\\') + 1));
				else
					send(out, seq, answer(request).getBytes("UTF-8"));
			}
		} catch (IOException e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	static void send(OutputStream out, byte seq, byte[] data) throws IOException {
		byte[] frame = new byte[4 + data.length];
		frame[0] = 1;
		frame[1] = seq;
		frame[2] = (byte) data.length;
		frame[3] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, frame, 4, data.length);
		out.write(frame);
		out.flush();
	}

	TreeMap<String, File> listing() {
		TreeMap<String, File> files = new TreeMap<String, File>();
		File[] all = folder.listFiles();
		if (all != null)
			for (File f : all)
				if (f.isFile() && !f.getName().equals("list.txt"))
					files.put(f.getName(), f);
		return files;
	}

	void sendFile(OutputStream out, byte seq, String name) throws IOException {
		TreeMap<String, File> files = listing();
		byte[] data = new byte[0];
		if (name.equals("list.txt")) {
			StringBuilder list = new StringBuilder();
			for (File f : files.values())
				list.append(list.length() > 0 ? "\r\n" : "").append(f.getName()).append('/')
						.append(f.lastModified() / 1000);
			data = list.toString().getBytes("euc-kr");
		} else if (files.containsKey(name)) {
			data = Files.readAllBytes(files.get(name).toPath());
		}
		for (int i = 0; i < data.length; i += 30000) {
			byte[] part = new byte[Math.min(30000, data.length - i)];
			System.arraycopy(data, i, part, 0, part.length);
			send(out, seq, part);
		}
		send(out, seq, new byte[0]);
	}

	static Map<String, String> query(String url) {
		Map<String, String> q = new HashMap<String, String>();
		int at = url.indexOf('?');
		if (at >= 0)
			for (String pair : url.substring(at + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		return q;
	}

	static String unhex(String hex) {
		if (hex == null)
			return "";
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	synchronized String answer(String url) {
		Map<String, String> q = query(url);
		String path = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
		String page = path.substring(path.lastIndexOf('/') + 1);
		if (page.equals("TD_CreateID.asp"))
			return createId(unhex(q.get("uid")));
		if (page.equals("ValidateGiftCode.asp"))
			return giftCode(q.get("gKey"), q.get("gCode"));
		String id = unhex(q.get("id"));
		String key = q.get("key");
		if (page.equals("TD_Rank.asp")) {
			if (!ids.contains(id))
				return "-100|";
			int[] s = { num(q.get("s1")), num(q.get("s2")), num(q.get("s3")), num(q.get("s4")) };
			int[] old = scores.get(key + ":" + id);
			if (old == null || s[0] > old[0])
				scores.put(key + ":" + id, s);
			return board(key, id, new ArrayList<String>(ids));
		}
		if (page.equals("TD_Rank_Friends.asp")) {
			if (!ids.contains(id))
				return "-100|";
			List<String> group = new ArrayList<String>(friendsOf(id));
			group.add(id);
			return board(key, id, group);
		}
		String friend = unhex(q.get("f_id"));
		if (page.equals("TD_AddFriend.asp")) {
			if (!ids.contains(id))
				return "UID_ERROR";
			if (!ids.contains(friend))
				return "UnregisteredFriend";
			if (friend.equals(id) || !friendsOf(id).add(friend))
				return "AlreadyFriend";
			return "OK";
		}
		if (page.equals("TD_DeleteFriend.asp"))
			return ids.contains(id) && friendsOf(id).remove(friend) ? "OK" : "NotFriend";
		return "";
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	Set<String> friendsOf(String id) {
		Set<String> f = friends.get(id);
		if (f == null)
			friends.put(id, f = new HashSet<String>());
		return f;
	}

	String createId(String id) {
		int bytes = id.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
		for (char c : " ,|&?#%".toCharArray())
			if (id.indexOf(c) >= 0)
				return "IllegalID:" + c;
		if (bytes == 0 || bytes > 12)
			return "IllegalID:" + bytes;
		for (String word : reserved)
			if (id.toLowerCase().contains(word))
				return "DoNotUseID";
		if (!ids.add(id))
			return "AlreadyID";
		return "OK";
	}

	String giftCode(String gKey, String code) {
		String k = gKey + ":" + code;
		if (!giftCodes.containsKey(k))
			return "nothing";
		if (!usedCodes.add(k))
			return "already";
		return String.valueOf(giftCodes.get(k));
	}

	/** Rows of the ids with a score for the key, best s1 first, then those without; own row first. */
	String board(String key, String id, List<String> group) {
		List<String> order = new ArrayList<String>();
		for (String member : group)
			if (scores.containsKey(key + ":" + member))
				order.add(member);
		order.sort((a, b) -> scores.get(key + ":" + b)[0] - scores.get(key + ":" + a)[0]);
		int scored = order.size();
		for (String member : group)
			if (!order.contains(member) && !member.equals(id))
				order.add(member);
		if (order.size() > 100)
			order = order.subList(0, 100);
		StringBuilder rows = new StringBuilder();
		rows.append(order.size() + 1).append('|');
		int own = order.indexOf(id);
		rows.append(row(key, own >= 0 && own < scored ? own + 1 : 0, id));
		for (int i = 0; i < order.size(); i++)
			rows.append(row(key, i < scored ? i + 1 : 0, order.get(i)));
		return rows.toString();
	}

	String row(String key, int rank, String id) {
		int[] s = scores.get(key + ":" + id);
		if (s == null)
			s = new int[4];
		return rank + "," + id + "," + s[0] + "," + s[1] + "," + s[2] + "," + s[3] + "|";
	}
}
