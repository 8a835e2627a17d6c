/*
 * Persists a reference to an installed application as its flattened component string, and on load
 * resolves that string back to the shared cached instance when one exists. Only the component
 * identity is stored; other application details come from the cache or stay at the defaults of a
 * fresh instance.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class ApplicationDataMapper extends PropertyMapper<ApplicationData> {
    /**
     * Source of already-loaded application objects, so reading a record reuses an existing
     * instance instead of creating a copy.
     */
    private final ApplicationDataCache appDataCache;

    public ApplicationDataMapper(String propertyName, ApplicationDataCache appDataCache) {
        super(ApplicationData.class, propertyName);
        this.appDataCache = appDataCache;
    }

    @Override
    public void skip(SkippableRecord source) {
        source.skipString();
    }

    @Override
    public ApplicationData read(InputRecord source) {
        String componentStr = source.readString();
        if (componentStr == null)
            return null;
        ComponentName componentName = ComponentNameMapper.unmarshall(componentStr);

        // On a cache miss a bare instance holding just the component is built.
        ApplicationData data = appDataCache.get(componentName, 0);
        if (data == null)
            data = new ApplicationData(componentName);
        return data;
    }

    @Override
    public void write(OutputRecord target, ApplicationData value) {
        String componentStr = null;
        if (value != null) {
            ComponentName componentName = value.getComponentName();
            componentStr = ComponentNameMapper.marshall(componentName);
        }
        target.writeString(componentStr);
    }
}
