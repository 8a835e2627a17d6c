/*
 * Holds one floating launcher theme: a drawable for each button state, left-edge variants for most
 * states, a folder and a shortcut list. Builder collects drawables by state name through
 * addDrawable and fixes them into an item with create. getStateDrawable resolves a state name and
 * side to a drawable. It falls back from the left variant to the right one, then to the standard
 * drawable, and finally to a bundled default icon, so it never returns null.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;

import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingDrawableModel;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FloatingThemeItem {
    /**
     * State names shared by the builder's addDrawable keys and getStateDrawable's type argument.
     * The _LEFT names act only as builder keys, because getStateDrawable takes the base name plus
     * an isOnLeft flag.
     */
    public static final String EXTEND = "EXTEND";
    public static final String EXTEND_LEFT = "EXTEND_LEFT";
    public static final String STANDARD = "STANDARD";
    public static final String STANDARD_LEFT = "STANDARD_LEFT";
    public static final String TOUCH = "TOUCH";
    public static final String TOUCH_LEFT = "TOUCH_LEFT";
    public static final String ALERT = "ALERT";
    public static final String ALERT_LEFT = "ALERT_LEFT";
    public static final String MOVING = "MOVING";
    public static final String PREVIEW = "PREVIEW";
    public static final String LANDING = "LANDING";

    /**
     * Contains every state name declared above, including PREVIEW and LANDING, which have no
     * drawable slot here.
     */
    public static Set<String> STATES = new HashSet<String>();
    static {
        STATES.add(EXTEND);
        STATES.add(EXTEND_LEFT);
        STATES.add(STANDARD);
        STATES.add(STANDARD_LEFT);
        STATES.add(TOUCH);
        STATES.add(TOUCH_LEFT);
        STATES.add(ALERT);
        STATES.add(ALERT_LEFT);
        STATES.add(MOVING);
        STATES.add(PREVIEW);
        STATES.add(LANDING);
    }

    /**
     * Boxed from the primitive constructor argument, so getId never returns null.
     */
    private final Long id;
    private final FloatingDrawableModel standardDrawable;
    private final FloatingDrawableModel standardLeftDrawable;
    private final FloatingDrawableModel expandLeftDrawable;
    private final FloatingDrawableModel expandDrawable;
    private final FloatingDrawableModel alertDrawable;
    private final FloatingDrawableModel alertLeftDrawable;
    private final FloatingDrawableModel pressedDrawable;
    private final FloatingDrawableModel pressedLeftDrawable;
    private final FloatingDrawableModel moveDrawable;
    private final Folder cpiFolder;
    private final List<ShortcutItem> shortcutItems;
    
    private boolean isChecked;

    public FloatingThemeItem(
            long id,
            FloatingDrawableModel standardDrawable, 
            FloatingDrawableModel standardLeftDrawable,
            FloatingDrawableModel expandLeftDrawable,
            FloatingDrawableModel expandDrawable,
            FloatingDrawableModel alertDrawable,
            FloatingDrawableModel alertLeftDrawable,
            FloatingDrawableModel pressedDrawable, 
            FloatingDrawableModel pressedLeftDrawable,
            FloatingDrawableModel moveDrawable,
            Folder cpiFolder,
            List<ShortcutItem> shortcutItems) {
        this.id = id;
        this.standardDrawable = standardDrawable;
        this.standardLeftDrawable = standardLeftDrawable;
        this.expandLeftDrawable = expandLeftDrawable;
        this.expandDrawable = expandDrawable;
        this.alertDrawable = alertDrawable;
        this.alertLeftDrawable = alertLeftDrawable;
        this.pressedDrawable = pressedDrawable;
        this.pressedLeftDrawable = pressedLeftDrawable;
        this.moveDrawable = moveDrawable;
        this.cpiFolder = cpiFolder;
        this.shortcutItems = shortcutItems;
    }

    public Long getId() {
        return id;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Example: type ALERT with isOnLeft true, where only alertDrawable and standardDrawable are
     * set, yields alertDrawable because the left slot is null. A _LEFT name, PREVIEW, LANDING or
     * an unknown name matches no branch and resolves to the standard drawable.
     */
    public FloatingDrawableModel getStateDrawable(Context context, String type, boolean isOnLeft) {
        FloatingDrawableModel drawableModel = null;
        if (EXTEND.equals(type)) {
            if (isOnLeft) {
                drawableModel = expandLeftDrawable != null ? expandLeftDrawable : expandDrawable;
            } else {
                drawableModel = expandDrawable;
            }
        } else if (STANDARD.equals(type)) {
            if (isOnLeft) {
                drawableModel = standardLeftDrawable != null ? standardLeftDrawable : standardDrawable;
            } else {
                drawableModel = standardDrawable;
            }
        } else if (TOUCH.equals(type)) {
            if (isOnLeft) {
                drawableModel = pressedLeftDrawable != null ? pressedLeftDrawable : pressedDrawable;
            } else {
                drawableModel = pressedDrawable;
            }
        } else if (ALERT.equals(type)) {
            if (isOnLeft) {
                drawableModel = alertLeftDrawable != null ? alertLeftDrawable : alertDrawable;
            } else {
                drawableModel = alertDrawable;
            }
        } else if (MOVING.equals(type)) {
            // MOVING has no left variant, so isOnLeft is ignored for it.
            drawableModel = moveDrawable;
        }
        // A state whose own drawable and left drawable are both missing falls back to the standard
        // drawable.
        if (drawableModel == null) {
            drawableModel = standardDrawable;
        }
        // When even the standard drawable is missing, each call builds a new model around the
        // bundled default icon. The model is not stored, so repeated calls return distinct
        // objects.
        if (drawableModel == null) {
            drawableModel = new FloatingDrawableModel(context.getResources().getDrawable(R.drawable.floating_default_icon_normal));
        }
        return drawableModel;
    }

    public Folder getCpiFolder() {
        return this.cpiFolder;
    }

    public List<ShortcutItem> getShortcutItems() {
        return this.shortcutItems;
    }

    /**
     * Mutable collector for the constructor arguments. Fields left unset reach the item as null,
     * and the id defaults to 0. create can be called more than once, and each call builds a new
     * item from the current values.
     */
    public static class Builder {
        private long id;
        private FloatingDrawableModel standardDrawable;
        private FloatingDrawableModel standardLeftDrawable;
        private FloatingDrawableModel expandLeftDrawable;
        private FloatingDrawableModel expandDrawable;
        private FloatingDrawableModel alertDrawable;
        private FloatingDrawableModel alertLeftDrawable;
        private FloatingDrawableModel pressedDrawable;
        private FloatingDrawableModel pressedLeftDrawable;
        private FloatingDrawableModel moveDrawable;
        private Folder cpiFolder;
        private List<ShortcutItem> shortcutList;

        public FloatingThemeItem create() {
            return new FloatingThemeItem(
                    this.id,
                    this.standardDrawable,
                    this.standardLeftDrawable,
                    this.expandLeftDrawable,
                    this.expandDrawable,
                    this.alertDrawable,
                    this.alertLeftDrawable,
                    this.pressedDrawable,
                    this.pressedLeftDrawable,
                    this.moveDrawable,
                    this.cpiFolder,
                    this.shortcutList);
        }

        public void setId(long id) {
            this.id = id;
        }

        /**
         * A later call with the same type replaces the earlier drawable. PREVIEW, LANDING and
         * unknown names are ignored, so those states can only resolve to fallbacks.
         */
        public void addDrawable(String type, FloatingDrawableModel drawableModel) {
            if (EXTEND.equals(type)) {
                expandDrawable = drawableModel;
            } else if (EXTEND_LEFT.equals(type)) {
                expandLeftDrawable = drawableModel;
            } else if (STANDARD.equals(type)) {
                standardDrawable = drawableModel;
            } else if (STANDARD_LEFT.equals(type)) {
                standardLeftDrawable = drawableModel;
            } else if (TOUCH.equals(type)) {
                pressedDrawable = drawableModel;
            } else if (TOUCH_LEFT.equals(type)) {
                pressedLeftDrawable = drawableModel;
            } else if (ALERT.equals(type)) {
                alertDrawable = drawableModel;
            } else if (ALERT_LEFT.equals(type)) {
                alertLeftDrawable = drawableModel;
            } else if (MOVING.equals(type)) {
                moveDrawable = drawableModel;
            }
        }

        public void setCpiFolder(Folder cpiFolder) {
            this.cpiFolder = cpiFolder;
        }

        public void setShortcutList(List<ShortcutItem> shortcutList) {
            this.shortcutList = shortcutList;
        }
    }
}
