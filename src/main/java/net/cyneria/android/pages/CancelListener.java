/*
 * Cancelling the progress dialog stops the web client's loading and sends its page controller one
 * step back.
 */
package net.cyneria.android.pages;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final WebPageClient owner;
	
	CancelListener(WebPageClient owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.stop();
		owner.controller.doPageBack();
	}
}
