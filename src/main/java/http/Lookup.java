/*
 * Resolves an item by name; implementations decide how null and letter case are handled.
 */
package http;

public interface Lookup<I> {
    I get(String name);
}
