/*
 * Keeps a registry of ItemMapper objects, one per entity class, reachable both by class and by
 * integer discriminator, and uses it to read and write AbsItem objects. addEntityClass takes the
 * discriminator from the Entity annotation or assigns the next free number, then adds one property
 * mapper per Column field in field-name order. read and write walk the item's class chain up to
 * AbsItem and run each registered mapper from the highest superclass down. Icon and
 * ApplicationData property mappers get whatever context and cache this object holds when they are
 * created, so those setters matter before registration.
 */
package com.quabevik.aqua.launcher.model.dao.mapper;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.BackgroundSourceInfo;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.PackageInfoData;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ApplicationDataMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.BackgroundSourceInfoMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.BitmapMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.BooleanMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.CellRectMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.FakeItemDataMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.IconMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.IntMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.IntentMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.LongMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.PackageInfoDataMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.types.StringMapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Silences the Android lint hint to replace the Integer-keyed HashMap below with a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class AllItemMappers implements Iterable<ItemMapper> {
	
	/**
	 * Called once for each mapper, in the order that traverseMappers produces.
	 */
	public interface MapperCallback {
		void map(ItemMapper mapper);
	}
	
	/**
	 * getDeclaredFields gives no fixed order, so sorting by name makes the property order the same
	 * on every run; that order is the order in which values are read from and written to records.
	 */
	private static final Comparator<Field> FIELD_NAME_COMPARATOR = (lhs, rhs) -> lhs.getName().compareTo(rhs.getName());

	private Context context;
	private ApplicationDataCache appDataCache;
	/**
	 * Both maps hold the same ItemMapper instances; addClass is the only place that fills them.
	 */
	private final Map<Class<?>, ItemMapper> mappersByClazz = new HashMap<Class<?>, ItemMapper>();
	private final Map<Integer, ItemMapper> mappersByDiscriminator = new HashMap<Integer, ItemMapper>();
	
	/**
	 * Chooses a PropertyMapper by the field's exact declared type. int, long and boolean match
	 * only the primitive TYPE constants, so a boxed Integer, Long or Boolean field, or any type
	 * not listed, ends in IllegalArgumentException.
	 */
	private void addPropertyMapper(ItemMapper mapper, Class<?> valueType, String propertyName) {
		if (valueType == Integer.TYPE)
			mapper.addPropertyMapper(new IntMapper(propertyName));
		else if (valueType == Long.TYPE)
			mapper.addPropertyMapper(new LongMapper(propertyName));
		else if (valueType == String.class)
			mapper.addPropertyMapper(new StringMapper(propertyName));
		else if (valueType == Bitmap.class)
			mapper.addPropertyMapper(new BitmapMapper(propertyName));
		else if (valueType == Intent.class)
			mapper.addPropertyMapper(new IntentMapper(propertyName));
		else if (valueType == ComponentName.class)
			mapper.addPropertyMapper(new ComponentNameMapper(propertyName));
		else if (valueType == CellRect.class)
			mapper.addPropertyMapper(new CellRectMapper(propertyName));
		else if (valueType == ApplicationData.class)
			mapper.addPropertyMapper(new ApplicationDataMapper(propertyName, appDataCache));
		else if (valueType == Icon.class)
			mapper.addPropertyMapper(new IconMapper(propertyName, context));
		else if (valueType == Boolean.TYPE)
			mapper.addPropertyMapper(new BooleanMapper(propertyName));
		else if (valueType == FakeItemData.class)
			mapper.addPropertyMapper(new FakeItemDataMapper(propertyName));
		else if (valueType == PackageInfoData.class)
			mapper.addPropertyMapper(new PackageInfoDataMapper(propertyName));
		else if (valueType == BackgroundSourceInfo.class)
			mapper.addPropertyMapper(new BackgroundSourceInfoMapper(propertyName));
		else
			throw new IllegalArgumentException("Unexpected type!!");
	}
	
	/**
	 * A class or discriminator that is already registered raises IllegalStateException.
	 */
	public ItemMapper addClass(Class<?> clazz, int discriminator) {
		ItemMapper mapper = new ItemMapper(clazz, discriminator);
		if (this.mappersByClazz.put(clazz, mapper) != null)
			throw new IllegalStateException("Class already added!!");
		if (this.mappersByDiscriminator.put(discriminator, mapper) != null)
			throw new IllegalStateException("Duplicated discriminator!!");
		return mapper;
	}
	
	public ItemMapper addEntityClass(Class<?> clazz) {
		Entity entityAnno = clazz.getAnnotation(Entity.class);
		if (entityAnno == null)
			throw new IllegalArgumentException("clazz is not an Entity!");
		
		int discriminator = entityAnno.discriminator();
		// -1 means the number is assigned automatically: the first class gets 1, otherwise the
		// largest number so far plus one. For example, with 1, 2 and 5 taken the new class gets 6,
		// so the result depends on registration order.
		if (discriminator == -1) {
			if (mappersByDiscriminator.isEmpty())
				discriminator = 1;
			else
				discriminator = Collections.max(mappersByDiscriminator.keySet()) + 1;
		}

		ItemMapper mapper = addClass(clazz, discriminator);
		
		// Only fields declared on this class are mapped; inherited columns come from the
		// superclass's own mapper through traverseMappers. Fields without Column are ignored.
		Field[] fields = clazz.getDeclaredFields();
		Arrays.sort(fields, FIELD_NAME_COMPARATOR);
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if (column != null)
				addPropertyMapper(mapper, field.getType(), field.getName());
		}

		return mapper;
	}
	
	public void addEntityClasses(Class<?> ... clazzes) {
		for (Class<?> clazz : clazzes)
			addEntityClass(clazz);
	}
	
	/**
	 * An unknown discriminator gives a null mapper here, so the call throws NullPointerException.
	 */
	public Class<?> getClassForDiscriminator(int discriminator) {
		return getMapperForDiscriminator(discriminator).getItemClass();
	}
	
	public int getDiscriminatorForClass(Class<?> clazz) {
		return getMapperForClass(clazz).getDiscriminator();
	}
	
	public ItemMapper getMapperForClass(Class<?> clazz) {
		return mappersByClazz.get(clazz);
	}
	
	public ItemMapper getMapperForDiscriminator(int discriminator) {
		return mappersByDiscriminator.get(discriminator);
	}

	@Override
	public Iterator<ItemMapper> iterator() {
		// HashMap gives no defined iteration order, so mappers do not come back in registration
		// order.
		return mappersByClazz.values().iterator();
	}

	/**
	 * Creates the item through its no-argument constructor. Every failure, including an unknown
	 * discriminator, is rethrown wrapped in a RuntimeException.
	 */
	public AbsItem newItemInstance(int discriminator) {
		try {
			return (AbsItem)getClassForDiscriminator(discriminator).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * With no property names, every property is read; otherwise only the named ones are read and
	 * the rest are skipped.
	 */
	public void read(AbsItem item, InputRecord recInput, String ... properties) {
		traverseMappers(item.getClass(), mapper -> readItem(item, recInput, properties, mapper));
	}
	
	public void setApplicationDataCache(ApplicationDataCache appDataCache) {
		this.appDataCache = appDataCache;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * itemClass must have its own mapper and must extend AbsItem (or be AbsItem). The loop climbs
	 * through the superclasses and stops after checking AbsItem. Example: for C extends B extends
	 * AbsItem, with mappers for C and AbsItem, the stack is [C, AbsItem]. The callback then runs
	 * for AbsItem first and C last.
	 */
	public void traverseMappers(Class<?> itemClass, MapperCallback mapperCallback) {
		List<ItemMapper> mapperStack = new ArrayList<ItemMapper>();

		ItemMapper mapper = mappersByClazz.get(itemClass);
		if (mapper == null)
			throw new IllegalArgumentException("ItemMapper is not defined for " + itemClass);
		mapperStack.add(mapper);
		
		Class<?> clazz = itemClass;
		while (clazz != AbsItem.class) {
			clazz = clazz.getSuperclass();
			mapper = mappersByClazz.get(clazz);
			if (mapper != null)
				mapperStack.add(mapper);
		}

		// Superclass mappers run first, the item's own class last.
		for (ListIterator<ItemMapper> iterator = mapperStack.listIterator(mapperStack.size()); iterator.hasPrevious();)
			mapperCallback.map(iterator.previous());
	}
	
	public void write(AbsItem item, OutputRecord recOutput, String ... properties) {
		traverseMappers(item.getClass(), mapper -> writeItem(item, recOutput, properties, mapper));
	}
	
	/**
	 * Used by read's lambda; the static form lets a caller apply a single mapper outside
	 * traverseMappers.
	 */
	public static void readItem(AbsItem item, InputRecord recInput, String[] properties, ItemMapper mapper) {
		mapper.read(item, recInput, properties);
	}
	
	public static void writeItem(AbsItem item, OutputRecord recOutput, String[] properties, ItemMapper mapper) {
		mapper.write(item, recOutput, properties);
	}

}
