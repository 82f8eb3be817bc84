/*
 * Fills an action map from the configuration's enabled keys: supported keys get a RegisterAction
 * under their own name, every other key gets a ProductAction stored under "product " plus that
 * key.
 */
package com.lanrerel.cashregister;

import javax.swing.ActionMap;

class RegisterActionMap extends ActionMap {
	static final long serialVersionUID = -2522372931735092981L;
	public RegisterActionMap(RegisterHandler handler) {
		String[] actionKeys = handler.getConfiguration().getEnabledActionKeys();
		for(int i=0;i<actionKeys.length;i++) {
			if( RegisterAction.isSupportedActionKey( actionKeys[i] ) ) {
				put(actionKeys[i], new RegisterAction(handler, actionKeys[i]));
			}
			else {
				put("product "+actionKeys[i], new ProductAction(handler, actionKeys[i]));
			}
		}
	}
}
