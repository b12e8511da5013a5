/*
 * Builds and shows the app's dialogs from static helpers, and each call creates a new dialog. The
 * progress, version and retry dialogs use the MaterialDialog builder and are kept in the shared
 * mDialog field, so hideLoading can later cancel whichever of them was shown last. The other
 * dialogs inflate a custom layout into an AlertDialog with the DialogStyle theme and show it. They
 * then wire click listeners onto views found inside that layout. These are not stored, so only
 * their own buttons, the returned reference or a back press where allowed can close them.
 */
package com.welvevo.naviafleet.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.welvevo.naviafleet.R;

public class DialogUtil {

    /**
     * Holds only the latest MaterialDialog built here; each new one overwrites the reference, so
     * hideLoading cannot reach an earlier one still on screen, and the field is not cleared after
     * cancelling.
     */
    private static MaterialDialog mDialog;

    /**
     * Lets the user pick one of six map styles for the given map: every image view loads its raw
     * JSON style resource into mMap and then dismisses the dialog, while a back press or outside
     * touch closes it and leaves the style unchanged.
     */
    public static void showMapSettingsDialog(final Context context, final GoogleMap mMap) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_mode_earth, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        // Lookups go through dialogView rather than the dialog, since that view was inflated here
        // and set as the dialog's content, so the image views exist even before show.
        ImageView bnatButton = (ImageView) dialogView.findViewById(R.id.imageView11);
        ImageView orangeButton = (ImageView) dialogView.findViewById(R.id.imageView10);
        ImageView polarButton = (ImageView) dialogView.findViewById(R.id.imageView9);
        ImageView jaineButton = (ImageView) dialogView.findViewById(R.id.imageView8);
        ImageView sfrButton = (ImageView) dialogView.findViewById(R.id.imageView12);
        ImageView termButton = (ImageView) dialogView.findViewById(R.id.imageView7);

        bnatButton.setOnClickListener(v -> {
             mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_black));
            alertDialog.dismiss();
        });

        orangeButton.setOnClickListener(v -> {
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_normal));

            alertDialog.dismiss();
        });

        polarButton.setOnClickListener(v -> {
             mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_silver));
            alertDialog.dismiss();
        });

        jaineButton.setOnClickListener(v -> {
           mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_retro));
            alertDialog.dismiss();
        });

        sfrButton.setOnClickListener(v -> {
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_night));
            alertDialog.dismiss();
        });

        termButton.setOnClickListener(v -> {
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_aub));
            alertDialog.dismiss();
        });
    }

    /**
     * Cancels the last stored MaterialDialog only if it is on screen; calling it with nothing
     * shown, or twice in a row, does nothing.
     */
    public static void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * progress(true, 0) selects the indeterminate spinner with no maximum, and with no buttons
     * this dialog closes only by back press, outside touch or hideLoading.
     */
    public static void showLoadingDialog(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(null);
        builder.content(R.string.popup_loading);
        builder.theme(Theme.LIGHT);
        builder.cancelable(true);
        builder.neutralText(null);
        builder.titleGravity(GravityEnum.CENTER);
        builder.contentGravity(GravityEnum.CENTER);
        builder.progress(true, 0);

        mDialog = builder.build();
        mDialog.show();
    }
    /**
     * Shows the given message with an OK button and no progress indicator; the empty
     * ButtonCallback overrides nothing, so pressing OK just closes the dialog.
     */
    public static void showLoadingDialog(Context context, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(null);
        builder.content(message);
        builder.theme(Theme.LIGHT);
        builder.cancelable(true);
        builder.positiveText(context.getString(R.string.ok));
        builder.neutralText(null);
        builder.callback(new MaterialDialog.ButtonCallback() {});
        builder.titleGravity(GravityEnum.CENTER);
        builder.contentGravity(GravityEnum.CENTER);

        mDialog = builder.build();
        mDialog.show();
    }

    /**
     * Not cancelable, so back press and outside touch are ignored and the OK button, reported to
     * the caller's callback, is the only way out besides hideLoading, since the dialog is also
     * kept in mDialog.
     */
    public static void showVersionDialog(Context context, String message, MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(null);
        builder.content(message);
        builder.theme(Theme.LIGHT);
        builder.cancelable(false);
        builder.positiveText(context.getString(R.string.ok));
        builder.neutralText(null);
        builder.callback(callback);
        builder.titleGravity(GravityEnum.CENTER);
        builder.contentGravity(GravityEnum.CENTER);

        mDialog = builder.build();
        mDialog.show();
    }

    /**
     * Cancelable, so a back press or an outside touch closes it. hideLoading can also close it,
     * because it is stored in mDialog. The positive button (retry) runs retryListener, the negative
     * one (leave) runs leaveListener.
     */
    public static void showLoadingDialog(Context context, String message, View.OnClickListener retryListener, View.OnClickListener leaveListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(null);
        builder.content(message);
        builder.theme(Theme.LIGHT);
        builder.cancelable(true);
        builder.negativeText(context.getString(R.string.connection_error_dialog_button3));
        builder.positiveText(context.getString(R.string.connection_error_dialog_button1));
        builder.neutralText(null);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The dialog's own action button is passed as the clicked view, which lets
                // retryListener and leaveListener be plain View listeners.
                retryListener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                leaveListener.onClick(dialog.getActionButton(DialogAction.NEGATIVE));
            }
        });
        builder.titleGravity(GravityEnum.CENTER);
        builder.contentGravity(GravityEnum.CENTER);

        mDialog = builder.build();
        mDialog.show();
    }

    /**
     * Leave dismisses the dialog, then finishes the activity. Any exception during inflation or
     * lookup is printed and swallowed, so the caller gets no signal.
     */
    public static void showExitDialog(final Activity context) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                    R.style.DialogStyle);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.popup_exit, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            TextView okbtn = (TextView) dialogView.findViewById(R.id.btn_leave);
            TextView declinebtn = (TextView) dialogView.findViewById(R.id.btn_annuler);

            declinebtn.setOnClickListener(v -> alertDialog.dismiss());

            okbtn.setOnClickListener(v -> {
                alertDialog.dismiss();
                context.finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The btn_leave view dismisses the dialog and finishes the activity, and the btn_annuler view
     * dismisses it and re-checks connectivity. A back press also closes it, since cancelable is
     * left at its default.
     */
    public static void showInternetProblemDialog(final Activity context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_internet_error, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        TextView okbtn = (TextView) dialogView.findViewById(R.id.btn_leave);
        TextView declinebtn = (TextView) dialogView.findViewById(R.id.btn_annuler);

        declinebtn.setOnClickListener(v -> {
            alertDialog.dismiss();

            // Connectivity is checked at click time, not when the dialog opened; if the network is
            // still unavailable, a new copy replaces this already dismissed one, so only one is on
            // screen at a time.
            if (!Constants.INSTANCE.isNetworkAvailable(context)) {
                showInternetProblemDialog(context);
            } else {
                alertDialog.dismiss();
            }
        });

        okbtn.setOnClickListener(v -> {
            alertDialog.dismiss();
            context.finish();
        });
    }

    /**
     * Shows msg in the popup_alert layout with a single button that only dismisses; nothing is
     * returned or reported to the caller.
     */
    public static void showCustomAlertDialog(final Context context, String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_alert, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        TextView content_msg = (TextView) dialogView.findViewById(R.id.content_msg);
        content_msg.setText(msg);
        TextView okbtn = (TextView) dialogView.findViewById(R.id.btn_leave);

        okbtn.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Both listeners are attached directly, so clicking either does not dismiss the dialog by
     * itself; callers close it through the returned AlertDialog, for example from inside their
     * listener.
     */
    public static AlertDialog showCustomAlertDialog(final Context context, String msg, View.OnClickListener positveCallback, final View.OnClickListener declineCallback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_alert_error, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        TextView content_msg = (TextView) dialogView.findViewById(R.id.content_msg);
        content_msg.setText(msg);

        TextView declineBtn = (TextView) dialogView.findViewById(R.id.decline);
        TextView retryBtn = (TextView) dialogView.findViewById(R.id.ressayer);

        declineBtn.setOnClickListener(declineCallback);
        retryBtn.setOnClickListener(positveCallback);

        return alertDialog;
    }


    /**
     * The ressayer view runs positiveClick without dismissing, so the dialog stays open unless
     * that listener closes it; decline only dismisses. Exceptions during inflation or lookup are
     * printed and swallowed.
     */
    public static void showGpsError(final Context context, final View.OnClickListener positiveClick) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                    R.style.DialogStyle);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.gps_popup_error, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            TextView declineButton = (TextView) dialogView.findViewById(R.id.decline);
            TextView retryButton = (TextView) dialogView.findViewById(R.id.ressayer);

            retryButton.setOnClickListener(positiveClick);

            declineButton.setOnClickListener(v -> alertDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
