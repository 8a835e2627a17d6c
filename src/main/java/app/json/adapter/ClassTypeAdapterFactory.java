/*
 * Factory that serves requests for baseClass or any of its subtypes with one shared
 * delegateAdapter and returns null for every other type. In the returned adapter, method b passes
 * values straight to the delegate. Method a checks that any non-null result from the delegate is
 * an instance of the requested raw type.
 */
package app.json.adapter;

import com.google.gson.JsonSyntaxException;

import app.animation.AnimIconUtils;
import app.text.TextBuilders;
import jsonio.JsonInput;
import jsonio.JsonOutput;
import typeinfo.TypeReference;

public class ClassTypeAdapterFactory implements com.google.gson.u_2 {
	public final Class baseClass;
	public final com.google.gson.t_2 delegateAdapter;

	public ClassTypeAdapterFactory(Class baseClass, com.google.gson.t_2 delegateAdapter) {
		this.baseClass = baseClass;
		this.delegateAdapter = delegateAdapter;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T2> com.google.gson.t_2<T2> a(com.google.gson.g gson, TypeReference<T2> type) {
		Class<? super T2> rawType = type.rawType;
		if (!baseClass.isAssignableFrom(rawType)) { // must be a sub type
			return null;
		}
		return (com.google.gson.t_2<T2>) new com.google.gson.t_2<Object>() {
			@Override
			public Object a(JsonInput in) {
				Object value = delegateAdapter.a(in);
				// Example: with baseClass Number and a request for Integer, a Double from the
				// delegate throws JsonSyntaxException naming both classes, while a null result
				// passes through.
				if (value != null && !rawType.isInstance(value)) {
					throw new JsonSyntaxException(
						TextBuilders.startBuilder("Expected a ").append(rawType.getName()).append(" but was ")
							.append(value.getClass().getName()).toString());
				}
				return value;
			}

			@Override
			public void b(JsonOutput out, Object value) {
				delegateAdapter.b(out, value);
			}
		};
	}

	@Override
	public String toString() {
		StringBuilder result = TextBuilders.startBuilder("Factory[typeHierarchy=");
		AnimIconUtils.appendClassName(baseClass, result, ",adapter=");
		result.append(delegateAdapter);
		result.append("]");
		return result.toString();
	}
}
