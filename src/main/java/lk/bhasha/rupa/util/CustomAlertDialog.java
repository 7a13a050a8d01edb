/*
 * Shows an alert dialog with an optional title, a message, a positive button and an optional
 * negative button, all taken from an AlertDialogData and rendered through SettRenderingEngine.
 * getInstance places the data in the fragment arguments, and onCreateDialog reads it back from
 * there. The fragment should therefore be created through getInstance: without arguments, data
 * stays null and the first data access fails. Button fonts are applied once the dialog is shown.
 */
package lk.bhasha.rupa.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.models.AlertDialogData;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.views.TextViewPlus;

public class CustomAlertDialog extends DialogFragment {
    public static final String DATA_OBJECT = "data";

    private AlertDialogData data;

    /**
     * Keeping the data in the arguments, not only in a field, lets it be read again when the
     * system recreates the fragment; this requires AlertDialogData to be Parcelable.
     */
    public static CustomAlertDialog getInstance(AlertDialogData data) {
        CustomAlertDialog frag = new CustomAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA_OBJECT, data);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            data = getArguments().getParcelable(DATA_OBJECT);
        }

        final View view;
        TextViewPlus tvTitle;
        TextViewPlus tvMessage;
        SettRenderingEngine renderingEngine = new SettRenderingEngine(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.component_custom_dialog, null);
        tvTitle = (TextViewPlus) view.findViewById(R.id.tv_alert_dialog_title);
        tvMessage = (TextViewPlus) view.findViewById(R.id.tv_alert_dialog_msg);

        // A null or empty title hides the title view entirely instead of showing an empty bold
        // line.
        if (data.getAlertTitle() != null && !data.getAlertTitle().equals("")) {
            tvTitle.setText(Html.fromHtml("<b>" + renderingEngine.getSettString(data.getAlertTitle()) + "</b>"));
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // The message has no empty check, so it is always rendered.
        tvMessage.setText(renderingEngine.getSettString(data.getAlertMessage()));

        builder.setView(view);
        // Both buttons share one listener, which tells them apart by the button constant it
        // receives.
        builder.setPositiveButton(renderingEngine.getSettString(data.getPositiveBtnLabel()), data.getListener());

        // The negative button is added only for a non-empty label, which is why onShow checks it
        // for null.
        if (data.getNegativeBtnLabel() != null && !data.getNegativeBtnLabel().equals("")) {
            builder.setNegativeButton(renderingEngine.getSettString(data.getNegativeBtnLabel()), data.getListener());
        }

        AlertDialog alertDialog = builder.create();

        // Set custom font to the buttons
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(SettUtil.getCustomFont(view.getContext()));

                // if cancel btn is set, change it's font
                if (((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(SettUtil.getCustomFont(view.getContext()));
                }
            }
        });

        return alertDialog;
    }
}
