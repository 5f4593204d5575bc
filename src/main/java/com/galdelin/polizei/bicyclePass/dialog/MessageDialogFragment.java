package com.galdelin.polizei.bicyclePass.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Generic dialog class for showing alerts with title, message and yes/no buttons.
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * Marks "no negative button". It is negative, so it never collides with a resource id.
     */
    private static final int NO_BUTTON = -1000;
    /**
     * These are held only in fields, not in the arguments. After the fragment is recreated they
     * are null and the buttons only dismiss.
     */
    DialogInterface.OnClickListener positiveCallback;
    DialogInterface.OnClickListener negativeCallback;

    /**
     * Instantiate the dialog box with title and message and the default
     * positive and negative buttons.
     *
     * @param title - title more info
     * @param message - body
     * @return A fully-constructed MessageDialogFragment instance.
     */
    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment frag = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Instantiate the dialog box with title and message,
     * positive button and removing negative button.
     *
     * @param title - title more info
     * @param message - body
     * @param posButtonLabelResID - positive button text resource id
     * @return A fully-constructed MessageDialogFragment instance.
     */
    public static MessageDialogFragment newInstance(String title, String message, int posButtonLabelResID) {
        MessageDialogFragment frag = newInstance(title, message);

        // This reuses the bundle created by the two-argument newInstance, so title and message are
        // kept.
        Bundle args = frag.getArguments();
        args.putInt("posResID", posButtonLabelResID);
        args.putInt("negResID", NO_BUTTON);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Instantiate the dialog box with title and message and
     * the given positive and negative buttons.
     *
     * @param title - title more info
     * @param message - body
     * @param posButtonLabelResID - positive button text resource id
     * @param negButtonLabelResID - negative button text resource id
     * @return A fully-constructed MessageDialogFragment instance.
     */
    public static MessageDialogFragment newInstance(String title, String message, int posButtonLabelResID, int negButtonLabelResID) {
        MessageDialogFragment frag = newInstance(title, message);

        Bundle args = frag.getArguments();
        args.putInt("posResID", posButtonLabelResID);
        args.putInt("negResID", negButtonLabelResID);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Return the dialog box
     * @param savedInstanceState
     * @return The fully constructed dialog instance.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        // If no ids were stored, the system's yes and no labels are used.
        int posResID = getArguments().getInt("posResID", android.R.string.yes);
        int negResID = getArguments().getInt("negResID", android.R.string.no);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(title).setPositiveButton(posResID, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Without a callback the button still dismisses the dialog.
                        if (positiveCallback != null) positiveCallback.onClick(dialog, whichButton);
                    }
                });

        // only use negative Button if has a value, otherwise dialog doesnt have a negative button
        if (negResID != NO_BUTTON) {
            alertDialogBuilder.setNegativeButton(negResID, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (negativeCallback != null) negativeCallback.onClick(dialog, whichButton);
                }
            });
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        // message must not be null. An empty message leaves the dialog without a message area.
        if (!message.isEmpty())
            alertDialog.setMessage(message);

        return alertDialog;
    }

    /**
     * Set callback when yes/positive button pressed
     *
     * @param callback - The callback
     */
    public void setPositiveCallback(DialogInterface.OnClickListener callback) {
        positiveCallback = callback;
    }

    /**
     * Set callback when no/negative button pressed
     *
     * @param callback - The callback
     */
    public void setNegativeCallback(DialogInterface.OnClickListener callback) {
        negativeCallback = callback;
    }
}
