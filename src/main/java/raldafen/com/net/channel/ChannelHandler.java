/*
 * Base for handlers the Dispatcher drives. It supplies a channel, read, write and close callbacks,
 * and the Interest mask the Dispatcher reads when registering.
 */
package raldafen.com.net.channel;

import java.nio.channels.SelectableChannel;

public abstract class ChannelHandler {

	private Interest mask;

	protected Dispatcher dispatcher;

	public abstract SelectableChannel getChannel();

	public int onRead() {
		return 0;
	}

	public int onWrite() {
		return 0;
	}

	public abstract int onClose();

	public final void setMask(Interest mask) {
		this.mask = mask;
	}

	public final void setDispatcher(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final Interest getMask() {
		return mask;
	}
}
