/*
 * Two callbacks taking a Jackson BeanProperty, named for before and after.
 */
package app.jsonschema;

import com.fasterxml.jackson.databind.BeanProperty;

public interface PropertyHook {
    void afterProperty(BeanProperty beanProperty);
    void beforeProperty(BeanProperty beanProperty);
}
