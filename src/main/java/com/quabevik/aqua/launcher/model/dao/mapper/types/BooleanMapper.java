/*
 * Maps a boolean property to an int field, 1 for true and 0 for false, and adds a reflective
 * fallback for getters named with an "is" prefix.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

import java.lang.reflect.Method;
import java.util.Locale;

public class BooleanMapper extends PropertyMapper<Boolean> {
    public BooleanMapper(String propertyName) {
        super(boolean.class, propertyName);
    }

    @Override
    public void skip(SkippableRecord source) {
        source.skipInt();
    }
    
    @Override
    public Boolean getItemProperty(AbsItem item) {
        try {
            return super.getItemProperty(item);
        } catch (Exception e) {
            // fall back to the "is"-prefixed getter below
        }
        
        try {
            String isGetterName = getPropertyName();
            // Capitalises the first letter with a fixed English locale, so the result does not
            // depend on the device locale; for example "visible" becomes "isVisible".
            isGetterName = "is" + isGetterName.substring(0, 1).toUpperCase(Locale.ENGLISH) + isGetterName.substring(1);
            Method method = item.getClass().getMethod(isGetterName);
            return (Boolean)method.invoke(item);
        } catch (Exception e) {
            // If neither getter can be found or invoked, the failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Boolean read(InputRecord source) {
        // Any non-zero value reads as true.
        return source.readInt() != 0;
    }

    @Override
    public void write(OutputRecord target, Boolean value) {
        target.writeInt(value ? 1 : 0);
    }
}
