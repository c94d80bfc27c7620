/*
 * Asks whether to stop a lesson download in progress. Stop reports the position to the host
 * through PermissionListener.onStopDownload, while Continue download only cancels the dialog. The
 * position travels through the fragment arguments from newInstance to onCreate, so it survives
 * recreation, and the listener is taken from the context in onAttach.
 */
package com.dradalin.app.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dradalin.app.core.R;
import com.dradalin.app.core.listeners.PermissionListener;

public class StopDownloadDialog extends DialogFragment {

    PermissionListener listener;

    private int position;

    public static StopDownloadDialog newInstance(int position) {
        StopDownloadDialog f = new StopDownloadDialog();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that isn't a PermissionListener leaves listener null, so Stop only closes the
            // dialog.
            this.listener = (PermissionListener) context;
        }
        catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Missing arguments leave position at 0.
            position = getArguments().getInt("position");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The negative button is the one that keeps the download going.
        builder.setNegativeButton(getString(R.string.continue_download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        })
        .setTitle(getString(R.string.stop_download))
        .setMessage(getString(R.string.audio_lesson_is_being_downloaded))
        .setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onStopDownload(position);
                }
            }
        });

        return builder.create();
    }

}
