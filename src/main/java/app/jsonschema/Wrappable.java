/*
 * Interface whose nested Wrapper class holds a single mutable Text value.
 */
package app.jsonschema;

import app.text.Text;

public interface Wrappable {
    class Wrapper implements Wrappable {
        public Text value;

        public Wrapper(Text value) {
            this.value = value;
        }
    }
}
