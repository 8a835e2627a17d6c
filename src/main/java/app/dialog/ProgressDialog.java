/*
 * Shows progress inside an AlertController2, either as a spinner or as a horizontal bar with a
 * percent label and an optional bottom message. The ProgressBar only exists after onCreate calls
 * initViews, so until then each setter stores its value in a field. initViews inflates the layout
 * for the chosen style, sets it as the custom view and applies the stored values. For the
 * horizontal style, a handler recomputes the percent text whenever updateProgressPercent posts to
 * it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.text.NumberFormat;

public class ProgressDialog extends AlertController2{
    /**
     * The style is read in initViews, so it has to be set before the dialog is first shown;
     * setting it later does not change the inflated layout.
     */
    public int style = STYLE_SPINNER;
    public ProgressBar progressBar;
    public TextView messageView2;
    public TextView percentView;
    public TextView bottomMessageView;

    public int maxValue;
    public int progressValue;
    public int secondaryProgress;
    public int progressIncrement;
    public int secondaryIncrement;
    public Drawable progressDrawable;
    public Drawable indeterminateDrawable;
    public CharSequence message2;
    public CharSequence bottomMessage;
    public boolean indeterminate = false;
    /**
     * This is true between onStart and onStop; setProgressValue uses it, not the bar's existence,
     * to decide whether to update the bar directly.
     */
    public boolean started;
    public Handler percentHandler;
    public NumberFormat percentFormat;


    public static final int STYLE_SPINNER = 0; //Dialog style spinner
    public static final int STYLE_HORIZONTAL = 1; //Dialog style horizontal

    public ProgressDialog(Context context) {
        super(context, R.style.Theme_BuzzProgressDialog);
        // With zero fraction digits, a ratio of 0.456 formats as 46% under the default locale's
        // percent style.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * The ProgressBar is still null here because onCreate has not run, so the message and
     * indeterminate mode go into fields and are applied when show triggers initViews. The null
     * title makes onCreate use the no-title padding. The dialog cannot be canceled with the back
     * button.
     */
    public static ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate){
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle((CharSequence) null);
        if(dialog.progressBar != null){
            dialog.messageView2.setText(message);
        } else {
            dialog.message2 = message;
        }

        if(dialog.progressBar != null){
            dialog.progressBar.setIndeterminate(indeterminate);
        } else {
            dialog.indeterminate = indeterminate;
        }

        dialog.setCancelable(false);

        dialog.setOnCancelListener(null);

        dialog.show();
        return dialog;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void initViews() {
        Context c = getContext();
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = null;
        TypedArray a = c.obtainStyledAttributes(
                null, R.styleable.ProgressDialog, R.attr.buzzDialogStyle, 0);


        if(style == STYLE_HORIZONTAL){
            /*horizontal style */
            this.percentHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if(ProgressDialog.this.percentFormat != null){
                        double percent = (double)progress / (double)max;
                        ProgressDialog.this.percentView.setText(ProgressDialog.this.percentFormat.format(percent));
                    } else {
                        ProgressDialog.this.percentView.setText("");
                    }
                }
            };

            int resId = a.getResourceId(R.styleable.ProgressDialog_progressDialogHorizontalLayout,
                    R.layout.alert_dialog_progress_horizontal);

            view = layoutInflater.inflate(resId, null);
            progressBar = (ProgressBar)view.findViewById(jp.co.weltalin.android.customlog.R.id.progress);
            messageView2 = (TextView) view.findViewById(jp.co.weltalin.android.customlog.R.id.message);
            percentView = (TextView) view.findViewById(R.id.progress_percent);
            bottomMessageView = (TextView) view.findViewById(R.id.bottom_message);
            // A bottom message set before the views existed is applied now that bottomMessageView
            // is found.
            if(this.bottomMessage != null){
                setBottomMessage(this.bottomMessage);
            }

            this.customView = view;

        } else {
            /*Spinner style*/
            int resId = a.getResourceId(R.styleable.ProgressDialog_progressDialogSpinnerLayout,
                    R.layout.alert_dialog_progress);

            view = layoutInflater.inflate(resId, null);
            progressBar = (ProgressBar)view.findViewById(jp.co.weltalin.android.customlog.R.id.progress);
            messageView2 = (TextView) view.findViewById(jp.co.weltalin.android.customlog.R.id.message);

            this.customView = view;
        }

        a.recycle();
        // Only positive stored values are applied, and setMax runs before setProgress so the new
        // maximum is in place before the progress is set.
        if(maxValue > 0 ){
            setMax(maxValue);
        }

        if(progressValue > 0 ){
            progressBar.setProgress(progressValue);
        }

        if(secondaryProgress > 0){
            if(progressBar != null){
                progressBar.setSecondaryProgress(secondaryProgress);
                this.updateProgressPercent();
            } else {
                secondaryProgress = this.secondaryProgress;
            }
        }

        if(progressIncrement > 0){
            if(progressBar != null){
                progressBar.incrementProgressBy(progressIncrement);
                updateProgressPercent();
            } else {
                progressIncrement += progressIncrement;
            }
        }

        if(secondaryIncrement > 0){
            if(progressBar != null){
                progressBar.incrementSecondaryProgressBy(secondaryIncrement);
                updateProgressPercent();
            } else {
                secondaryIncrement += secondaryIncrement;
            }
        }

        if(progressDrawable != null){
            if(progressBar != null){
                progressBar.setProgressDrawable(progressDrawable);
            } else {
                this.progressDrawable = progressDrawable;
            }
        }

        if(indeterminateDrawable != null){
            if(progressBar != null){
                progressBar.setIndeterminateDrawable(indeterminateDrawable);
            }else {
                this.indeterminateDrawable = indeterminateDrawable;
            }
        } else if(style == STYLE_HORIZONTAL){
            // With the horizontal style and no indeterminate drawable supplied, a
            // SmoothProgressDrawable built with default settings is used.
            SmoothProgressDrawable drawable = new SmoothProgressDrawable.Builder(getContext()).build();
            if(progressBar != null){
                progressBar.setIndeterminateDrawable(drawable);
            }else {
                indeterminateDrawable = drawable;
            }
        }

        if(message2 != null){
            if(this.progressBar != null){
                this.messageView2.setText(this.message2);
            } else {
                this.message2 = message2;
            }
        }

        setIndeterminateMode(indeterminate);

        // This posts one update so the percent label is correct from the first layout.
        this.updateProgressPercent();
    }

    @Override
    public void setMessage(CharSequence message) {
        if(this.progressBar != null){
            this.messageView2.setText(message);
        } else {
            this.message2 = message;
        }
    }

    public final void updateProgressPercent(){
        if(style == STYLE_HORIZONTAL){
            // The hasMessages check merges a burst of progress changes into one pending update,
            // since the handler reads the latest bar values anyway.
            if(this.percentHandler != null && !this.percentHandler.hasMessages(0)){
                this.percentHandler.sendEmptyMessage(0);
            }
        }
    }

    public void setBottomMessage(CharSequence bottomMessage){
        // Once the views exist, only the horizontal style accepts a bottom message, and the
        // spinner style throws. Before that, any style simply stores the value.
        if(this.progressBar != null){
            if(this.style == STYLE_HORIZONTAL){
                this.bottomMessageView.setVisibility(View.VISIBLE);
                this.bottomMessageView.setText(bottomMessage);
            } else {
                throw new RuntimeException("Horizontal style progress only has to set the bottom message.");
            }
        } else {
            this.bottomMessage = bottomMessage;
        }
    }

    public void setIndeterminateMode(boolean indeterminate){
        if(progressBar != null){
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setMax(int max){
        if(progressBar != null){
            progressBar.setMax(max);
            this.updateProgressPercent();
        } else {
            maxValue = max;
        }
    }

    /**
     * Shows progress out of max on the horizontal bar and percent.
     */
    public void updateProgress(long progress, long max){
        setMax((int) max);
        setProgressValue((int) progress);
    }

    public void setProgressValue(int progressValue){
        if(this.started){
            this.progressBar.setProgress(progressValue);
            this.updateProgressPercent();
        } else {
            this.progressValue = progressValue;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        this.started = true;
    }

    @Override
    public void onStop(){
        super.onStop();
        this.started = false;
    }
}
