/*
 * Registers a user ID with a server on a background thread. run sends one frame carrying the
 * hex-encoded ID, the package name and the phone number, then polls the input for a reply with a
 * matching sequence number and turns its text into resultCode. Callers set userId, call start,
 * then read status, which is 2 after sending, 3 once a reply is handled and -1 on failure.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.GameView;
import velnerel.lib.NetClient;

public final class CreateIdClient extends NetClient implements Runnable
{
	final String url = "http://203.0.113.10/ToyZombie/TD_CreateID.asp";
	public String userId = "";
	int lastCommand;
	public Thread thread = null;
	int pending = 0;
	byte[] header = new byte[4];
	String response;
	String errorDetail;

	int resultCode = 0;
		
    public CreateIdClient(){

    	};

    public final void start()
    {	
    	prepare();
		resetTimeout();
    	thread = new Thread(this);
    	thread.start();
    };

    @Override
    public final void run()
    {
    	String packetStr;
    	try
    	{
    		connect();
    		packetStr = this.url +
				"?uid=" + Crypt.hexEncode(this.userId) +
				"&gameName=" + GameView.context.getPackageName();
    		packetStr = packetStr.trim();

    		if( phoneNumber == "" )
    			phoneNumber = readPhoneNumber();
    		
    		// The URL here already holds a '?', so pNum is appended with '&'.
    		if (packetStr.indexOf('?', 0) == -1)
    			packetStr += "?pNum=";
    		else
    			packetStr += "&pNum=";
    		packetStr += phoneNumber;
    		
    		byte[] packetBytes = packetStr.getBytes("euc-kr");
    		
    		int packetSize = packetBytes.length;
    		// Frame layout: byte 0 command, byte 1 sequence, the phone number from byte 2, the
    		// body length in bytes 14 and 15, and the body from byte 16.
    		byte[] packet = new byte[packetSize + 16];

    		packet[0] = -123;
    		packet[1] = (++sequence);

    		byte[] numberBytes = phoneNumber.getBytes();
    		System.arraycopy(numberBytes, 0, packet, 2, phoneNumber.length());

    		// Little-endian length: a 300-byte body gives byte 14 = 44 and byte 15 = 1.
    		short packetSizeLE = (short) (packetSize & 0xFFFFFFFF);
    		packet[14] = (byte) (packetSizeLE & 0xFF);
    		packet[15] = (byte) (packetSizeLE >> 8 & 0xFF);

    		System.arraycopy(packetBytes, 0, packet, 16, packetSize);
  
    		// Header bytes 2 to 13 and the body go through Crypt.encrypt separately.
    		Crypt.encrypt(packet, 2, 12);
    		Crypt.encrypt(packet, 16, packetSize);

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
    					readFully( header, 0, 1 );
    					byte responseCmd = header[0];
    					readFully( header, 1, 3 );

    					byte seqNum = header[1];
    					short dataSize = readLength( header );
    					lastCommand = responseCmd;

    					switch (responseCmd)
    					{
    					case 0x01:
    						// Only a reply to the request just sent is handled, and it restarts
    						// the timeout window.
    						if( seqNum == sequence )
    						{
    							resetTimeout();
    							try
    							{
    								byte[] bytes = new byte[dataSize];
    								readFully( bytes, 0, dataSize );
    								response = new String( bytes, 0, dataSize );

    								int at;
    								// OK gives 1, AlreadyID -1, DoNotUseID -3 and anything else
    								// -999; IllegalID may appear anywhere in the text, so
    								// "IllegalID:abc" gives -2 with errorDetail "abc".
    								if (response.compareTo("OK") == 0)
    									resultCode = 1;
    								else if (response.compareTo("AlreadyID") == 0)
    									resultCode = -1;
    								else if ((at = response.indexOf("IllegalID")) != -1)
    								{
    									// skip past "IllegalID" and the character following it
    									errorDetail = response.substring(at + 10);
    									resultCode = -2;
    								}
    								else if (response.compareTo("DoNotUseID") == 0)
    									resultCode = -3;
    								else
    									resultCode = -999;
    								status = 3;
    								stopReceiving();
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
    			// While running, a read error ends the loop at once; otherwise the loop condition
    			// ends it.
    			if( running )
    			{
    				stopReceiving();
    				break;
    			}
    		}
    	};

    	// Cleanup runs on every exit path, and thread is set to null once the worker is done.
    	stopReceiving();
    	disconnect();
    	thread = null;
    	
    }
    
}
