/*
 * Dialog builder asking whether to buy premium. Only Buy reaches the listener, and the caller
 * still has to call show().
 */
package com.synerex.storysaver.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class PurchaseDialog extends AlertDialog.Builder {

    public interface PurchaseListener {
        void onPurchaseSelected();
    }

    public PurchaseDialog(Context context, final PurchaseListener listener) {
        super(context);
        setMessage("Opening stories needs premium.");
        setPositiveButton("Buy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPurchaseSelected();
            }
        });
        // A null listener makes Cancel only dismiss the dialog.
        setNegativeButton("Cancel", null);
    }
}
