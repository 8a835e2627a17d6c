/*
 * Declares a generic listener whose onResult receives its result through a Firebase Provider.
 */
package callback3;

import com.google.firebase.inject.Provider;

public interface Callback<T> {

    interface Listener<T> {

        void onResult(Provider<T> provider);

    }

}
