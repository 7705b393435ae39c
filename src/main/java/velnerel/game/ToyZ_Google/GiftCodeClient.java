/*
 * Checks a gift code with a server on a background thread. sendRequest frames the key and code
 * with the phone number, and run reads replies, sending again with the next key after a "nothing"
 * reply. Callers set the code with setGiftCode, call start, then read status and resultCode;
 * status is 2 after a send, 3 when finished and -1 on failure.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import java.io.IOException;

import velnerel.lib.NetClient;

public final class GiftCodeClient extends NetClient implements Runnable
{
	final String url = "http://203.0.113.10/GiftCode/ValidateGiftCode.asp";

	public Thread thread;
	
	int state;
	int command;
	byte[] header;

	String response;

	int resultCode;
	int nothingCount;
	int giftKey;
	public String giftCode;
	
	public GiftCodeClient()
	{
		this.thread = null;
		this.state = 0;
		this.header = new byte[4];
		this.resultCode = 0;
		this.nothingCount = 0;
		// Keys start at 20, so getAttemptCount counts only the resent requests.
		this.giftKey = 20;
		this.giftCode = "";
	}
	
	/**
	 * Uses the same frame as the other clients: command and sequence bytes, the phone number from
	 * byte 2, a little-endian length in bytes 14 and 15, then the body. Each call takes a new
	 * sequence number.
	 */
	private void sendRequest(int gKey) throws IOException
	{
		String packetStr = this.url + "?gKey=" + gKey + "&gCode=" + this.giftCode;
		
		packetStr = packetStr.trim();

		if (phoneNumber == "")
			phoneNumber = readPhoneNumber();

		if (packetStr.indexOf('?', 0) == -1)
			packetStr += "?pNum=";
		else
			packetStr += "&pNum=";
		packetStr += phoneNumber;

		byte[] packetBytes = packetStr.getBytes("euc-kr");

		int packetSize = packetBytes.length;
		byte[] packet = new byte[packetSize + 16];

		packet[0] = -123;
		packet[1] = (++sequence);

		byte[] numberBytes = phoneNumber.getBytes();
		System.arraycopy(numberBytes, 0, packet, 2, phoneNumber.length());

		short packetSizeLE = (short) (packetSize & 0xFFFFFFFF);
		packet[14] = (byte) (packetSizeLE & 0xFF);
		packet[15] = (byte) (packetSizeLE >> 8 & 0xFF);

		System.arraycopy(packetBytes, 0, packet, 16, packetSize);

		Crypt.encrypt(packet, 2, 12);
		Crypt.encrypt(packet, 16, packetSize);

		output.write(packet);
		output.flush();

		this.status = 2;
	}
	
	public final void start()
	{
		prepare();
		resetTimeout();

		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void setGiftCode(String code)
	{
		this.giftCode = code;
	}

	/**
	 * After two "nothing" replies giftKey is 22, so this returns 2.
	 */
	public final int getAttemptCount()
	{
		return this.giftKey - 20;
	}

	@Override
    public final void run()
    {
    	try
    	{
    		connect();
    		sendRequest(this.giftKey);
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
    					readFully( header, 0, 1 );
    					byte responseCmd = header[0];
    					readFully( header, 1, 3 );

    					byte seqNum = header[1];
    					short dataSize = readLength( header );
    					command = responseCmd;

    					switch (responseCmd)
    					{
    					case 0x01:
    						// A reply carrying an older sequence, such as one sent before a
    						// resend, is not handled.
    						if( seqNum == sequence )
    						{
    							resetTimeout();
    							try
    							{
    								byte[] bytes = new byte[dataSize];
    								readFully( bytes, 0, dataSize );
    								response = new String( bytes, 0, dataSize );

    								// "already" ends with -1; any other text must be a number and
    								// becomes resultCode, and a non-numeric reply throws and sets
    								// status -1 in the catch below.
    								if( response.compareTo( "already" ) == 0 )
    								{
    									stopReceiving();
    									resultCode = -1;
    									status = 3;
    								}
    								else if( response.compareTo( "nothing" ) == 0 )
    								{
    									// The third "nothing" ends with -2; before that a new
    									// request goes out with giftKey raised by one, and its
    									// reply must match the new sequence.
    									if( ++nothingCount == 3 )
    									{
    										stopReceiving();
    										resultCode = -2;
    										status = 3;
    									}
    									else
    									{
    										sendRequest( ++giftKey );
    									}
    								}
    								else
    								{
    									resultCode = Integer.valueOf(response);
    									status = 3;
    									stopReceiving();
    								}
    							}
    							catch( Exception e )
    							{
    								status = -1;
    							}
    						}
    						break;
    					default:
    						Log.d("Network_read()", "Unknown Cmd=" + responseCmd);
    						break;
    					}
    				}
    				else
    				Thread.yield();
    			}
    		}
    		catch( Exception e )
    		{
    			// A read error while running ends the loop; the cleanup below closes the
    			// connection on every path.
    			if( running )
    			{
    				stopReceiving();
    				break;
    			}
    		}
    	};

    	stopReceiving();
    	disconnect();
    	this.thread = null;
    }
}
