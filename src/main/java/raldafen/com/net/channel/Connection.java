/*
 * Non-blocking socket handler built on the Dispatcher. onRead fills a fixed 10000-byte buffer,
 * hands it to onReceive, then clears it. enqueue queues outgoing buffers and asks the Dispatcher
 * for write interest, and onWrite drains the queue until the socket accepts no more. Read or write
 * errors and end of stream pass the connection to dispatcher.unregister, whose removal pass later
 * calls onClose, which clears the queue, calls onDisconnect and closes the channel.
 */
package raldafen.com.net.channel;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class Connection extends ChannelHandler {

	protected SocketChannel channel = null;
	private LinkedBlockingQueue writeQueue = new LinkedBlockingQueue();
	private ByteBuffer readBuffer = ByteBuffer.allocate(10000);

	protected abstract void onReceive(ByteBuffer readBuffer);

	@Override
	public final SelectableChannel getChannel() {
		return channel;
	}

	@Override
	public final int onRead() {
		int numRead = 0;
		try {
			numRead = this.channel.read(this.readBuffer);
		} catch (IOException exception) {
			dispatcher.unregister(this);
			return 0;
		}
		if (numRead == -1) {
			dispatcher.unregister(this);
		} else {
			// The buffer arrives with its position just past the bytes read and is not flipped.
			// Clearing it afterwards drops any bytes onReceive did not consume.
			this.onReceive(readBuffer);
			((Buffer) readBuffer).clear();
		}
		return 0;
	}

	protected final void enqueue(ByteBuffer tempbuffer) {
		writeQueue.add(tempbuffer);
		setMask(Interest.WRITE_MASK);
		dispatcher.register(this);
	}

	@Override
	public final int onWrite() {
		while (!writeQueue.isEmpty()) {
			ByteBuffer buffer = (ByteBuffer) writeQueue.peek();
			try {
				this.channel.write(buffer);
			} catch (IOException e) {
				dispatcher.unregister(this);
				return 0;
			}
			// A partial write leaves the buffer at the head of the queue, so a later onWrite
			// resumes it and order is kept.
			if (buffer.hasRemaining()) {
				break;
			}
			writeQueue.remove();
		}
		if (writeQueue.isEmpty()) {
			SelectionKey selectionKey = channel.keyFor(dispatcher.getSelector());
			if (selectionKey != null) {
				setMask(Interest.READ_MASK);
				selectionKey.interestOps(SelectionKey.OP_READ);
				// Data queued by another thread meanwhile keeps its write interest.
				if (!writeQueue.isEmpty()) {
					setMask(Interest.WRITE_MASK);
					selectionKey.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
				}
			}
		}
		return 0;
	}

	@Override
	public final int onClose() {
		writeQueue.clear();
		this.onDisconnect();
		try {
			this.channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	protected abstract void onDisconnect();

}
