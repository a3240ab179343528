/*
 * Confirmation button that cancels its dialog first and then calls ShopActivity.sendSms with the
 * value and name fixed at construction, so each value and name pair needs its own instance.
 */
package raldafen.com;

import android.content.DialogInterface;

final class ShopConfirmListener implements DialogInterface.OnClickListener {
    final ShopActivity activity;

    private final String name;
	private final String value;
	
	ShopConfirmListener(final ShopActivity activity, final String value, final String name) {
        this.activity = activity;
        this.value = value;
		this.name = name;
	}

	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        ShopActivity.sendSms(activity, value, name);
    }
}
