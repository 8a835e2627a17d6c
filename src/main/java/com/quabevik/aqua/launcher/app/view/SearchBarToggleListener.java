/*
 * Click listener for the search bar's toggle and save actions. In mode 0, a visible edit text
 * makes the bar animate in. Otherwise the search text and settings button fade out together, the
 * edit text then fades in, and the listener is told drag mode is left. Any other mode asks the
 * listener to save drag mode.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.AnimatorSet;
import android.view.View;

public final class SearchBarToggleListener implements View.OnClickListener {
    public final int mode;
    public final SearchBarView owner;
    
    public SearchBarToggleListener(final SearchBarView owner, final int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                final SearchBarView searchBarView2 = owner;
                if (searchBarView2.isEditTextVisible()) {
                    searchBarView2.animateIn();
                }
                else if (!searchBarView2.isEditTextVisible()) {
                    // The outer set only wraps the fade sequence. Since start returns at once,
                    // onDragModeBack runs while the animation is still playing.
                    final AnimatorSet animatorSet = new AnimatorSet();
                    final AnimatorSet set = new AnimatorSet();
                    set.playTogether(searchBarView2.fadeOut(searchBarView2.searchTextView), searchBarView2.fadeOut(searchBarView2.settingButton));
                    final AnimatorSet set2 = new AnimatorSet();
                    set2.playSequentially(set, searchBarView2.fadeIn(searchBarView2.searchEditText, true));
                    animatorSet.playTogether(set2);
                    animatorSet.start();
                    final SearchBarView.SearchBarListener listener2 = searchBarView2.listener;
                    if (listener2 != null) {
                        listener2.onDragModeBack();
                        break;
                    }
                    break;
                }
                break;
            default: {
                final SearchBarView searchBarView = owner;
                final SearchBarView.SearchBarListener listener = searchBarView.listener;
                if (listener != null) {
                    listener.onDragModeSave();
                    break;
                }
                break;
            }
        }
    }
}
