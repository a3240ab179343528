package raldafen.com.net.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import raldafen.com.net.request.ServerConnection;
import raldafen.com.net.channel.Connection;

/**
 * Client side of a text protocol where every message, in both directions, ends with a blank line
 * (CRLF CRLF).
 */
public final class SocketClient  extends Connection{ 
	private long lastReceive = 0;
	private StringBuffer pending=new StringBuffer();
	private boolean connected=false;
	public SocketClient(){
		super();
	}

	public final void sendMessage(String msg){
		msg=msg+"\r\n\r\n";
		byte[] data=msg.getBytes();
		enqueue(ByteBuffer.wrap(data,0,data.length) );
	}
	public final void connect(String ip,int port)throws IOException{
		System.out.println("connect to server at: "+ip+":"+port);
		InetSocketAddress sockaddr = new InetSocketAddress(ip,port);
		channel = SocketChannel.open();
		channel.connect(sockaddr);
		// Non-blocking mode is set only after connect returns, so the connect call itself blocks
		// until the link is up or throws.
		channel.configureBlocking(false);
		channel.socket().setReceiveBufferSize(262144);
		channel.socket().setSendBufferSize(262144);
		channel.socket().setTcpNoDelay(true);
		connected=true;
	} 

    @Override
    protected final void onReceive(ByteBuffer buf){
    	lastReceive = System.currentTimeMillis();
    	// Assumes buf is still in write mode; flipping exposes exactly the bytes just read.
    	buf.flip();
    	byte[] bb=new byte[buf.limit()];
    	buf.get(bb);
    	String line=new String(bb);
    	pending.append(line);
    	line=pending.toString();
    	// messages end with a blank line; the last piece is kept until it is complete
    	String[] lines=line.split("\r\n\r\n", -1);
    	if(lines.length>0){
    		int offset=lines.length-1;
    		// Because of the -1 limit, data ending on the delimiter leaves an empty last piece, so
    		// pending is cleared.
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
		ServerConnection.getInstance().onConnectionClosed();
	}


	public boolean isConnected() {
		return connected;
	}
}
