/*
 * Carries show and hide requests for one progress dialog fragment through the handler's looper.
 * what 1 adds a ProgressDialogFragment tagged "progress" unless one is already showing, and what 2
 * dismisses it. While paused, messages are copied into a queue and replayed in order by
 * flushPendingMessages; when there is no live activity they are dropped.
 */
package jp.co.weltalin.cybevio.sso;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Vector;

public class ProgressDialogHandler extends Handler
{
    public FragmentActivity activity = null;
    public ProgressDialogFragment progressDialog = null;
    public Vector<Message> pendingMessages = new Vector<>();
    public boolean paused = false;

    public final void processMessage(Message msg)
    {
        // A missing or destroyed activity has no usable fragment manager, so the message is
        // dropped, not requeued.
        if (this.activity == null || this.activity.isDestroyed()) {
            return;
        }

        switch (msg.what) {
            case 1: // プログレス表示
                if (this.progressDialog != null) {
                    return;
                }

                FragmentManager fm = this.activity.getSupportFragmentManager();
                Bundle po = new Bundle();
                // obj must be a String or null, since the cast throws otherwise; null falls back
                // to the default text.
                po.putString("Message", msg.obj != null ? (String) msg.obj : "読み込み中...");
                this.progressDialog = new ProgressDialogFragment();
                this.progressDialog.setArguments(po);

                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this.progressDialog, "progress");
                ft.commit();

                break;

            case 2: // プログレス非表示
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }

                break;
        }
    }

    public void flushPendingMessages()
    {
        this.paused = false;
        // The queue is drained from the front, so messages replay in the order they arrived.
        while (this.pendingMessages.size() > 0) {
            Message msg = this.pendingMessages.elementAt(0);
            this.pendingMessages.removeElementAt(0);
            processMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // 一時停止中は再開時まで溜めておく
        if (this.paused) {
            Message msg_copy = new Message();
            // The Looper recycles the original Message after handleMessage returns, so a copy is
            // queued instead.
            msg_copy.copyFrom(msg);
            this.pendingMessages.add(msg_copy);
            return;
        }

        processMessage(msg);
    }
}
