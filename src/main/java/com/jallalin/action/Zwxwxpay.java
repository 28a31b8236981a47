/*
 * Shows a payment page in the library's WebViewManager, using a URL taken from the first param
 * with an Android type flag appended.
 */
package com.jallalin.action;

import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;
import com.jallalin.utils.UtilsManager;
import com.zwxpay.android.h5_library.manager.WebViewManager;

public class Zwxwxpay extends Action{
	public Zwxwxpay(ISDK sdkEntity, String[] params, IAction.ActionListener listener,
					Object invoke) {
		super(sdkEntity, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
		// split takes a regex, so "|" is escaped to split on the literal bar; "a|b?id=1" opens
		// "b?id=1&type=android", and at least two parts are required.
		String[] newParams = this.params[0].split("\\|");
		String Url = newParams[1] + "&type=android";
		WebViewManager wvm = new WebViewManager(UtilsManager.getContext(),true);
		wvm.showWebView(Url);
	}

	@Override
	public String[] getParamNames() {
		return new String[] { "result"};
	}
}
