/*
 * Holds one entity class's discriminator and its property mappers in registration order, and moves
 * an item's values to or from a record in that order. When property names are given, only those
 * are transferred and every other property is passed to skip, so each mapper still takes its place
 * in the record sequence.
 */
package com.quabevik.aqua.launcher.model.dao.mapper;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemMapper {
	
	private final Class<?> itemClazz;
	private final int discriminator;
	/**
	 * The list order is the order the values appear in a record, so adding or removing a mapper
	 * changes the layout.
	 */
	private List<PropertyMapper<?>> propertyMappers = new ArrayList<PropertyMapper<?>>();
	
	public ItemMapper(Class<?> itemClazz, int discriminator) {
		this.itemClazz = itemClazz;
		this.discriminator = discriminator;
	}
	
	public ItemMapper addPropertyMapper(PropertyMapper<?> propertyMapper) {
		propertyMappers.add(propertyMapper);
		return this;
	}
	
	public int getDiscriminator() {
		return discriminator;
	}
	
	public Class<?> getItemClass() {
		return itemClazz;
	}
	
	public Iterable<PropertyMapper<?>> getProperyMappers() {
		return propertyMappers;
	}
	
	public void read(AbsItem item, InputRecord recInput, String ... properties) {
		// An empty varargs array becomes null, meaning "all". With {"title"}, only the title
		// mapper reads and every other mapper calls skip on the input.
		Set<String> propSet = properties.length == 0 ? null : new HashSet<String>(Arrays.asList(properties));
		for (PropertyMapper<?> propMapper : propertyMappers) {
			if (propSet != null && !propSet.contains(propMapper.getPropertyName()))
				propMapper.skip(recInput);
			else
				propMapper.read(item, recInput);
		}
	}
	
	public void write(AbsItem item, OutputRecord recOutput, String ... properties) {
		// Unlisted properties are passed to skip on the output record and not written; what skip
		// does there is up to each property mapper.
		Set<String> propSet = properties.length == 0 ? null : new HashSet<String>(Arrays.asList(properties));
		for (PropertyMapper<?> propMapper : propertyMappers) {
			if (propSet != null && !propSet.contains(propMapper.getPropertyName()))
				propMapper.skip(recOutput);
			else
				propMapper.write(item, recOutput);
		}
	}
	
}
