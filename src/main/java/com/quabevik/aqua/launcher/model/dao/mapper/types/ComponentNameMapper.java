/*
 * Converts component names to and from their short flattened string form. It handles single values
 * stored in records, and through static helpers it also handles collections and map keys. The
 * static marshall and unmarshall pair is also the conversion that ApplicationDataMapper and
 * FakeItemDataMapper use, so changing the format changes theirs too.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ComponentNameMapper extends PropertyMapper<ComponentName> {
    public ComponentNameMapper(String propertyName) {
        super(ComponentName.class, propertyName);
    }

    public static String marshall(ComponentName value) {
        // The short form writes package and class separated by a slash and abbreviates the class
        // name to a leading dot when it starts with the package name.
        return value.flattenToShortString();
    }

    public static ComponentName unmarshall(String value) {
        // unflattenFromString expands the short form back and returns null when the string has no
        // slash separator.
        return ComponentName.unflattenFromString(value);
    }

    @Override
    public void skip(SkippableRecord source) {
        source.skipString();
    }
    
    public static Collection<String> marshall(Collection<ComponentName> value) {
        // Results go into a HashSet, so iteration order is not kept and duplicates collapse to one
        // entry.
        Set<String> list = new HashSet<String>();
        for (ComponentName cn : value)
            list.add(marshall(cn));
        return list;
    }
    
    public static Collection<ComponentName> unmarshall(Collection<String> value) {
        Set<ComponentName> list = new HashSet<ComponentName>();
        for (String s : value)
            list.add(unmarshall(s));
        return list;        
    }

    @Override
    public ComponentName read(InputRecord source) {
        String componentName = source.readString();
        if (componentName == null) return null;
        return ComponentNameMapper.unmarshall(componentName);
    }

    @Override
    public void write(OutputRecord target, ComponentName value) {
        String componentName = null;
        if (value != null)
            componentName = ComponentNameMapper.marshall(value);
        target.writeString(componentName);
    }
    
    public static Map<String, String> marshall(Map<ComponentName, String> value) {
        Map<String, String> map = new HashMap<String, String>();
        // Values are copied unchanged; only the keys are converted.
        for(ComponentName cn : value.keySet())
            map.put(marshall(cn), value.get(cn));
        return map;
    }
    
    public static Map<ComponentName, String> unmarshall(Map<String, String> value) {
        Map<ComponentName, String> map = new HashMap<ComponentName, String>();
        for(String s : value.keySet())
            map.put(unmarshall(s), value.get(s));
        return map;        
    }
}
