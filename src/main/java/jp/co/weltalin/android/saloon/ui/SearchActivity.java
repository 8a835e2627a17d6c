package jp.co.weltalin.android.saloon.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.saloon.provider.AssistSearchProvider;
import jp.co.weltalin.android.saloon.service.AnalyticsService;
import jp.co.weltalin.android.saloon.service.AssistSearchService;
import jp.co.weltalin.android.saloon.util.IntentFactory;
import jp.co.weltalin.android.saloon.util.SearchUtils;
import jp.co.weltalin.android.saloon.ybrowser.YBrowserCameraSearch;
import jp.co.weltalin.android.saloon.ybrowser.YBrowserSearch;
import jp.co.weltalin.android.saloon.ybrowser.YBrowserSearchLauncher;
import jp.co.weltalin.android.saloon.ybrowser.YBrowserVoiceSearch;

import app.effect.FileUtils2;
import app.util.LauncherUtils;
import kotlin.Unit;

/**
 * Search box with suggestions and history. Typing asks AssistSearchService for suggestions; the
 * list shows the suggest rows of AssistSearchProvider. A search stores the query and opens the
 * result page in the browser.
 */
public class SearchActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AssistSearchAdapter.OnItemSelectListener {

    /** The search origin used when the intent carries none (fr "saloon_action"). */
    public static final int defaultCode = 0;

    static final String EXTRA_FR = "EXTRA_FR";

    private static final String ACTION_SUGGEST = "jp.co.weltalin.android.saloon.intent.action.SUGGEST";
    private static final String ACTION_SUGGESTION_AND_HISTORY = "jp.co.weltalin.android.saloon.intent.action.SUGGESTION_AND_HISTORY";
    private static final String ACTION_CLEAR = "jp.co.weltalin.android.saloon.intent.action.CLEAR";

    EditText searchBox;
    /** The modules a tap outside of closes the screen (OutsideTouchListener), and the margin around each. */
    ViewGroup searchModules;
    int searchModulesPadding;
    View clearButton;
    View voiceSearchButton;
    View qrSearchButton;
    /** Offers the browser that the voice and QR searches need, while the box is empty. */
    View suggestionInstallView;
    SearchClipboardModule clipboardModule;
    private AssistSearchAdapter adapter;
    private int from;

    public static void start(Context context, int from) {
        context.startActivity(IntentFactory.getSearchActivityIntent(context, from));
    }

    /** The intent a widget or shortcut opens; fr names where the search was started. */
    public static Intent createIntent(Context context, String fr) {
        Intent intent = IntentFactory.getSearchActivityIntent(context, defaultCode);
        intent.putExtra(EXTRA_FR, fr);
        return intent;
    }

    /** Asks before clearing the whole search history. */
    public static void confirmClearHistory(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_dialog_clear_search_history_in_app_drawer)
                .setMessage(R.string.message_dialog_clear_search_history_in_app_drawer)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        AssistSearchService.start(context.getApplicationContext(), ACTION_CLEAR, null))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Opens the search screen, tagged with where the search starts (the fr code SearchUtil.launchSearch's callers hand). */
    public static class SearchIntentFactory {
        public static Intent createIntent(Context context, String fr) {
            return SearchActivity.createIntent(context, fr);
        }
    }

    /** Loads the stored search history from AssistSearchProvider. */
    public static class SearchHistoryLoader extends CursorLoader {
        public SearchHistoryLoader(Context context) {
            super(context, AssistSearchProvider.getUriConfig(context).historyUri, null, null, null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        from = getIntent().getIntExtra(IntentFactory.EXTRA_FROM, defaultCode);
        // A widget names where the search starts by its fr (createIntent); the search is tagged with it.
        String fr = getIntent().getStringExtra(EXTRA_FR);
        if (fr != null) {
            from = SearchUtils.getFrom(fr, from);
        }
        // The search screen's beacons: the day's first search (unique browser) and this page view.
        AnalyticsService.sendUb(this);
        AnalyticsService.sendPv(this);

        adapter = new AssistSearchAdapter(this, null);
        adapter.setOnItemSelectListner(this);
        ((ListView) findViewById(R.id.search_list)).setAdapter(adapter);

        searchBox = findViewById(R.id.search_box);
        String query = getIntent().getStringExtra(IntentFactory.EXTRA_QUERY);
        if (query != null) {
            searchBox.setText(query);
            searchBox.setSelection(query.length());
        }
        searchModules = findViewById(R.id.search_modules);
        searchModulesPadding = getResources().getDimensionPixelSize(R.dimen.search_modules_padding);
        clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener(v -> searchBox.setText(""));
        voiceSearchButton = findViewById(R.id.voice_search_button);
        voiceSearchButton.setOnClickListener(v -> YBrowserSearchLauncher.openSearch(this, YBrowserVoiceSearch.INSTANCE));
        qrSearchButton = findViewById(R.id.qr_search_button);
        qrSearchButton.setOnClickListener(v -> YBrowserSearchLauncher.openSearch(this, YBrowserCameraSearch.INSTANCE));
        suggestionInstallView = findViewById(R.id.suggestion_install_view);
        suggestionInstallView.setOnClickListener(v -> onUpdateBrowserClick(0));
        clipboardModule = new SearchClipboardModule(findViewById(R.id.search_module_clipboard), clip -> {
            clipboardModule.saveClipboardText();
            search(clip);
            return Unit.INSTANCE;
        });
        updateInstallViewVisibility();
        clipboardModule.show();
        findViewById(R.id.scroll).setOnTouchListener(
                new OutsideTouchListener(ViewConfiguration.get(this).getScaledTouchSlop(), this));
        searchBox.addTextChangedListener(new SearchTextWatcher() {
            @Override
            public SearchActivity getActivity() {
                return SearchActivity.this;
            }
        });
        searchBox.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(v.getText().toString());
            return true;
        });

        AssistSearchService.start(getApplicationContext(), ACTION_SUGGESTION_AND_HISTORY, searchBox.getText().toString());
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onSelect(int viewId, String query) {
        if (viewId == R.id.add_button) {
            // The row's add button puts the query into the box to go on typing.
            searchBox.setText(query + " ");
            searchBox.setSelection(searchBox.length());
        } else {
            search(query);
        }
    }

    /**
     * The update button of the browser-update dialog: opens the browser's store page for the search
     * that asked for the update, 1 the camera search and any other value the voice search.
     */
    public void onUpdateBrowserClick(int searchKind) {
        YBrowserSearch search = searchKind == 1 ? YBrowserCameraSearch.INSTANCE : YBrowserVoiceSearch.INSTANCE;
        LauncherUtils.startActivitySafely(this, search.createMarketIntent(), true);
    }

    /** The browser offer shows only while the browser isn't installed. */
    void updateInstallViewVisibility() {
        suggestionInstallView.setVisibility(FileUtils2.isYBrowserInstalled() ? View.GONE : View.VISIBLE);
    }

    private void search(String query) {
        AssistSearchService.startStore(getApplicationContext(), query);
        SearchUtils.State state = new SearchUtils.State();
        state.setFrom(from);
        state.setQuery(query);
        startActivity(IntentFactory.getBrowserIntent(SearchUtils.buildUrl(state)));
        finish();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, AssistSearchProvider.getUriConfig(this).suggestUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
