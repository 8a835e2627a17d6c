package clicklistener;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.ItemEditView;
import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * The item editor's confirm and cancel buttons (kind 6). Confirm saves the edited item; cancel
 * goes back the way the back key does (zoom out first, ask before dropping changes).
 */
public final class ConfirmCancelListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ConfirmCancelListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 6: {
                ItemEditView view = (ItemEditView) target;
                boolean confirm = v.getId() == R.id.confirm;
                view.dismiss(confirm, confirm);
                return;
            }
        }
    }
}
