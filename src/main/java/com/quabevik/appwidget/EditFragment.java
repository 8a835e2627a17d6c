/*
 * Hosts the widget editor screen: it inflates the layout, gives every color-pickable view and
 * every photo-requesting view hooks that go through the host activity, and then loads the widget
 * being edited on a background task. PrepareTask shows a blocking progress dialog while its static
 * parent WidgetDataLoadingTask finds the widget's uri and data off the main thread, and afterwards
 * passes both to the EditorView. The host activity is cast both to AppWidgetConfigureActivity and
 * to ActivityResultTemplate, so it must be both. The load starts only after the view tree is
 * wired, so editorView is set by the time results arrive.
 */
package com.quabevik.appwidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.widget2.WidgetMetaData;
import com.quabevik.appwidget.database.WidgetMetaDataDB;
import com.quabevik.appwidget.database.WidgetUris;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.appwidget.repository.WidgetRepository;
import com.quabevik.appwidget.view.ColorPickable;
import com.quabevik.appwidget.view.ColorSelectorView;
import com.quabevik.appwidget.view.EditorDetailArcBezelView;
import com.quabevik.appwidget.view.EditorView;
import com.quabevik.appwidget.view.ExternalRequestCallback;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.BuzzToast;
import com.quabevik.common.ui.ViewUtils;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EditFragment extends Fragment {
    private final static String TAG = EditFragment.class.getSimpleName();

    /**
     * Argument holding the uri of the config to edit; when it is absent or null, the loader makes
     * a new local uri and no widget data.
     */
    public static final String KEY_ARG_SELECTED_CONFIG_URI = "key_arg_selected_config_uri";

    private EditorView editorView;
    /**
     * Kept so onDestroyView can cancel the load that belongs to this view.
     */
    private PrepareTask prepareTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_clock_edit, container, false);

        editorView = (EditorView)rootView.findViewById(R.id.editView);
        final EditorDetailArcBezelView arcBezelView = (EditorDetailArcBezelView)rootView.findViewById(R.id.decoArcBezel);
        // A swatch tap applies its color straight away; requestColorPicker opens the activity's
        // full picker, seeded with the bezel's current color and opacity, and on confirm applies
        // both values, while cancel leaves the bezel unchanged.
        arcBezelView.setColorSelectorViewListener(new ColorSelectorView.OnColorSelectListener() {
            @Override
            public void onColorSelect(ColorSelectorView cv, int color) {
                arcBezelView.updateColor(color);
            }

            @Override
            public void requestColorPicker(int currentColor) {
                ResourceUtil.requestColorPicker(getActivity(), (ActivityResultTemplate)getActivity(), arcBezelView.getColor(), arcBezelView.getOpacity(), currentColor, new ResourceUtil.ColorPickerListener() {
                    @Override
                    public void onUpdate(int color, int opacity) {
                        arcBezelView.updateColor(color);
                        arcBezelView.updateOpacity(opacity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // Walks every view under the root; the two instanceof checks are independent, so a view
        // that is both ColorPickable and ExternalRequestCallable gets both sets of hooks.
        ViewUtils.traverseViewTree(rootView, new ViewUtils.ViewTreeTraversalCallback() {
            @Override
            public void onTraverseView(View view) {
                if(view instanceof ColorPickable) {
                    final ColorPickable colorPickable = (ColorPickable)view;
                    colorPickable.setOnColorSelectorViewListener(new ColorSelectorView.OnColorSelectListener() {
                        @Override
                        public void onColorSelect(ColorSelectorView cv, int color) {
                            colorPickable.updateColor(color);
                        }

                        @Override
                        public void requestColorPicker(int currentColor) {
                            ResourceUtil.requestColorPicker(getActivity(), (ActivityResultTemplate) getActivity(), colorPickable.getColor(), colorPickable.getOpacity(), currentColor, new ResourceUtil.ColorPickerListener() {
                                @Override
                                public void onUpdate(int color, int opacity) {
                                    colorPickable.updateColor(color);
                                    colorPickable.updateOpacity(opacity);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    });
                }

                if(view instanceof ExternalRequestCallback.ExternalRequestCallable) {
                    ExternalRequestCallback.ExternalRequestCallable externalRequestCallable = (ExternalRequestCallback.ExternalRequestCallable)view;
                    // Photo requests are routed through the activity so the picked or captured and
                    // cropped image comes back through its activity-result handling; the view's
                    // listener is passed on unchanged.
                    externalRequestCallable.setExternalRequestCallback(new ExternalRequestCallback() {
                        @Override
                        public void requestChoicePhotoFromAlbumAndCrop(ResourceUtil.ChoicePhotoListener choicePhotoListener) {
                            ResourceUtil.requestChoicePhotoFromAlbumAndCrop(getActivity(), (ActivityResultTemplate) getActivity(), choicePhotoListener);
                        }

                        @Override
                        public void requestTakePhotoFromCameraAndCrop(ResourceUtil.ChoicePhotoListener choicePhotoListener) {
                            ResourceUtil.requestTakePhotoFromCameraAndCrop(getActivity(), (ActivityResultTemplate) getActivity(), choicePhotoListener);
                        }
                    });
                }
            }
        });

        AppWidgetConfigureActivity mainActivity = (AppWidgetConfigureActivity)getActivity();
        editorView.setActivity(mainActivity);

        // Must come after the editorView lookup, since PrepareTask.onPostExecute writes into
        // editorView.
        loadWidgetData();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load's result is for this view; a recreated fragment starts its own load.
        prepareTask.cancel(false);
    }



    /**
     * Back handling is left entirely to the editor view; the fragment keeps no back state of its
     * own.
     */
    public void onBackPressed() {
        editorView.onBackPressed();
    }

    private void loadWidgetData() {
        String uri = null;
        Bundle bundle = getArguments();

        // With no arguments uri stays null, which doInBackground treats as creating a new widget.
        if(bundle != null)
            uri = bundle.getString(KEY_ARG_SELECTED_CONFIG_URI);

        prepareTask = new PrepareTask(getActivity(), uri);
        // Runs on the network executor because the load may download the config from the service.
        prepareTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
    }


    /**
     * Non-static so that onPostExecute can reach the fragment's editorView, getString and
     * getActivity.
     */
    public class PrepareTask extends WidgetDataLoadingTask {
        private BuzzProgressDialog progressDialog;

        public PrepareTask(Context context, String uri) {
            super(context, uri);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new BuzzProgressDialog(getContext());
            progressDialog.setMessage(R.string.loading_msg);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            // The dialog cannot be dismissed, so the editor cannot be used before its data
            // arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // On failure the user sees a long toast with the generic error text plus the exception
            // message, and the editor still gets the resolved uri, but null widget data.
            if (result.errorCause != null) {
                String failMessage = getString(R.string.unknown_error) + "\n" + result.errorCause.getMessage();
                BuzzToast.makeText(getActivity(), failMessage, Toast.LENGTH_LONG).show();
                editorView.setWidgetData(result.uri, null);
            }
            else {
                editorView.setWidgetData(result.uri, result.widgetData);
            }
        }
    }

    /**
     * Static and holding only the context it is given, so the loading logic does not depend on a
     * fragment instance.
     */
    public static class WidgetDataLoadingTask extends AsyncTask<Void, Void, WidgetDataLoadingTask.Result> {
        private Context context;
        private String uri;

        /**
         * A non-null errorCause marks a failed load; uri is the uri the editor should use, which
         * may differ from the one requested.
         */
        public class Result {
            public String uri;
            public WidgetData widgetData;
            public String name;
            public Throwable errorCause;
        }

        public WidgetDataLoadingTask(Context context, String uri) {
            this.context = context;
            this.uri = uri;
        }

        public Context getContext() { return context; }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();

            // New widget: a fresh local uri with null widgetData and no error, so PrepareTask
            // passes null data without showing a toast.
            if (uri == null) {
                result.uri = WidgetMetaDataDB.generateNewLocalUri(context);
            } else {
                result.uri = uri;
                try {
                    WidgetRepository repository = WidgetGlobal.getInstance(context).getWidgetRepository();
                    // The cached config file is tried first; the download below writes into this
                    // same file, so a later load of the same uri can read it from disk.
                    File configFile = repository.getWidgetConfigFile(result.uri);
                    if(configFile.exists()) {
                        result.widgetData = createWidgetDataFromFile(configFile);
                    }
                    // Downloads only when no cached file could be parsed and the uri is a service
                    // uri; any other uri is left with null data here.
                    if (result.widgetData == null && WidgetUris.isServiceUri(uri)) {
                        String id = WidgetUris.getIdFromUris(uri);
                        WidgetGlobal.getInstance(context).getHomepackbuzzClient().getWidgetApi().downloadWidget(id, configFile, new ProgressListener() {
                            @Override
                            public void onProgressUpdate(long current, long max) {
                                Log.d(TAG, "widget config download progress : " + current + " / " +  max);
                            }
                        });
                        result.widgetData = createWidgetDataFromFile(configFile);
                    }
                    // A local uri keeps its uri and takes its stored name from the metadata DB.
                    // Any other uri gets a fresh local uri and the default name, so a service
                    // widget opens as a new local copy: a service uri goes in, and a new local uri
                    // comes out.
                    if (WidgetUris.isLocalUri(uri)) {
                        WidgetMetaData data = WidgetGlobal.getInstance(context).getWidgetMetaDataDB().findByUri(result.uri);
                        // If no data could be loaded, widgetData is null here, so setName throws
                        // and the catch below records the error.
                        result.widgetData.setName(data.getName());
                    } else {
                        result.uri = WidgetMetaDataDB.generateNewLocalUri(context);
                        result.widgetData.setName(context.getString(R.string.default_name));
                    }
                } catch (Throwable t) {
                    // Any throwable, including download and DB errors, is returned in errorCause
                    // instead of escaping the background thread.
                    t.printStackTrace();
                    result.errorCause = t;
                }
            }
            return result;
        }

        /**
         * Returns null instead of throwing when reading or deserializing fails, so the caller
         * checks for null; the stream is closed in finally on every path.
         */
        private WidgetData createWidgetDataFromFile(File file) {
            WidgetData widgetData = null;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                ConfigFileData configData = new ConfigFileData(inputStream);
                widgetData = WidgetDataUtil.deserializeConfigFileData(context, configData);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return widgetData;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

        }
    }
}
