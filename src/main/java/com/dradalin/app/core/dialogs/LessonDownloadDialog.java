/*
 * Asks whether to download an audio lesson that is not saved, and on confirmation reports the
 * lesson's position to the host through LessonDownloadListener. newInstance stores the position in
 * the fragment arguments, onCreate reads it back, and onAttach takes the listener from the context
 * the fragment attaches to. Cancel only closes the dialog.
 */
package com.dradalin.app.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dradalin.app.core.R;
import com.dradalin.app.core.listeners.LessonDownloadListener;

public class LessonDownloadDialog extends DialogFragment {

    LessonDownloadListener listener;

    private int position;

    /**
     * Keeping the position in the arguments lets it survive the fragment being recreated, which a
     * constructor parameter would not.
     */
    public static LessonDownloadDialog newInstance(int position) {
        LessonDownloadDialog f = new LessonDownloadDialog();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the listener, the failed cast is printed and listener
            // stays null, so Download just closes the dialog.
            this.listener = (LessonDownloadListener) context;
        }
        catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, position stays 0.
            position = getArguments().getInt("position");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        })
        .setTitle(getString(R.string.download_lesson))
        .setMessage(getString(R.string.audio_lesson_is_not_saved))
        .setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The positive button closes the dialog on its own after this runs.
                if (listener != null) {
                    listener.onDownloadLesson(position);
                }
            }
        });

        return builder.create();
    }

}
