/*
 * Runs one ranking or friend request on a background thread. configure picks the action and data,
 * and start launches run, which sends an encrypted frame, gathers the reply body with readPacket
 * and decodes it with parseResult. Actions 0 and 1 fill rankEntries from '|'-separated records,
 * while actions 2 and 3 store the reply text in resultText; status is 2 after sending, 3 after
 * parsing and -1 on failure.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import velnerel.lib.NetClient;

public final class RankClient extends NetClient implements Runnable
{
	final String urlRank = "http://203.0.113.10/ToyZombie/TD_Rank.asp";
	final String urlRankFriends = "http://203.0.113.10/ToyZombie/TD_Rank_Friends.asp";
	final String urlAddFriend = "http://203.0.113.10/ToyZombie/TD_AddFriend.asp";
	final String urlDeleteFriend = "http://203.0.113.10/ToyZombie/TD_DeleteFriend.asp";

	int keyBase;
	public Thread thread;
	
	String userId;
	int offset = 1;
	int lastCommand;
	int retryCount;
	byte[] header;
	byte[] chunk;
	boolean headerPending;

	ByteArrayOutputStream body;	
	int receivedCount;
	int totalBytes;
	String resultText;
	int action;
	String friendId;

	CsvRecord[] rankEntries = null;	
	CsvRecord playerInfo;
	int errorCount;

	public RankClient()
	{
		this.playerInfo = new CsvRecord();
		this.action = 0;
		this.friendId = "Test";
		this.thread = null;
		this.retryCount = 0;
		this.header = new byte[4];
		this.headerPending = true;
		this.body = new ByteArrayOutputStream();
		this.receivedCount = 0;
		this.totalBytes = 0;
		this.resultText = "";
		this.errorCount = 0;
	}

	/**
	 * Returns the command only once its whole body is in body, and 0 while more is needed; the
	 * header and the progress carry over between calls through headerPending and receivedCount. A
	 * 500-byte body arriving as 300 and then 250 available bytes reads 300 and returns 0, then
	 * trims the second read to 200 and returns 1.
	 */
	private int readPacket() throws IOException {
		int complete = 1;
		int result = 0;

		if (this.headerPending)
		{
			readFully(this.header, 0, 1);

			// A lone 126 byte carries no header and is skipped; the header stays pending.
			if (this.header[0] == 126)
			{
				return result;
			}
			readFully(this.header, 1, 3);
			this.headerPending = false;
		}

		byte responseCmd = this.header[0];
		byte seqNum = this.header[1];
		short dataSize = readLength(this.header);
		this.lastCommand = responseCmd;

		switch (responseCmd)
		{
		case 0x01:
			// An empty body skips reading and falls through to return the command, so it counts as
			// complete.
			if (dataSize == 0)
			{
				this.headerPending = true;
			}
			else if (seqNum == sequence)
			{
				resetTimeout();
				try
				{
					int available = input.available();
					this.receivedCount += available;
					if (dataSize <= this.receivedCount)
					{
						available -= this.receivedCount - dataSize;

						this.headerPending = true;
						this.receivedCount = 0;
					}
					else
					{
						complete = 0;
					}
					
					this.chunk = new byte[available];
					input.read(this.chunk);
					this.body.write(this.chunk);
					this.totalBytes += this.chunk.length;
					this.chunk = null;
					if (complete != 0)
					{
						result = responseCmd;
					}
					return result;
				} catch (IOException e) {
					// A body cut short is no answer: the request fails.
					this.status = -1;
					throw e;
				}
			}
			else
			{
				// An answer to an earlier request is read past; it neither fills nor ends this one.
				readFully(new byte[dataSize], 0, dataSize);
				this.headerPending = true;
				return result;
			}
			break;
		default:
			Log.d("Network_read()", "Unknown Cmd=" + responseCmd);
			// An unknown command aborts the request and returns 0.
			this.status = -1;
			stopReceiving();
			responseCmd = 0;
			break;
		}
		result = responseCmd;
		return result;
	}

	/**
	 * For actions 0 and 1 the first field is the entry count, and each later field, up to and
	 * including its '|', goes to one CsvRecord: "2|x|y|" makes two entries from "x|" and "y|". A
	 * count of -100 sets resultText to NoUser, and a field without '|' or beyond the count stops
	 * parsing.
	 */
	private void parseResult(byte[] data) throws UnsupportedEncodingException
	{
		if (this.action < 2)
		{
			String str = new String(data, 0, data.length, "UTF-8").trim();

			int lineNumber = 0;

			while (str.length() > 0)
			{
				int lineLength = str.indexOf("|") +1;
				
				lineNumber++;

				if (lineNumber == 1)
				{
					int numLines = Integer.parseInt(str.substring(0, lineLength - 1));
					if (numLines == -100)
					{
						this.resultText = "NoUser";
						return;
					}
					// Each record takes at least one character of the remaining text, so a larger
					// count cannot be filled and is rejected before the array is allocated.
					if (numLines < 0 || numLines > str.length() - lineLength)
						throw new NumberFormatException("Invalid entry count: " + numLines);
					this.rankEntries = new CsvRecord[numLines];

					for (int i = 0; i < this.rankEntries.length; i++)
					{
						this.rankEntries[i] = new CsvRecord();
					}

					str = str.substring(lineLength);
				}
				else
				{
					if (lineLength < 2 || lineNumber - 2 >= this.rankEntries.length)
						return;
					String tempStr = str.substring(0, lineLength);

					this.rankEntries[lineNumber - 2].parseLine(tempStr);
					str = str.substring(lineLength);
				}
			}
			return;
		}
	
		this.resultText = new String(data, 0, data.length, "euc-kr").trim();
	}
	
	public final void start()
	{
		prepare();
		resetTimeout();
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	/**
	 * Copies the four score fields into playerInfo, and null scores keep the previous values. The
	 * request key is area plus offset, so area 10 sends key 11.
	 */
	final void configure(String userId, CsvRecord scores, int action, int area)
	{
		this.action = action;
		this.userId = userId;
		this.keyBase = area;
		if (scores != null)
		{
			this.playerInfo.score = scores.score;
			this.playerInfo.kills = scores.kills;
			this.playerInfo.lives = scores.lives;
			this.playerInfo.gold = scores.gold;
		}
	}

	@Override
    public final void run()
    {
    	try
    	{
    		connect();

    		if( phoneNumber == "" )
    			phoneNumber = readPhoneNumber();

    		int key = this.keyBase + this.offset;
    		String packetStr = "";

    		// Any other action leaves the URL empty, so only the pNum query is sent.
    		if (this.action == 0)
    			packetStr =
    			this.urlRank +
    			"?key=" +
    			key +
    			"&id=" +
    			Crypt.hexEncode(this.userId) +
    			"&s1=" +
    			Crypt.unscale(playerInfo.score) +
    			"&s2=" +
    			Crypt.unscale(playerInfo.kills) +
    			"&s3=" +
    			Crypt.unscale(playerInfo.lives)+
				"&s4=" +
				Crypt.unscale(playerInfo.gold);
    		else if (this.action == 1)
    			packetStr =
    			this.urlRankFriends +
    			"?key=" +
    			key +
    			"&id=" +
    			Crypt.hexEncode(this.userId);
    		else if (this.action == 2)
    			packetStr =
    				urlAddFriend +
    				"?key=" +
    				key +
    				"&id=" +
    				Crypt.hexEncode(userId) +
    				"&f_id=" +
    				Crypt.hexEncode(friendId);
    		else if (this.action == 3)
    			packetStr =
    				urlDeleteFriend +
    				"?key=" +
    				key +
    				"&id=" +
    				Crypt.hexEncode(userId) +
    				"&f_id=" +
    				Crypt.hexEncode(friendId);
    		packetStr = packetStr.trim();
    		
    		if (packetStr.indexOf('?', 0) == -1)
    			packetStr += "?pNum=";
    		else
    			packetStr += "&pNum=";
    		
    		packetStr += phoneNumber;
    		byte[] packetBytes = packetStr.getBytes("euc-kr");
    		
    		int packetSize = packetBytes.length;
    		byte[] packet = new byte[16 + packetSize];

    		packet[0] = -123;
    		packet[1] = (++sequence);

    		byte[] numberBytes = phoneNumber.getBytes();
    		System.arraycopy(numberBytes, 0, packet, 2, phoneNumber.length());

    		// This fixed value overwrites the first phone number byte in the header before
    		// encryption.
    		packet[2] = 105;
    		
    		short packetSizeLE = (short) (packetSize & 0xFFFFFFFF);
    		packet[14] = (byte) (packetSizeLE & 0xFF);
    		packet[15] = (byte) (packetSizeLE >> 8 & 0xFF);

    		System.arraycopy(packetBytes, 0, packet, 16, packetBytes.length);
  
    		Crypt.encrypt(packet, 2, 12);
    		Crypt.encrypt(packet, 16, packetBytes.length);

    		output.write(packet);
    		output.flush();

    		status = 2;
    	}
    	catch (Exception e)
    	{
    		status = -1;
    	}
    	
    	while( running && !isTimedOut() )
    	{
    		try
    		{
    			synchronized( input )
    			{
    				if( input.available() > 0 )
    				{
    					if (readPacket() > 0)
    					{
    						// A parse error throws to the catch below, leaving status as it was.
    						parseResult(body.toByteArray());
    						status = 3;
    						break;
    					}
    				}
    				else
    					Thread.yield();
    			}
    		}
    		catch( Exception e )
    		{
    			if( running ){
    				stopReceiving();
    				break;
    			}
    		}
    	};

    	try{
    		body.close();
    	} catch (IOException e) {
    	}
    	// Dropping body means an instance serves one request, since readPacket writes into it.
    	body = null;

    	stopReceiving();
    	disconnect();
    	thread = null;
    }
}
