/*
 * Base for moving one named property between an item and a record. Subclasses encode and decode
 * the value; this class gets and sets it through public getX and setX methods found by reflection.
 * read decodes from the record and then calls the setter, while write calls the getter and then
 * encodes.
 */
package com.quabevik.aqua.launcher.model.dao.mapper;

import ads.banner.MiscUtils;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;

import java.util.Locale;

public abstract class PropertyMapper<V> {
	
	private final Class<?> valueType;
	private final String propertyName;
	private final String getterMethodName;
	private final String setterMethodName;
	
	public PropertyMapper(Class<?> valueType, String propertyName) {
		this.valueType = valueType;
		this.propertyName = propertyName;
		// "title" gives getTitle and setTitle. Locale.ENGLISH keeps the capitalization the same in
		// every device locale. An empty name makes substring throw.
		String capitalizedPropName = propertyName.substring(0, 1).toUpperCase(Locale.ENGLISH) + propertyName.substring(1);
		this.getterMethodName = MiscUtils.concat("get", capitalizedPropName);
		this.setterMethodName = MiscUtils.concat("set", capitalizedPropName);
	}

	public V getItemProperty(AbsItem item) {
		try {
			// getMethod finds only public methods, inherited ones included. The cast to V is
			// unchecked, and any reflection failure is wrapped in a RuntimeException.
			return (V)item.getClass().getMethod(getterMethodName).invoke(item);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getPropertyName() {
		return propertyName;
	}
	
	public final void read(AbsItem item, InputRecord recInput) {
		V v = read(recInput);
		setItemProperty(item, v);		
	}
	
	public abstract V read(InputRecord recInput);
	
	/**
	 * ItemMapper calls this with both input and output records when a property is left out.
	 */
	public abstract void skip(SkippableRecord recInput);
	
	public void setItemProperty(AbsItem item, V v) {
		try {
			// The setter is matched on the exact valueType, so a setter taking a boxed or wider
			// type is not found and the call fails.
			item.getClass().getMethod(setterMethodName, valueType).invoke(item, v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public final void write(AbsItem item, OutputRecord recOutput) {
		V v = getItemProperty(item);
		write(recOutput, v);
	}
	
	public abstract void write(OutputRecord recOutput, V value);

}
