package com.quabevik.aqua.launcher.app.myicon.showcase;

import com.quabevik.aqua.launcher.model.ImageData;

/**
 * An icon of the showcase lists that edit mode can check. A copy of another EditableImageData keeps
 * its editable and checked state; a plain ImageData starts editable and unchecked.
 */
public class EditableImageData extends ImageData {
    private boolean editable = true;
    private boolean checked;

    public EditableImageData(ImageData source) {
        copyFrom(source);
        if (source instanceof EditableImageData) {
            editable = ((EditableImageData) source).editable;
            checked = ((EditableImageData) source).checked;
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
