/*
 * Editor panel with a sub tab bar that switches between a move panel and an anchor panel, each a
 * child found after inflation and stored on a MOVE_TYPE constant. Tab clicks reach selectTab
 * through a CallbackDispatcher, which maps the index to a type and swaps visibility. reset
 * rebuilds the tab labels when the focused object changes and forwards reset to the visible panel.
 * bindWidgetData relies on onFinishInflate having stored the panels, and the attach and detach
 * hooks park and restore those references.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailMoveView extends RelativeLayout implements FocusableWidgetView {
    public WidgetData widgetData;

    public String[] tabNames = {};
    public SubTabView tabView;

    public MOVE_TYPE currentType;
    public MOVE_TYPE[] moveTypes;
    /**
     * There is one slot per MOVE_TYPE, indexed by ordinal, holding panels taken off the enum while
     * this view is detached.
     */
    private final FocusableWidgetView[] detachedPanels = new FocusableWidgetView[MOVE_TYPE.values().length];

    public AbsObjectData focusData;

    public EditorDetailMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the move type that belongs to the given tab index
    public static void selectTab(EditorDetailMoveView view, SubTabBar tabBar, int index) {
        view.setFcous(view.moveTypes[index]);
    }

    private void setFcous(MOVE_TYPE stateType) {
        if (this.currentType == stateType)
            return;

        if (this.currentType != null)
            this.currentType.view.setVisibility(View.GONE);

        this.currentType = stateType;

        if (this.currentType != null)
            this.currentType.view.setVisibility(View.VISIBLE);

        reset();
    }

    @Override
    public void reset() {
        if (widgetData == null)
            return;

        AbsObjectData focusData = widgetData.getFocusData();
        if (this.focusData != focusData) {
            this.focusData = focusData;

            // The third slot is null, but names has length 2, so labels are built and matched only
            // for the first two types.
            moveTypes = new MOVE_TYPE[] {MOVE_TYPE.MOVE_SUB_MOVE, MOVE_TYPE.ROTATE_ANCHOR, null};
            String[] names = new String[2];
            for (int i = 0; i < names.length; i++) {
                names[i] = moveTypes[i].getText(getContext());
            }

            // tabNames starts empty, so the first reset with bound data always installs the
            // adapter and, with no current type, selects the move tab. Later focus changes keep
            // the adapter while the labels match.
            if (!(names.length == tabNames.length && Arrays.equals(names, tabNames))) {
                tabView.setAdapter(new SubTabBar.TabAdapter(getContext(), tabNames = names));

                if (currentType != null) {
                    MOVE_TYPE selectedType = currentType;
                    boolean isChangedType = true;
                    for (int i = 0; i < names.length; i++) {
                        if (selectedType.equals(moveTypes[i])) {
                            isChangedType = false;
                            tabView.setFocus(i);
                            break;
                        }
                    }

                    if (isChangedType) {
                        setFcous(moveTypes[0]);
                        tabView.setFocus(0);
                    }
                } else {
                    setFcous(moveTypes[0]);
                    tabView.setFocus(0);
                }
            }

        }

        // This runs on every reset, not only on focus changes, so the visible panel can refresh
        // its own state.
        if (currentType != null)
            currentType.view.reset();
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView widgetUploader) {
        this.widgetData = widgetData;

        // Both panels are reached through the enum, so onFinishInflate must have set their views
        // first.
        MOVE_TYPE.MOVE_SUB_MOVE.view.bindWidgetData(widgetData, widgetUploader);
        MOVE_TYPE.ROTATE_ANCHOR.view.bindWidgetData(widgetData, widgetUploader);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        tabView = (SubTabView) this.findViewById(R.id.rotateTab);
        tabView.setOnTabClickListener(new CallbackDispatcher(this, 5));

        MOVE_TYPE.MOVE_SUB_MOVE.view = (FocusableWidgetView) this.findViewById(R.id.moveSubMove);
        MOVE_TYPE.MOVE_SUB_MOVE.view.setVisibility(View.GONE);

        MOVE_TYPE.ROTATE_ANCHOR.view = (FocusableWidgetView) this.findViewById(R.id.moveAnchor);
        MOVE_TYPE.ROTATE_ANCHOR.view.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (MOVE_TYPE type : MOVE_TYPE.values()) {
            if (detachedPanels[type.ordinal()] != null) {
                type.view = detachedPanels[type.ordinal()];
                detachedPanels[type.ordinal()] = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // findViewById searches this view and its children, so only panels belonging to this
        // instance are parked. The enum fields stay null until onAttachedToWindow puts them back.
        for (MOVE_TYPE type : MOVE_TYPE.values()) {
            if (type.view != null && findViewById(((View) type.view).getId()) == type.view) {
                detachedPanels[type.ordinal()] = type.view;
                type.view = null;
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }

    public enum MOVE_TYPE {
        MOVE_SUB_MOVE(R.string.edit_move_title),
        ROTATE_ANCHOR(R.string.edit_anchor_title);

        public final int textResId;
        /**
         * Enum constants are single instances, so this field is shared by every
         * EditorDetailMoveView in the process.
         */
        public FocusableWidgetView view;

        private MOVE_TYPE(int textResId) {
            this.textResId = textResId;
        }

        private String getText(Context context) {
            return context.getString(textResId);
        }
    }
}
