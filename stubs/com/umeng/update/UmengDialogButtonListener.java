/*
 * Stand-in for Umeng's update-dialog listener type (com.umeng.update), which no registry serves: the
 * app only clears it with UmengUpdateAgent.setDialogListener(null), and no dialog is ever shown.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
}
