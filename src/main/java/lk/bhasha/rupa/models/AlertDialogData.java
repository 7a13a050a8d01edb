/*
 * Carries an alert dialog's title, message, button labels and click listener, and can be written
 * to and rebuilt from a Parcel. Only the four strings go into the parcel. writeToParcel passes the
 * listener to the RoopaApplication object instead, and the Parcel constructor fetches it from
 * there. A rebuilt instance therefore gets whatever listener the application holds at that moment.
 */
package lk.bhasha.rupa.models;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import lk.bhasha.rupa.configs.RoopaApplication;

public class AlertDialogData implements Parcelable {
    private String alertTitle;
    private String alertMessage;
    private String positiveBtnLabel;
    private String negativeBtnLabel;
    /**
     * writeToParcel reaches the application through this context, so it must be non-null before a
     * write.
     */
    private Context mContext;
    private DialogInterface.OnClickListener listener;

    public AlertDialogData(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Changing one order without
     * the other would put values into the wrong fields.
     */
    public AlertDialogData(Parcel in) {
        alertTitle = in.readString();
        alertMessage = in.readString();
        positiveBtnLabel = in.readString();
        negativeBtnLabel = in.readString();
        // The listener written with the strings is taken back from the application, which is
        // also this instance's context for a later writeToParcel.
        mContext = RoopaApplication.getInstance();
        if (mContext != null)
            listener = ((RoopaApplication) mContext.getApplicationContext()).getListener();
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getPositiveBtnLabel() {
        return positiveBtnLabel;
    }

    public void setPositiveBtnLabel(String positiveBtnLabel) {
        this.positiveBtnLabel = positiveBtnLabel;
    }

    public String getNegativeBtnLabel() {
        return negativeBtnLabel;
    }

    public void setNegativeBtnLabel(String negativeBtnLabel) {
        this.negativeBtnLabel = negativeBtnLabel;
    }

    public DialogInterface.OnClickListener getListener() {
        return listener;
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<AlertDialogData> CREATOR = new Parcelable.Creator<AlertDialogData>() {
        public AlertDialogData createFromParcel(Parcel in) {
            return new AlertDialogData(in);
        }

        public AlertDialogData[] newArray(int size) {
            return new AlertDialogData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. After the strings, the listener is stored
        // on the application and is not written to the parcel.
        dest.writeString(alertTitle);
        dest.writeString(alertMessage);
        dest.writeString(positiveBtnLabel);
        dest.writeString(negativeBtnLabel);
        ((RoopaApplication) mContext.getApplicationContext()).setListener(listener);
    }
}
