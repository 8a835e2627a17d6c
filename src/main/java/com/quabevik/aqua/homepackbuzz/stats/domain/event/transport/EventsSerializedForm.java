/*
 * Converts a collection of events into a compact form for JSON and back. serialize groups events
 * whose country, language, user id and device id are equal into one Item. It stores those four
 * values and a merged device-info map once in the item's CommonPart. Each event's remaining
 * non-null fields go into an IndividualPart, tagged with the index of its class. deserialize
 * rebuilds each event from its part by reflection and then copies the shared values back. Both
 * sides depend on the fixed order of the event class list and on the excluded field names matching
 * the Key and deviceInfo fields.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.transport;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.Event;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app.FenrevioApkApplyEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app.FenrevioApkInstallEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app.IconpackApkInstallEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.FenrevioDownloadEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppAlreadyInstalledEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppFakeClickEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppFakeInstalledEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppFakedEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppLaunchEvent;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.util.ReflectionUtils;
import org.springframework.util.ReflectionUtils.FieldCallback;

/**
 * Unknown JSON properties are skipped when reading, here and on the nested classes, so extra
 * fields in the input do not fail the whole batch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventsSerializedForm implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JsonProperty("items")
	@JsonDeserialize(contentAs = Item.class)
	@JsonSerialize(contentAs = Item.class)
	private List<Item> items;

	public static class Item {
		@JsonProperty("c")
		private CommonPart commonPart;
		
		@JsonProperty("i")
		@JsonDeserialize(contentAs = IndividualPart.class)
		@JsonSerialize(contentAs = IndividualPart.class)
		private List<IndividualPart> individualParts;
		
		/**
		 * Equality and hash code look only at commonPart, and through it only at the Key, so two
		 * items with the same key are equal whatever their parts hold.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			
			if (obj instanceof Item) {
				Item that = (Item) obj;
				return commonPart == null ? this.commonPart == that.commonPart : this.commonPart.equals(that.commonPart);				
			}
			
			return false;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = prime + (commonPart == null ? 0 : commonPart.hashCode());
			return result;
		}

		public CommonPart getCommonPart() {
			return commonPart;
		}

		public List<IndividualPart> getIndividualParts() {
			return individualParts;
		}

		public void setCommonPart(CommonPart commonPart) {
			this.commonPart = commonPart;
		}

		public void setIndividualParts(List<IndividualPart> individualParts) {
			this.individualParts = individualParts;
		}

		public Item() {
		}

		private Item(CommonPart commonPart, List<IndividualPart> individualParts) {
			this.commonPart = commonPart;
			this.individualParts = individualParts;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class CommonPart implements Serializable {
			private static final long serialVersionUID = 1L;
			
			@JsonProperty("k")
			private Key key;
			
			@JsonProperty("di")
			@JsonDeserialize(keyAs = String.class, contentAs = String.class)
			@JsonSerialize(keyAs = String.class, contentAs = String.class)
			private Map<String, String> deviceInfo;
			
			/**
			 * Passes this item's one deviceInfo map to every device event rebuilt from the item;
			 * events that are not DeviceEvents get only the key values.
			 */
			private void copyToEvent(Event event) {
				key.copyToEvent(event);
				if (event instanceof DeviceEvent) {
					((DeviceEvent) event).setDeviceInfo(this.deviceInfo);
				}
			}
			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				
				if (obj instanceof CommonPart) {
					CommonPart that = (CommonPart) obj;
					return key == null ? this.key == that.key : this.key.equals(that.key);				
				}
				
				return false;
			}
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = prime + (key == null ? 0 : key.hashCode());
				return result;
			}
			
			public CommonPart() {
			}

			private CommonPart(Key key, Map<String, String> deviceInfo) {
				this.key = key;
				this.deviceInfo = deviceInfo;
			}

			public Map<String, String> getDeviceInfo() {
				return deviceInfo;
			}

			public Key getKey() {
				return key;
			}

			public void setDeviceInfo(Map<String, String> deviceInfo) {
				this.deviceInfo = deviceInfo;
			}

			public void setKey(Key key) {
				this.key = key;
			}
			
			/**
			 * Grouping key: two events land in the same item only when country, language, user id
			 * and device id are all equal, with two nulls counting as equal.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Key implements Serializable {
				private static final long serialVersionUID = 1L;
				
				@JsonProperty("c")
				private String country;
				
				@JsonProperty("l")
				private Locale language;
				
				@JsonProperty("u")
				private Long userId;
				
				@JsonProperty("d")
				private String deviceId;
				
				public void copyToEvent(Event event) {
					event.setCountry(country);
					event.setLanguage(language);
					event.setUserId(userId);
					if (event instanceof DeviceEvent) {
						((DeviceEvent) event).setDeviceId(deviceId);
					}
				}

				public Key() {
				}

				/**
				 * A non-device event always gets a null device id, so it can share a key only with
				 * events whose device id is also null.
				 */
				public Key(Event event) {
					country = event.getCountry();
					language = event.getLanguage();
					userId = event.getUserId();
					if (event instanceof DeviceEvent) {
						deviceId = ((DeviceEvent) event).getDeviceId();
					} else {
						deviceId = null;
					}
				}

				public String getCountry() {
					return country;
				}

				public String getDeviceId() {
					return deviceId;
				}

				public Locale getLanguage() {
					return language;
				}

				public Long getUserId() {
					return userId;
				}
				@Override
				public boolean equals(Object obj) {
					if (this == obj)
						return true;
					
					if (obj instanceof Key) {
						Key that = (Key) obj;
						// Each clause is true when both sides are equal or both are null; a
						// non-null value never matches null, because equals is only called on the
						// non-null side.
						return ((this.country != null && this.country.equals(that.country)) || this.country == that.country)
								&& ((this.language != null && this.language.equals(that.language)) || this.language == that.language)
								&& ((this.userId != null && this.userId.equals(that.userId)) || this.userId == that.userId)
								&& ((this.deviceId != null && this.deviceId.equals(that.deviceId)) || this.deviceId == that.deviceId);
					}
					
					return false;
				}
				
				@Override
				public int hashCode() {
					// Combines the same four fields as equals, with null as 0, so equal keys
					// always hash alike, as the HashMap grouping in serialize needs.
					final int prime = 31;
					int result = prime + (country == null ? 0 : country.hashCode());
					result = prime * result + (deviceId == null ? 0 : deviceId.hashCode());
					result = prime * result + (language == null ? 0 : language.hashCode());
					result = prime * result + (userId == null ? 0 : userId.hashCode());
					return result;
				}
				public void setCountry(String country) {
					this.country = country;
				}
				public void setDeviceId(String deviceId) {
					this.deviceId = deviceId;
				}
				public void setLanguage(Locale language) {
					this.language = language;
				}
				public void setUserId(Long userId) {
					this.userId = userId;
				}
			}
		}
		
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class IndividualPart implements Serializable {
			private static final long serialVersionUID = 1L;

			/**
			 * A class's position in this list is the type number written to JSON, so reordering or
			 * inserting in the middle changes the meaning of data already written; indexOf gives
			 * -1 for a class not listed.
			 */
			private static final List<Class<?>> EVENT_TYPES = Arrays.<Class<?>>asList(
					FenrevioApkInstallEvent.class,
					FenrevioDownloadEvent.class,
					FenrevioAppAlreadyInstalledEvent.class,					
					FenrevioAppFakeClickEvent.class,
					FenrevioAppFakedEvent.class,
					FenrevioAppFakeInstalledEvent.class,
					FenrevioAppLaunchEvent.class,
					FenrevioApkApplyEvent.class,
					IconpackApkInstallEvent.class);
			/**
			 * These names are carried by the Key and CommonPart, so they are left out of each
			 * part's values instead of being stored once per event.
			 */
			private static final Collection<String> EXCLUDED_FIELD_NAMES = Arrays.asList("country", "language", "userId", "deviceId", "deviceInfo");
			
			private static final long UNKNOWN_TYPE = -1;
			
			@JsonProperty("t")
			private int type = (int) UNKNOWN_TYPE;
			
			/**
			 * Maps field name to value; when read from JSON the values are whatever Jackson
			 * produces, such as Integer, Long, Double, String, List or Map, not the field types.
			 */
			@JsonProperty("v")
			private Map<String, Object> values = new HashMap<String, Object>();
			
			/**
			 * Instantiates the class at index type through its no-argument constructor and sets
			 * every non-static, non-final field, superclass fields included, from values by name.
			 */
			private Event createEvent() throws IllegalAccessException, InstantiationException {
				Class<?> eventClass = EVENT_TYPES.get(type);
				final Event event = (Event) eventClass.newInstance();
				ReflectionUtils.doWithFields(eventClass, new FieldCallback() {
					@Override
					public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
						ReflectionUtils.makeAccessible(field);
						// A field absent from values, including the excluded ones, is set to null
						// here, replacing any initial value; deserialize restores the Key and
						// deviceInfo fields afterwards.
						Object value = values.get(field.getName());
						// numbers read back from JSON are converted to the field's own type
						if (value instanceof Number) {
							Class<?> type = field.getType();
							Number number = (Number) value;
							// Example: a Long id of 42 comes back from JSON as Integer 42 and
							// becomes 42L here. A Date written as epoch milliseconds comes back as
							// a number and is rebuilt as a Date. Numbers for other field types go
							// through unchanged.
							if (type == Date.class) {
								value = new Date(number.longValue());
							} else if (type == Long.TYPE || type == Long.class) {
								value = number.longValue();
							} else if (type == Integer.TYPE || type == Integer.class) {
								value = number.intValue();
							} else if (type == Double.TYPE || type == Double.class) {
								value = number.doubleValue();
							} else if (type == Float.TYPE || type == Float.class) {
								value = number.floatValue();
							}
						}
						
						field.set(event, value);
					}
				}, ReflectionUtils.COPYABLE_FIELDS);
				
				return event;
			}

			public int getType() {
				return type;
			}

			public Map<String, Object> getValues() {
				return values;
			}

			public void setType(int type) {
				this.type = type;
			}

			public void setValues(Map<String, Object> values) {
				this.values = values;
			}
			
			public IndividualPart() {
			}

			/**
			 * Records the class index, then stores each copyable field that is neither excluded
			 * nor null under its field name, so null fields take no space and come back as null.
			 */
			private IndividualPart(final Event event) {
				Class<?> eventClass = event.getClass();
				type = EVENT_TYPES.indexOf(eventClass);
				
				ReflectionUtils.doWithFields(eventClass, new FieldCallback() {
					@Override
					public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
						if (EXCLUDED_FIELD_NAMES.contains(field.getName())) {
							return;
						}
						
						ReflectionUtils.makeAccessible(field);
						Object value = field.get(event);
						if (value == null) {
							return;
						}
						
						values.put(field.getName(), value);
					}
				}, ReflectionUtils.COPYABLE_FIELDS);
			}
		}
	}
	
	/**
	 * Events come out item by item and, within an item, in part order. Each part is rebuilt before
	 * the common values are copied in, because createEvent nulls every field that has no stored
	 * value.
	 */
	public static Collection<Event> deserialize(EventsSerializedForm serializedForm) {
		List<Event> events = new ArrayList<Event>();
		for (Item item : serializedForm.items) {
			for (Item.IndividualPart part : item.individualParts) {
				Event event = null;
				try {
					event = part.createEvent();
				} catch (Exception e) {
					// Any reflection failure is rethrown here, including an unknown type index
					// such as -1, which fails the list lookup.
					throw new IllegalStateException(e);
				}
				
				item.commonPart.copyToEvent(event);
				events.add(event);
			}
		}
		
		return events;
	}
	
	/**
	 * Groups events by their Key in a HashMap, so item order follows hash order rather than input
	 * order, while parts inside one item keep input order.
	 */
	public static EventsSerializedForm serialize(Collection<? extends Event> events) {
		Map<Item.CommonPart.Key, Item> map = new HashMap<Item.CommonPart.Key, EventsSerializedForm.Item>();
		
		for (Event event : events) {
			Item.CommonPart.Key commonKey = new Item.CommonPart.Key(event);
			Item item = map.get(commonKey);
			if (item == null) {
				item = new Item(new Item.CommonPart(commonKey, new LinkedHashMap<String, String>()), new ArrayList<Item.IndividualPart>());
				map.put(commonKey, item);
			}
			
			item.individualParts.add(new Item.IndividualPart(event));
			if (event instanceof DeviceEvent) {
				// The device info of all events in a group is merged into one map, and a later
				// event's value wins on a shared entry name. After deserialize, each event of the
				// group sees the merged entries.
				item.commonPart.deviceInfo.putAll(((DeviceEvent) event).getDeviceInfo());
			}
		}
		
		return new EventsSerializedForm(map.values());
	}
	
	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public EventsSerializedForm() {
	}
	
	private EventsSerializedForm(Collection<Item> items) {
		this.items = new ArrayList<EventsSerializedForm.Item>(items);
	}
}
