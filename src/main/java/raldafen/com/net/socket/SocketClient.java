/*
 * TCP client that sends text messages ending in a blank line and splits incoming bytes back into
 * such messages. Each complete message goes to ServerConnection.handleResponse. onReceive keeps
 * two carry-overs between reads: partial for the bytes of an undecoded character and pending for
 * text after the last terminator. onDisconnect clears both, marks the client disconnected and
 * tells ServerConnection.
 */
package raldafen.com.net.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import raldafen.com.net.request.ServerConnection;
import raldafen.com.net.channel.Connection;

public final class SocketClient  extends Connection{ 
	private long lastReceive = 0;
	private StringBuffer pending=new StringBuffer();
	private ByteBuffer partial=ByteBuffer.allocate(0);
	private CharsetDecoder decoder=Charset.defaultCharset().newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	private boolean connected=false;
	public SocketClient(){
		super();
	}

	public final void sendMessage(String msg){
		msg=msg+"\r\n\r\n";
		// getBytes uses the platform default charset, the same one the decoder reads with.
		byte[] data=msg.getBytes();
		enqueue(ByteBuffer.wrap(data,0,data.length) );
	}
	public final void connect(String ip,int port)throws IOException{
		System.out.println("connect to server at: "+ip+":"+port);
		InetSocketAddress sockaddr = new InetSocketAddress(ip,port);
		channel = SocketChannel.open();
		// Connecting before switching to non-blocking mode means connect returns only once the
		// link is up or it throws IOException.
		channel.connect(sockaddr);
		channel.configureBlocking(false);
		channel.socket().setReceiveBufferSize(262144);
		channel.socket().setSendBufferSize(262144);
		channel.socket().setTcpNoDelay(true);
		connected=true;
	} 

    @Override
    protected final void onReceive(ByteBuffer buf){
    	lastReceive = System.currentTimeMillis();
    	buf.flip();
    	// bytes of a character split across reads are kept until the rest of it arrives
    	ByteBuffer in=ByteBuffer.allocate(partial.remaining()+buf.limit()).put(partial).put(buf);
    	in.flip();
    	CharBuffer chars=CharBuffer.allocate(in.limit());
    	// Passing false for end of input leaves the trailing bytes of an incomplete character
    	// unread in the buffer, which becomes the new partial.
    	decoder.decode(in, chars, false);
    	partial=in;
    	chars.flip();
    	String line=chars.toString();
    	pending.append(line);
    	line=pending.toString();
    	// messages end with a blank line; the last piece is kept until it is complete
    	String[] lines=line.split("\r\n\r\n", -1);
    	if(lines.length>0){
    		int offset=lines.length-1;
    		if(lines[offset].length()!=0){
        		pending =new StringBuffer(lines[offset]);	
    		}
    		else pending =new StringBuffer("");
    		for(int i=0;i<offset;i++){
    			ServerConnection.getInstance().handleResponse(lines[i]);
    		}
    	}
    }

	@Override
	protected final void onDisconnect() {
		connected = false;
		pending =new StringBuffer("");
		partial=ByteBuffer.allocate(0);
		ServerConnection.getInstance().onConnectionClosed();
	}


	public boolean isConnected() {
		return connected;
	}
}
