package app.deviceid;

import android.widget.TextView;

import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorController;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.ClientWidgetListService;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.theme.model.ThemeFile;

import app.function.ThrowingRunnable;
import app.infobadge.BadgeCallback;
import app.infobadge.BadgeRefreshTask;
import app.infobadge.ComponentItemMap;
import app.infobadge.ContainerBadgeTracker;
import app.infobadge.ContainerBadgeUpdater;
import app.search2.SearchBarController;
import fenrevio.convert.RetryingLoader;
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;

import java.util.Map;
import java.util.Objects;

/**
 * One runnable type for several tasks. kind picks the branch, and target must match its cast. Kind
 * 0 just runs a wrapped Runnable, and any kind above 4 runs the default branch.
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
            case 1: {
                BadgeRefreshTask target = (BadgeRefreshTask) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0");
                ContainerBadgeUpdater update = target.updater;
                BadgeCallback callback = target.callback;
                ContainerBadgeTracker tracker = target.tracker;
                Map<ContainerType, ComponentItemMap> models = target.modelsByContainer;
                Objects.requireNonNull(update);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tracker, "infoBadgeViewModelController");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(models, "modelsMapByContainerType");
                // The five containers are updated in a fixed order, and callback.onFinished runs
                // only after all of them.
                update.update(ContainerType.DESKTOP, (ComponentItemMap)update.desktopModels, tracker, models);
                update.update(ContainerType.DOCK, (ComponentItemMap)update.dockModels, tracker, models);
                update.update(ContainerType.ALL_APPS, (ComponentItemMap)update.allAppsModels, tracker, models);
                update.update(ContainerType.FAVORITE_APPS, (ComponentItemMap)update.favoriteAppsModels, tracker, models);
                update.update(ContainerType.FLOATING_APPS, (ComponentItemMap)update.floatingAppsModels, tracker, models);
                callback.onFinished();
                return;
            }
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
                // The zip is downloaded before the XML. Both use the same fixed identifier and the
                // same store directory.
                RetryingLoader loader = (RetryingLoader) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loader, "this$0");
                ((DefaultHomepackbuzzClientApi) loader.getSource().getApi()).downloadFenrevioFilesZipFile("2234072", ThemeFile.ZIP.get(loader.getSource().getFile()), null);
                ((DefaultHomepackbuzzClientApi) loader.getSource().getApi()).downloadFenrevioXmlFile("2234072", ThemeFile.XML.get(loader.getSource().getFile()), null);
                return;
            }
        }
    }

    public UiRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
