// Stand-in for com.hss01248:dialog (MyDialogListener), written for this project from its callers.
// It is NOT that library: just the two-button dialog callback the app implements.
package com.hss01248.dialog.interfaces;

public abstract class MyDialogListener {

    /** First (confirm) button. */
    public abstract void onFirst();

    /** Second (cancel) button. */
    public abstract void onSecond();
}
