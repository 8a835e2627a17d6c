package com.quabevik.aqua.launcher.app.myicon.showcase;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one folder (or theme) row, checked as one unit in edit mode. Images that are not
 * editable (in use elsewhere) are never checked; checking the unit checks all the others.
 */
public class LocalFolderEditableData {
    private final List<EditableImageData> imageDatas = new ArrayList<EditableImageData>();
    private boolean checked;

    public LocalFolderEditableData(List<ImageData> images) {
        for (ImageData image : images)
            imageDatas.add(image instanceof EditableImageData ? (EditableImageData) image : new EditableImageData(image));
    }

    public List<EditableImageData> getAllImageData() {
        return imageDatas;
    }

    public List<ImageData> getAllCheckableImageData() {
        List<ImageData> checkable = new ArrayList<ImageData>();
        for (EditableImageData data : imageDatas) {
            if (data.isEditable())
                checkable.add(data);
        }
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        for (EditableImageData data : imageDatas)
            data.setChecked(checked && data.isEditable());
    }
}
