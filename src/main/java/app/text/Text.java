package app.text;

/**
 * The value type Wrappable.Wrapper holds; nothing calls a member of it.
 */
public interface Text {
}
