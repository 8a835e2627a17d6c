/*
 * An AlertDialog whose content is an inflated progress layout with a spinner and a message view.
 * The message field may be set before the dialog is created; onCreate inflates the layout, keeps
 * its views and shows any waiting message.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.weltalin.android.customlog.R;

public class ProgressAlertDialog extends androidx.appcompat.app.AlertDialog
{
    public Context context;
    public CharSequence message;
    public ProgressBar progressBar;
    public TextView messageView;

    public ProgressAlertDialog(Context ctx)
    {
        super(ctx, 0);
        this.context = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.appsso_dialog_progress, null);

        {
            progressBar = layout.findViewById(
                    R.id.progress
            );

            messageView = layout.findViewById(
                    R.id.message
            );
            // The view must be set before super.onCreate, because AlertDialog installs its content
            // there.
            setView(layout);
        }

        if (message != null) {
            if (progressBar != null && messageView != null) {
                messageView.setText(message);
            } else {
                this.message = message;
            }
        }

        super.onCreate(savedInstanceState);
    }
}
