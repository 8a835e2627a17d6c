/*
 * Presents an ActionBarContextView as an ActionMode: title, subtitle, custom view and
 * title-optional calls go straight to the view, while menu clicks, preparation and destruction are
 * reported to the supplied ActionMode.Callback. The constructor builds the mode's MenuBuilder.
 * onMenuItemSelected forwards to onActionItemClicked, and onMenuModeChange and invalidate both end
 * in onPrepareActionMode. The finished flag makes onDestroyActionMode run at most once per
 * instance.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.c_2;

import java.lang.ref.WeakReference;

public class ActionModeWrapper extends ActionMode implements MenuBuilder.Callback {
    public Context context;
    public ActionBarContextView contextView;
    public ActionMode.Callback callback;
    public boolean finished;
    public MenuBuilder menu;
    /**
     * Held weakly so the mode does not keep the view alive; getCustomView returns null once it is
     * collected.
     */
    public WeakReference<View> customViewRef;
    public ActionModeWrapper(Context context, ActionBarContextView contextView, ActionMode.Callback callback, boolean f) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // Built on the context view's Context, the same one getMenuInflater uses.
        MenuBuilder menu = new MenuBuilder(contextView.getContext());
        menu.l = 1;
        this.menu = menu;
        menu.e = this;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // Re-runs the callback's prepare step first; the second step is skipped when the view's
        // field d is null.
        invalidate();
        c_2 menuPresenter = this.contextView.d;
        if (menuPresenter != null) {
            menuPresenter.n();
        }
    }

    @Override
    public void finish() {
        // A repeated finish returns here, so the callback gets onDestroyActionMode once.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // Also reached from onMenuModeChange, so the callback's prepare step must tolerate
        // repeated calls.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isTitleOptional() {
        return this.contextView.O;
    }

    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        // A null view clears the reference rather than wrapping null.
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // The id is resolved through the constructor's Context, not the view's.
        String string = this.context.getString(resId);
        this.contextView.setSubtitle(string);
    }

    @Override
    public void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }

    @Override
    public void setTitle(int resId) {
        String string = this.context.getString(resId);
        this.contextView.setTitle(string);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        this.titleOptionalHint = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }
}
