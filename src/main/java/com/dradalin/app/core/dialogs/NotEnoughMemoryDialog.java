/*
 * Builds an error dialog saying there is not enough memory, with a single Close button that
 * cancels it. It takes no arguments and reports nothing back, so the caller is never told how it
 * was closed.
 */
package com.dradalin.app.core.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dradalin.app.core.R;

public class NotEnoughMemoryDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        })
        .setTitle(getString(R.string.error))
        .setMessage(getString(R.string.not_enough_memory));

        return builder.create();
    }

}
