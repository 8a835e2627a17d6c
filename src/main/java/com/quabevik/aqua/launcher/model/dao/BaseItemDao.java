/*
 * Provides generic persistence for launcher items. Subclasses supply raw storage through
 * newOutputRecord, insert, update, delete by id and openRecordSet. This class turns items into
 * records and back through AllItemMappers, using a per-class discriminator to choose the item
 * type. save inserts items that have no id and updates the rest, and query returns a builder whose
 * count, list and load read record sets back into new item instances. orderCaches remembers the
 * last order saved or loaded for each item, so an order-only save can be skipped when nothing
 * moved.
 */
package com.quabevik.aqua.launcher.model.dao;

import android.content.Context;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.LoaderContext;
import com.quabevik.aqua.launcher.model.LoaderListener;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.mapper.AllItemMappers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseItemDao implements ItemDao {
    private final Context context;
    public final AllItemMappers mappers;
    
    /**
     * Weak keys let entries disappear once an item is no longer referenced elsewhere, so the cache
     * does not keep loaded items alive.
     */
    private WeakHashMap<AbsItem, Integer> orderCaches = new WeakHashMap<AbsItem, Integer>();

    public BaseItemDao(Context context, ApplicationDataCache applicationDataCache) {
        this.context = context;
        this.mappers = new AllItemMappers();
        this.mappers.setContext(context);
        this.mappers.setApplicationDataCache(applicationDataCache);
          
        // Registers the item classes with the mappers. save uses them to get a discriminator for
        // an item's class, and load uses them to create an instance from a discriminator.
        mappers.addEntityClasses(
                AbsItem.class,
                ApplicationItem.class,
                AppWidgetItem.class,
                CellItem.class,
                Desktop.class,
                Dock.class,
                Folder.class,
                Panel.class,
                ShortcutItem.class);
    }
    
    /**
     * Returns -1 when the item was never saved or loaded through this DAO.
     */
    private int getCachedOrder(AbsItem item) {
        Integer lastOrder = orderCaches.get(item);
        return lastOrder != null ? lastOrder : -1;
    }
    
    private synchronized void updateOrderCaches(AbsItem item) {
        orderCaches.put(item, item.getOrder());
    }
    
    @Override
    public final void delete(AbsItem item) {
        long id = item.getId();
        delete(id);
        // Resetting the id makes isInsertion true again, so saving the same object later inserts a
        // new row instead of updating the removed one.
        item.setId(AbsItem.ID_UNDEFINED);
    }
    
    public abstract void delete(long id);

    public Context getContext() {
        return context;
    }

    public boolean isInsertion(AbsItem item) {
        return item.getId() == AbsItem.ID_UNDEFINED;
    }
    
    @Override
    public final Query query() {
        return new QueryImpl();
    }

    /**
     * Items are written through save and read through query, and nothing in this version caches
     * or observes them, so there is nothing to refresh.
     */
    @Override
    public void notifyChanged() {
    }

    public abstract OutputRecord newOutputRecord();

    public abstract long insert(int discriminator, OutputRecord record);

    public abstract void update(long id, OutputRecord record);

    public abstract RecordSet openRecordSet(Long id, Integer discriminator,
            Map<String, String> matchParams, String orderBy, boolean ascending);
    
    @Override
    public final void save(AbsItem item, String... onlyProperties) {
        if(item == null)
            return;
        
        OutputRecord record = newOutputRecord();
        
        boolean updateOrderCache = false;
        // New items are always written in full, ignoring onlyProperties, and the id returned by
        // insert is stored on the item.
        if (isInsertion(item)) {
            int discriminator = mappers.getDiscriminatorForClass(item.getClass());
            mappers.write(item, record);
            long id = insert(discriminator, record);
            item.setId(id);
            updateOrderCache = true;
        } else {
            // Order-only updates are skipped when the order matches the cached value. For example,
            // an item loaded with order 3 and saved with order 3 writes nothing, while one saved
            // with order 4 is written and 4 is cached.
            if (onlyProperties.length == 1 && onlyProperties[0].equals("order")) {
                int cachedOrder = getCachedOrder(item); 
                if (item.getOrder() == cachedOrder) {
                    return;
                }
            }
            
            long id = item.getId();
            mappers.write(item, record, onlyProperties);
            update(id, record);

            // 전체 필드를 저장했거나 order 필드가 포함된 경우 orderCache 를 갱신한다.
            if (onlyProperties.length == 0) {
                updateOrderCache = true;
            } else {
                for(String input : onlyProperties) {
                    if(input.equals("order"))
                        updateOrderCache = true;
                }
            }
        }
        
        if (updateOrderCache) 
            updateOrderCaches(item);
    }
    

    public class QueryImpl implements Query {
        private Long id = null;
        private Integer discriminator = null;
        private Map<String, String> matchParams = new HashMap<String, String>();
        /**
         * By default, results are sorted by the order property in ascending order. id and
         * discriminator stay null unless id() or type() is called.
         */
        private String orderBy = "order";
        private boolean ascending = true;

        /**
         * The constructor is private, so instances come only from query().
         */
        private QueryImpl() {
        }

        private RecordSet openRecordSet() {
            return BaseItemDao.this.openRecordSet(this.id, this.discriminator, this.matchParams,
                    this.orderBy, this.ascending);
        }

        @Override
        public Query ascending() {
            this.ascending = true;
            return this;
        }

        @Override
        public Query containerId(long containerId) {
            return matches("containerId", containerId);
        }

        @Override
        public int count() {
            RecordSet recordSet = openRecordSet();
            int count = recordSet.getCount();
            recordSet.close();
            return count;
        }

        @Override
        public Query descending() {
            this.ascending = false;
            return this;
        }

        @Override
        public Query id(long id) {
            this.id = id;
            return this;
        }

        /**
         * Collects every item that load delivers. This listener never cancels, so all records are
         * returned.
         */
        @Override
        public <T extends AbsItem> List<T> list(String... onlyProperties) {
            final List<T> resultList = new ArrayList<T>();
            load(new LoaderListener<T>() {
                public void onLoadItem(LoaderContext context, T item) {
                    resultList.add(item);
                }
            }, onlyProperties);
            return resultList;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends AbsItem> void load(LoaderListener<T> listener, String... onlyProperties) {
            LoaderContext context = new LoaderContext();
            RecordSet recordSet = openRecordSet();
            // The progress maximum is the record count, and each record adds one step.
            context.setProgressMax(recordSet.getCount());
            while (recordSet.hasNext()) {
                InputRecord record = recordSet.next();
                context.progress(1);
                // getDiscriminator and getId are read after next(), so RecordSet implementations
                // must report the record just returned.
                T item = (T) mappers.newItemInstance(recordSet.getDiscriminator());
                item.setId(recordSet.getId());
                mappers.read(item, record, onlyProperties);
                // Caching each loaded order lets a later order-only save of the same item be
                // skipped if the item has not moved.
                updateOrderCaches(item);
                listener.onLoadItem(context, item);
                // Cancellation is checked after the listener runs, so the item that triggered it
                // has already been delivered.
                if (context.isCancelled()) {
                    break;
                }
            }
            recordSet.close();
        }

        @Override
        public Query matches(String key, Object value) {
            // Values are stored as strings, and a repeated key replaces the earlier value. value
            // must not be null, because toString is called on it.
            this.matchParams.put(key, value.toString());
            return this;
        }

        @Override
        public Query orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        @Override
        public Query type(Class<?> clazz) {
            this.discriminator = mappers.getDiscriminatorForClass(clazz);
            return this;
        }

    }

    public interface RecordSet extends Iterator<InputRecord> {
        int getCount();

        int getDiscriminator();

        long getId();

        void close();
    }
}
