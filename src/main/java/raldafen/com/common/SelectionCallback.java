/*
 * Callback interface that receives the order number of a mission chosen by the user.
 */
package raldafen.com.common;

public interface SelectionCallback {

	void onSelected(int missionOrder);

}
