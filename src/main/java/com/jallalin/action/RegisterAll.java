/*
 * Action with no parameters; its action() returns at once and calls neither the listener's
 * callback nor its error.
 */
package com.jallalin.action;

import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

public class RegisterAll extends Action{

	public RegisterAll(ISDK sdkEntity, String[] params,
			IAction.ActionListener listener, Object invoke) {
		super(sdkEntity, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
	}

	@Override
	public String[] getParamNames() {
		return new String[] {  };
	}
}
