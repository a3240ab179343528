/*
 * While the activity's started flag holds, sends one empty message to its handler each second, and
 * polls every millisecond while paused.
 */
package raldafen.com;

final class HeaderTicker implements Runnable {
    final HeaderActivity activity;

    HeaderTicker(final HeaderActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
		while (activity.started) {
			try {
				if (activity.paused) {
					Thread.sleep(1);
				} else {
					Thread.sleep(1000L);
					activity.handler.sendMessage(activity.handler.obtainMessage());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
