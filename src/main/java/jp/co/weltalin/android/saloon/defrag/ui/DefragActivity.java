package jp.co.weltalin.android.saloon.defrag.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import jp.co.weltalin.android.saloon.defrag.MemoryDefragger;
import jp.co.weltalin.android.saloon.defrag.MemoryOperator;
import jp.co.weltalin.android.saloon.defrag.MemoryStatus;
import jp.co.weltalin.android.saloon.defrag.MemoryStatusUtil;

/**
 * The screen that the memory notification and the launcher's optimizer entry open. Behind the
 * spinner MemoryDefragger frees memory (MemoryOptimizer stops the background processes of the
 * running user apps) and measures it again; the screen shows the level and the free rate.
 */
public class DefragActivity extends Activity {

    private TextView mStatusView;
    private SpinnerDialog mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusView = new TextView(this);
        mStatusView.setGravity(Gravity.CENTER);
        setContentView(mStatusView);

        mSpinner = new SpinnerDialog(this);
        mSpinner.show();
        new MemoryDefragger(this).operate(new MemoryOperator.OperatorCallback() {
            @Override
            public void onSuccess(MemoryStatus status) {
                mStatusView.setText(getString(MemoryStatusUtil.levelToText(status.getLevel()))
                        + " " + status.getFreeRate() + "%");
            }

            @Override
            public void onFailure() {
                mStatusView.setText(MemoryStatusUtil.levelToText(MemoryStatus.LEVEL_UNKNOWN));
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mSpinner.isShowing()) {
            mSpinner.dismiss();
        }
        super.onDestroy();
    }
}
