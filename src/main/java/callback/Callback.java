/*
 * Declares three notifications: a start, a success that carries typed data, and an error.
 */
package callback;

public interface Callback<T> {

    void onStart();

    void onSuccess(T data);

    void onError(Exception ex);
}
