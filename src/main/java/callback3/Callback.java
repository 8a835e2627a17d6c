package callback3;

public interface Callback<T> {

    interface Listener<T> {

        /**
         * Receives the result wrapped in a Provider, not as a bare value.
         */
        void onResult(Provider<T> provider);

    }

}
