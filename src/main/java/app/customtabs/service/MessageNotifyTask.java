/*
 * Runnable that forwards a named message and its data bundle to the owner's CallbackAdapter
 * through extraCallback, on whichever thread runs it.
 */
package app.customtabs.service;

import android.os.Bundle;

public class MessageNotifyTask implements Runnable {

    public final ServiceCallback owner;
    public final String messageName;
    public final Bundle messageData;

    public MessageNotifyTask(ServiceCallback owner, String messageName, Bundle messageData) {
        this.owner = owner;
        this.messageName = messageName;
        this.messageData = messageData;
    }

    public void run() {
        this.owner.callback.extraCallback(this.messageName, this.messageData);
    }

}
