/*
 * Persists icons of several kinds in one fixed six-field layout: an int type code, two strings, a
 * byte array, a URI string and a trailing int. Each kind fills only the fields it needs and leaves
 * the rest null, so skip can step over any icon without knowing its type. read picks the Icon
 * subclass from the type code. write picks the code by checking the value's class in turn and
 * falls back to saving the drawable's pixels as a bitmap.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Icon.AnimatedIcon;
import com.quabevik.aqua.launcher.model.Icon.ApplicationIcon;
import com.quabevik.aqua.launcher.model.Icon.BitmapIcon;
import com.quabevik.aqua.launcher.model.Icon.MyIcon;
import com.quabevik.aqua.launcher.model.Icon.ResourceIcon;
import com.quabevik.aqua.launcher.model.Icon.TransparentIcon;
import com.quabevik.aqua.launcher.model.Icon.UsedAppImportInfoIcon;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

public class IconMapper extends PropertyMapper<Icon> {
    /**
     * Type codes are stored in records, so existing values must not be renumbered; -1 marks a null
     * icon.
     */
    public static final int ICON_TYPE_NULL = -1;
    public static final int ICON_TYPE_RESOURCE = 1;
    public static final int ICON_TYPE_BITMAP = 2;
    public static final int ICON_TYPE_MYICON = 3;
    public static final int ICON_TYPE_TRANSPARENTICON = 4;
    public static final int ICON_TYPE_ICONPACKICON = 5;
    public static final int ICON_TYPE_USEDAPPINFOICON = 6;
    public static final int ICON_TYPE_ANIMATEDICON = 7;
    private String propertyName;
    private Context context;

    public IconMapper(String propertyName, Context context) {
        super(Icon.class, propertyName);
        this.propertyName = propertyName;
    }

    @Override
    public void skip(SkippableRecord source) {
        // Int, string, string, bytes, string, int: the same six fields that write emits for every
        // icon type.
        source.skipInt();
        source.skipString();
        source.skipString();
        source.skipBytes();
        source.skipString();
        source.skipInt();
    }

    @Override
    public Icon read(InputRecord source) {
        int type = source.readInt();//0
        String arg1 = source.readString();//1
        String arg2 = source.readString();//2
        byte[] bitmapByte = source.readBytes();//3
        String uriPath = source.readString();//4
        // The last int is read only to advance past it; its value is not used.
        source.readInt();//5
        
        Icon icon = null;
        
        if(type == ICON_TYPE_NULL) {
            icon = null;
        } else {
            // Resource icons and imported-info icons both take the package name and resource name
            // from the two string fields.
            if(type == ICON_TYPE_RESOURCE)
            {
                icon = new ResourceIcon(arg1, arg2);
            }
            else if(type == ICON_TYPE_USEDAPPINFOICON)
            {
                icon = new UsedAppImportInfoIcon(arg1, arg2);
            }
            else if(type == ICON_TYPE_BITMAP)
            {
                // A bitmap record with no bytes leaves icon null.
                if (bitmapByte != null) {
                    Bitmap myIconBitmap = BitmapMapper.unmarshall(bitmapByte);
                    icon = new BitmapIcon(myIconBitmap);
                }
            }
            else if(type == ICON_TYPE_MYICON)
            {
                // Uri.parse does not validate, so the stored path is kept as given.
                Uri uri = Uri.parse(uriPath);
                icon = new Icon.MyIcon(uri);
            }
            else if(type == ICON_TYPE_TRANSPARENTICON)
            {
                icon = new TransparentIcon();
            }
            else if(type == ICON_TYPE_ANIMATEDICON)
            {
                Uri uri = Uri.parse(uriPath);
                icon = new Icon.AnimatedIcon(uri);
            }
            else
            {
                // Any other code, including 5, which no branch handles, ends the read with an
                // unchecked exception.
                throw new RuntimeException("Unexpected iconType!!");
            }
        }
        
        return icon;
    }

    @Override
    public void write(OutputRecord target, Icon value) {
        // Starts as the null code, so a null value and any ApplicationIcon are both written with
        // type -1 and read back as null.
        int type = ICON_TYPE_NULL;
        String arg1 = null;
        String arg2 = null;
        byte[] byteArray = null;
        String uriPath = null;
        int myIconId = 0;
        
        if (value != null) {
            if (value instanceof ResourceIcon) {
                type = ICON_TYPE_RESOURCE;
                ResourceIcon ri = (ResourceIcon)value;
                arg1 = ri.getPackageName();
                arg2 = ri.getResourceName();
            } 
            else if (value instanceof MyIcon) {
                type = ICON_TYPE_MYICON;
                MyIcon mi = (MyIcon)value;
                uriPath = mi.getUri().toString();
            } 
            else if(value instanceof TransparentIcon)
            {
                type = ICON_TYPE_TRANSPARENTICON;
            } 
            else if(value instanceof ApplicationIcon)
            {
                //skip
            }
            else if(value instanceof UsedAppImportInfoIcon)
            {
                type = ICON_TYPE_USEDAPPINFOICON;
                
                UsedAppImportInfoIcon ri = (UsedAppImportInfoIcon)value;
                arg1 = ri.getPackageName();
                arg2 = ri.getResourceName();
            }
            else if(value instanceof AnimatedIcon)
            {
                type = ICON_TYPE_ANIMATEDICON;
                AnimatedIcon mi = (AnimatedIcon)value;
                uriPath = mi.getUri().toString();
            }
            else {
                // Any other icon is stored by value: its drawable's bitmap is PNG-encoded into the
                // byte field.
                type = ICON_TYPE_BITMAP;
                
                Bitmap bitmap = null;
                Drawable drawable = value.getDrawable();
                if (drawable instanceof ScaledBitmapDrawable) {
                    // The bitmap is read from the drawable's public field.
                    bitmap = ((ScaledBitmapDrawable)drawable).bitmap;
                }
                else if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable)drawable).getBitmap();
                } else if (drawable instanceof ApplicationData.AppIconDrawable) {
                    bitmap = ((ApplicationData.AppIconDrawable)drawable).getBitmap();
                }
                else {
                    // Drawables of any other kind cannot be turned into bytes here, so write fails
                    // with an unchecked exception.
                    throw new RuntimeException("Unexpected Drawable!!");
                }
                // A null bitmap leaves the byte array null, which read turns into a null icon.
                if(bitmap != null) {
                    byteArray = BitmapMapper.marshall(bitmap);
                }
            }
        }
        target.writeInt(type);
        target.writeString(arg1);
        target.writeString(arg2);
        target.writeBytes(byteArray);
        target.writeString(uriPath);
        // Always 0; it is present only to keep the layout matching skip and read.
        target.writeInt(myIconId);
    }
}
