// Stand-in for Google Tag Manager's ContainerHolder (play-services-tagmanager is not served). It has
// only the members the app calls; it always holds the one empty container it was made with.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    /** Nothing is fetched, so the held container stays as it is. */
    public void refresh() {
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
    }
}
