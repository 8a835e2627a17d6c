/*
 * Panel that inflates its layout and lists launchers the user can import from, each row showing
 * the provider's icon and label. LauncherInfo pairs a ProviderInfo with a LauncherKind and can be
 * carried in a Parcel. An entry without a ProviderInfo appears as a fixed "no import" row. setList
 * fills the list after construction, and row taps go to whichever click listener is set when the
 * tap happens.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.AvailableLauncherWorkspaceImporter;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.List;

public class OtherLauncherSelectView extends LinearLayout {

    public static interface OnLauncherInfoClickListener {
        void onLauncherInfoClick(LauncherInfo lauhcherInfo);
    }

    public static interface Listener {
        void onLoadingCompleted(List<LauncherInfo> availables);

        void onLoadingFailed();
    }

    public static class LauncherInfo implements Parcelable {

        ProviderInfo pi;
        AvailableLauncherWorkspaceImporter.LauncherKind launcherKind;

        public LauncherInfo(ProviderInfo pi, AvailableLauncherWorkspaceImporter.LauncherKind launcherKind) {
            this.pi = pi;
            this.launcherKind = launcherKind;
        }

        /**
         * Reads the two values in the same order writeToParcel writes them; changing one order
         * without the other swaps the fields.
         */
        public LauncherInfo(Parcel in) {
            pi = in.readParcelable(ProviderInfo.class.getClassLoader());
            launcherKind = in.readParcelable(AvailableLauncherWorkspaceImporter.LauncherKind.class.getClassLoader());
        }

        /**
         * A null ProviderInfo marks the entry that stands for importing nothing, which setList
         * draws with a fixed icon and text.
         */
        public boolean isAvailable() {
            return pi != null;
        }

        public AvailableLauncherWorkspaceImporter.LauncherKind getLauncherKind() {
            return launcherKind;
        }

        public ProviderInfo getProviderInfo() {
            return pi;
        }

        /**
         * The platform finds this static CREATOR field when unparceling, and createFromParcel
         * delegates to the Parcel constructor.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public LauncherInfo createFromParcel(Parcel in) {
                return new LauncherInfo(in);
            }

            @Override
            public LauncherInfo[] newArray(int size) {
                return new LauncherInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Both values are written with flags 0, in the order the Parcel constructor reads them
            // back.
            dest.writeParcelable(pi, 0);
            dest.writeParcelable(launcherKind, 0);
        }
    }

    private OnLauncherInfoClickListener clickListener;

    private ListView selectView;
    private TextView description;
    private TextView title;

    public OtherLauncherSelectView(Context context) {
        this(context, null);
    }

    public OtherLauncherSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtherLauncherSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    public void setOnLauncherInfoClickListener(OnLauncherInfoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setList(final List<LauncherInfo> launcherInfoList) {
        final Context context = getContext();
        selectView.setAdapter(new ArrayAdapter<LauncherInfo>(context, R.layout.list_row_icon_title_navy_bg, launcherInfoList) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given, otherwise inflates with attachToRoot
                // false because the list attaches the row itself.
                View v = (convertView == null) ? LayoutInflater.from(context).inflate(R.layout.list_row_icon_title_navy_bg, parent, false) :  convertView;
                LauncherInfo li = getItem(position);
                ProviderInfo pi = li.pi;

                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                TextView title = (TextView) v.findViewById(R.id.title);

                if (pi != null) {
                    // Icon and label are loaded through the package manager each time a row is
                    // bound, not cached.
                    icon.setImageDrawable(pi.loadIcon(context.getPackageManager()));
                    title.setText(pi.loadLabel(context.getPackageManager()));
                } else {
                    icon.setImageResource(R.drawable.ic_no_import_other_launcher);
                    title.setText(R.string.no_needed_import);
                }

                return v;
            }
        });

        selectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                if (clickListener != null) {
                    // Indexes the same list the adapter was built on, so positions line up with
                    // rows; clickListener is read at tap time, so a listener set after setList
                    // still receives taps.
                    clickListener.onLauncherInfoClick(launcherInfoList.get(position));
                }
            }
        });
    }

    /**
     * Runs from the constructor and must come before setList, setTitleResId or
     * setDescriptionVisible, which use the views found here.
     */
    private void setupViews() {
        Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.other_laucher_workspace_select_view, this, true);

        selectView = (ListView) findViewById(R.id.launcher_select_view);
        description = (TextView) findViewById(R.id.other_launcher_select_description);
        title = (TextView) findViewById(R.id.title);
    }

    public void setTitleResId(int res) {
        // res is a string resource id.
        title.setText(res);
    }

    public void setDescriptionVisible(int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE.
        description.setVisibility(visibility);
    }
}
