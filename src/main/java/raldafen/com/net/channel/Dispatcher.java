/*
 * Selector loop on its own thread. Other threads only queue handlers through register and
 * unregister. The loop applies those requests, so selector registration happens on this thread.
 * Each processEvents pass first applies pending registrations by each handler's Interest mask,
 * then polls with selectNow and calls onRead, onWrite or finishConnect on ready keys. It then
 * closes and cancels handlers queued for removal. open must be called before startLoop so the
 * selector exists.
 */
package raldafen.com.net.channel;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class Dispatcher extends Thread {

	private Selector selector;
	private boolean running = false;
	/**
	 * Fed from any thread and drained only by the loop, so the caller never touches the selector
	 * directly.
	 */
	private LinkedBlockingQueue registrations = new LinkedBlockingQueue();
	private LinkedBlockingQueue removals = new LinkedBlockingQueue();
	/**
	 * Maps each SelectionKey to the handler that owns its channel.
	 */
	private ConcurrentHashMap handlers = new ConcurrentHashMap();

	private int processEvents() {

		if (!registrations.isEmpty()) {
			ChannelHandler channelHandler;
			SelectableChannel selectableChannel;
			SelectionKey selectionKey;
			Iterator iterator = registrations.iterator();
			while (iterator.hasNext()) {
				try {
					channelHandler = (ChannelHandler) iterator.next();
					selectableChannel = channelHandler.getChannel();
					if (selectableChannel != null) {
						Interest mask = channelHandler.getMask();
						// A first READ registration creates the key and maps the handler. A
						// channel already registered just has its interest reset to OP_READ, which
						// also drops any write interest.
						if (mask == Interest.READ_MASK) {
							if (!selectableChannel.isRegistered()) {
								selectionKey = selectableChannel.register(
										this.selector, SelectionKey.OP_READ);
								if (!handlers.containsKey(selectionKey)) {
									handlers.put(selectionKey, channelHandler);
								}
							} else {
								selectableChannel.keyFor(selector).interestOps(
										SelectionKey.OP_READ);
							}
						} else if (mask == Interest.WRITE_MASK) {
							// WRITE only widens interest on an existing valid key. A channel not
							// yet registered is skipped, and its queued data waits.
							selectionKey = selectableChannel.keyFor(selector);
							if (selectionKey != null && selectionKey.isValid()) {
								selectionKey.interestOps(SelectionKey.OP_WRITE
										| SelectionKey.OP_READ);
							}
						} else if (mask == Interest.ACCEPT_MASK) {
							selectionKey = selectableChannel.register(
									this.selector, SelectionKey.OP_ACCEPT);
							if (!handlers.containsKey(selectionKey)) {
								handlers.put(selectionKey, channelHandler);
							}
						} else if (mask == Interest.CONNECT_MASK) {
							selectionKey = selectableChannel.register(this.selector,
									SelectionKey.OP_CONNECT);
							if (!handlers.containsKey(selectionKey)) {
								handlers.put(selectionKey, channelHandler);
							}
						}
					}
				} catch (IOException | CancelledKeyException e) {
					e.printStackTrace();
				}

				// The request is removed even after an exception, so a failing handler is not
				// retried on every pass.
				iterator.remove();
			}
		}

		int count = 0;
		try {

			// selectNow never blocks, so pending registrations are applied on the next pass
			// without waiting for traffic.
			count = this.selector.selectNow();
			if (count > 0) {
				Iterator<SelectionKey> iterator = this.selector
						.selectedKeys().iterator();
				while (iterator.hasNext()) {
					SelectionKey selectionKey = iterator.next();
					// The selector never clears selectedKeys itself. A key left in the set would
					// be handled again on the next pass.
					iterator.remove();
					ChannelHandler connection = null;
					if (handlers.containsKey(selectionKey)) {
						connection = (ChannelHandler) handlers.get(selectionKey);
					}
					if (connection != null) {
						try {
							// One readiness kind is handled per key per pass. A key both readable
							// and writable gets onRead now, and onWrite waits for a later pass.
							if (selectionKey.isReadable()
									&& selectionKey.isValid()) {
								connection.onRead();
							} else if (selectionKey.isWritable()
									&& selectionKey.isValid()) {
								connection.onWrite();
							} else if (selectionKey.isAcceptable()
									&& selectionKey.isValid()) {
								// accepted connections are not handled here
							} else if (selectionKey.isConnectable()
									&& selectionKey.isValid()) {
								// A finished connect goes on to read.
								if (((SocketChannel) selectionKey.channel()).finishConnect()) {
									// If finishConnect returns false, the key keeps OP_CONNECT and
									// the connect is retried on a later pass.
									selectionKey.interestOps(SelectionKey.OP_READ);
								}
							}
						} catch (CancelledKeyException | IOException e) {
							// Cleanup for a cancelled key or a failed connect is deferred to the removal pass below.
							removals.add(connection);
							e.printStackTrace();

						}
					}
				}
			}
			// Runs after dispatch, so handlers that unregistered inside onRead or onWrite are
			// closed in the same pass.
			if (!removals.isEmpty()) {
				ChannelHandler channelHandler;
				SelectableChannel selectableChannel;
				SelectionKey selectionKey;
				Iterator iterator = removals.iterator();
				while (iterator.hasNext()) {
					channelHandler = (ChannelHandler) iterator.next();
					selectableChannel = channelHandler.getChannel();
					// A handler whose channel is null or not registered is dropped from the queue
					// without onClose.
					if (selectableChannel != null
							&& selectableChannel.isRegistered()) {
						selectionKey = selectableChannel
								.keyFor(selector);
						if (selectionKey != null) {
							if (handlers.containsKey(selectionKey)) {
								handlers.remove(selectionKey);
							}
							channelHandler.onClose();
							selectionKey.cancel();
						}
					}

					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public final void open() throws IOException {
		this.selector = SelectorProvider.provider().openSelector();
	}

	public final void register(ChannelHandler channelHandler) {
		this.registrations.add(channelHandler);
	}

	/**
	 * The thread starts only on the first call; later calls do nothing.
	 */
	public final void startLoop() {
		if (!this.running) {
			this.running = true;
			start();
		}
	}

	/**
	 * Closing is deferred to the loop's removal pass, so this is safe to call from any thread or
	 * from inside a callback.
	 */
	public final void unregister(ChannelHandler channelHandler) {
		this.removals.add(channelHandler);
	}

	public final Selector getSelector() {
		return this.selector;
	}

	@Override
	public final void run() {
		while (this.running) {
			int count = processEvents();
			// After a pass with no ready keys the thread sleeps 1 ms instead of spinning on
			// selectNow.
			if (count <= 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
