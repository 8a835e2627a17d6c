/*
 * Builds a popup menu window with a fixed width from a dimension resource and wrap-content height.
 * Key presses and dismissal are routed to helper listeners that each receive this controller.
 * selectedPosition starts at -1 and is not changed here.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quabevik.aqua.launcher.buzzhome.R;

public class PopupMenuController {
    public PopupWindow popupWindow;
    public LauncherPopupListener listener;

    public int selectedPosition = -1;
    private Context context;

    public PopupMenuController(Context context, LauncherPopupListener listener) {
        super();
        Resources res = context.getResources();

        // The last argument makes the window focusable, which lets its content view receive the
        // key events handled by MenuKeyListener.
        this.popupWindow = new PopupWindow(
                LayoutInflater.from(context).inflate(R.layout.action_bar_menu_listview, null),
                res.getDimensionPixelSize(R.dimen.custom_action_bar_menu_width),
                WindowManager.LayoutParams.WRAP_CONTENT, 
                true);
        
        this.context = context;
        this.listener = listener;
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(res.getDrawable(R.drawable.content_menu_popup_window_bg));
        // Both helpers get this controller and the value 1. Their public fields popupWindow,
        // listener and selectedPosition are shared with them.
        popupWindow.getContentView().setOnKeyListener(new MenuKeyListener(this, 1));
        popupWindow.setOnDismissListener(new DismissListener(this, 1));
    }
}
