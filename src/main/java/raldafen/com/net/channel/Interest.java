/*
 * Which readiness the Dispatcher registers a handler's channel for.
 */
package raldafen.com.net.channel;

public enum Interest {

	READ_MASK, WRITE_MASK, ACCEPT_MASK, CONNECT_MASK
}
