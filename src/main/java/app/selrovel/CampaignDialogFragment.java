/*
 * Shows a campaign dialog built from the SelroVelData passed in the arguments: title, message, an
 * optional icon and an optional banner image, each image fetched in the background by
 * ImageLoadTask. The positive button opens the campaign link, the neutral button stores a
 * per-campaign "don't show" flag and closes, and the negative button only closes. Every display
 * and button tap is reported through the tracker, which onCreate sets before onCreateView first
 * uses it. Cancel and dismiss are forwarded to the host activity when it implements
 * DialogListener.
 */
package app.selrovel;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.animation2.SsoLoginUtils;
import app.oblaro.SelroVelPreferences;
import app.util4.BitmapLoader;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

import jp.co.weltalin.android.lib.selrovel.model.SelroVelData;

import util.date.PreferenceStore;

/**
 * The arguments must hold a SelroVelData under "key_campaign_item" whose dialog part is filled in,
 * because onCreateView reads both without checking for null.
 */
public class CampaignDialogFragment extends DialogFragment {

    public static final String TAG = CampaignDialogFragment.class.getSimpleName();

    public ImageView imageView;
    public ImageView iconView;

    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView sends the first
     * event.
     */
    public SelroVelClient tracker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog_SelroVelLib);
        // Touches outside the dialog are ignored, so it closes only through back or one of the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = SelroVelClient.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        SelroVelData campaignData = (SelroVelData)bundle.getSerializable("key_campaign_item");
        // Sent on each view creation, so when the view is built again the show event is reported
        // again.
        tracker.sendEvent("jp.co.weltalin.android.lib.selrovel.DialogShow", campaignData.id);
        View dialogView = layoutInflater.inflate(R.layout.dialog_campaign, null);
        imageView = (ImageView) dialogView.findViewById(R.id.ImageCampaign);
        iconView = (ImageView) dialogView.findViewById(R.id.DialogIcon);
        TextView messageView = (TextView) dialogView.findViewById(R.id.DialogMessage);
        TextView titleView = (TextView) dialogView.findViewById(R.id.DialogTitle);
        titleView.setText(campaignData.dialog.title);
        messageView.setText(campaignData.dialog.message);

        // With no icon URL nothing is loaded and the icon keeps the visibility the layout gives
        // it.
        if (!TextUtils.isEmpty(campaignData.dialog.iconUrl)) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(
                    getActivity(),
                    new ImageLoadTask.ImageLoadCallback() {
                        @Override public void onLoaded(Bitmap bitmap) {
                            // The download can finish after the fragment has been removed, so the
                            // icon is only shown while the fragment is still added.
                            if (!isAdded()) {
                                return;
                            }
                            iconView.setVisibility(View.VISIBLE);
                            iconView.setImageBitmap(bitmap);
                        }

                        @Override public void onFailure() {
                            iconView.setVisibility(View.GONE);
                        }
                    });
            imageLoadTask.execute(campaignData.dialog.iconUrl);
        }

        Button positiveButton = (Button) dialogView.findViewById(R.id.DialogPositiveButton);
        positiveButton.setText(campaignData.dialog.positiveButtonLabel);
        positiveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The link opens in a new task while the dialog stays open. The event is
                        // sent only after startActivity returns, so if no app handles the link and
                        // startActivity throws, no event is sent.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setData(Uri.parse(campaignData.dialog.linkUrl));
                        startActivity(intent);
                        tracker.sendEvent("jp.co.weltalin.android.lib.selrovel.DialogTappedPositive", campaignData.id);
                    }
                });

        Button neutralButton = (Button) dialogView.findViewById(R.id.DialogNeutralButton);
        neutralButton.setText(campaignData.dialog.neutralButtonLabel);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // With no activity the flag is not stored, but the dialog still closes and the
                // event is still sent.
                if (getActivity() != null) {
                    // init runs before getInstance so the store exists; requireNonNull makes a
                    // missing store fail at once with a NullPointerException.
                    SelroVelPreferences.init(getActivity().getApplicationContext());
                    PreferenceStore preferenceStore = SelroVelPreferences.getInstance();
                    String campaignId = campaignData.id;
                    Objects.requireNonNull(preferenceStore);
                    // The key is per campaign: id "42" gives
                    // "key_power_connect_dialog_dont_show_42". apply writes the value in the
                    // background.
                    String keyDontShow = String.format("key_power_connect_dialog_dont_show_%s", campaignId);
                    SharedPreferences.Editor editor = preferenceStore.preferences.edit();
                    editor.putBoolean(keyDontShow, true);
                    editor.apply();
                }

                dismiss();
                tracker.sendEvent("jp.co.weltalin.android.lib.selrovel.DialogTappedNeutral", campaignData.id);
            }
        });

        Button negativeButton = (Button) dialogView.findViewById(R.id.DialogNegativeButton);
        negativeButton.setText(campaignData.dialog.negativeButtonLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
                tracker.sendEvent("jp.co.weltalin.android.lib.selrovel.DialogTappedNegative", campaignData.id);
            }
        });

        // The banner task is always built, but it only runs when there is an image URL; if loading
        // fails the banner is hidden.
        ImageLoadTask imageLoadTask = new ImageLoadTask(
                getActivity(),
                new ImageLoadTask.ImageLoadCallback() {
                    @Override public void onLoaded(Bitmap bitmap) {
                        if (!isAdded()) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override public void onFailure() {
                        imageView.setVisibility(View.GONE);
                    }
                });
        if (!TextUtils.isEmpty(campaignData.dialog.imageUrl)) {
            imageLoadTask.execute(campaignData.dialog.imageUrl);
        } else {
            // Without an image URL the banner is hidden at once, and the dialog shows only text
            // and buttons.
            imageView.setVisibility(View.GONE);
        }

        return dialogView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a host that implements DialogListener hears about the cancel; other hosts get no
        // callback.
        if (getActivity() instanceof DialogListener) {
            ((CampaignDialogFragment.DialogListener) getActivity()).onCancel2();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class handles its own dismissal before the host is told.
        super.onDismiss(dialog);
        if (getActivity() instanceof CampaignDialogFragment.DialogListener) {
            ((CampaignDialogFragment.DialogListener) getActivity()).onDismiss();
        }
    }

    /**
     * Downloads the image at the first URL to a file named after the URL's last path segment,
     * decodes it with BitmapLoader, and passes the bitmap or a failure to the callback. The
     * activity is held weakly so a running download does not keep it alive.
     */
    public static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public WeakReference<Activity> activityRef;
        public ImageLoadTask.ImageLoadCallback callback;

        public ImageLoadTask(Activity activity, ImageLoadTask.ImageLoadCallback imageLoadCallback) {
            activityRef = new WeakReference<>(activity);
            callback = imageLoadCallback;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            Bitmap decodedBitmap = null;
            Activity activity = activityRef.get();
            // Nothing is downloaded when the activity is gone or finishing, or when no URL is
            // given. The result then stays null and is reported as a failure.
            if (activity != null && !activity.isFinishing() && urls.length > 0) {
                String url = urls[0];
                // A URL ending in /img/banner.png saves as banner.png; a URL with no path segment
                // gives null here.
                String fileName = Uri.parse(url).getLastPathSegment();

                try {
                    File file = SsoLoginUtils
                            .downloadFile(activityRef.get(), "GET", url, fileName);
                    decodedBitmap = BitmapLoader.decodeRgb565Bitmap(file);
                } catch (Exception e) {
                    decodedBitmap = null;
                }
            }

            return decodedBitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                callback.onFailure();
            } else {
                callback.onLoaded(bitmap);
            }

        }

        public interface ImageLoadCallback {
            void onLoaded(Bitmap bitmap);

            void onFailure();
        }
    }

    /**
     * The host activity implements this to learn of cancel and dismiss; each event checks it with
     * instanceof.
     */
    public interface DialogListener {
        void onCancel2();

        void onDismiss();
    }
}
