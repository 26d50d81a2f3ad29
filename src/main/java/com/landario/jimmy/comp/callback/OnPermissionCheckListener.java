/*
 * Two-callback interface: one for user confirm, one for cancel.
 */
package com.landario.jimmy.comp.callback;

public interface OnPermissionCheckListener {

    void onUserConfirm();
    void onUserCancel();
}
