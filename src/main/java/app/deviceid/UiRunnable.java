package app.deviceid;

import android.widget.TextView;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorController;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.ClientWidgetListService;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.theme.model.ThemeFile;

import app.function.ThrowingRunnable;
import app.search2.SearchBarController;
import fenrevio.convert.RetryingLoader;
import app.dalnotia.FenrevioStore;


/**
 * One runnable type for several tasks. kind picks the branch, and target must match its cast. Kind
 * 0 just runs a wrapped Runnable, and any kind above 4 runs the default branch. (Kind 1, a badge
 * refresh whose classes exist nowhere and which nothing creates, is left out.)
 */
public final class UiRunnable implements ThrowingRunnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                return;
            case 2: {
                BrineLorController target2 = (BrineLorController) this.target;
                // After a failure, onFinish is not run and loaded keeps its value.
                if (!target2.failed) {
                    target2.onFinish.run();
                    target2.loaded = false;
                }
                return;
            }
            case 3: {
                SearchBarController target3 = (SearchBarController) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target3, "this$0");
                TextView searchTextView = target3.searchTextView;
                // With no text view, the placeholder is skipped and nothing is reported.
                if (searchTextView != null) {
                    searchTextView.setText(target3.getPlaceholderText());
                    return;
                }
                return;
            }
            case 4: {
                ClientWidgetListService service = (ClientWidgetListService) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "this$0");
                service.loading.set(false);
                service.adapter.notifyDataSetChanged();
                service.viewModel.requestRefresh();
                return;
            }
            default: {
                // The template theme's files zip is downloaded before its XML. Both use the same
                // fixed fenrevio id and land in the store's folder.
                RetryingLoader loader = (RetryingLoader) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loader, "this$0");
                FenrevioStore store = loader.getSource();
                store.getApi().downloadFenrevioFilesZipFile("2234072", ThemeFile.ZIP.get(store.getFile()), null);
                store.getApi().downloadFenrevioXmlFile("2234072", ThemeFile.XML.get(store.getFile()), null);
                return;
            }
        }
    }

    public UiRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
