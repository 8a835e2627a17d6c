package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdAndLabelResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdLabelAndStatusResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyPrivateFenrevioResponse;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.ExceptionHandler;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.PanelDialog;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.art.ActivityResultCallback;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.ui.dialog.BuzzDialog;
import com.quabevik.common.ui.dialog.BuzzDialogManager;
import com.quabevik.common.ui.dialog.BuzzLoadingDrawable;
import com.quabevik.common.ui.dialog.SafeAlertDialogBuilder;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Callers must set the listener, screenshots and used URIs before the panel starts, because
 * onStart reads the screenshots and ServiceTask reads the URI sets. Each onStart begins a fresh
 * load, and each cancel or submission writes a draft.
 */
public class FenrevioUploadFormPanel extends PanelDialog implements View.OnClickListener {
	
	/**
	 * In onUploadFormResult the description is trimmed and non-empty, and categoryIds is null when
	 * the style placeholder is selected; otherwise it holds one id. boardIds is the id of the
	 * selected board, and publishStatus is one of the PULIBSH_STATUS_ID values.
	 */
	public interface OnUploadFormListener {
		void onUploadFormResult(String description, long[] categoryIds, long boardIds, long publishStatus, boolean checkAfterUploading);
		void onWebError(Throwable throwable);
	}
	
	/**
	 * Passed to getCategoriesByType in ServiceTask to fetch the style categories shown in
	 * spinnerStyleCategory.
	 */
	private static final int TYPE_CATEGORY_STYLE = 2;
	
	/**
	 * Compared with IdLabelAndStatusResponse.getStatus in CategoryAdapter; only NEW changes how a
	 * row looks, so any other status is drawn as normal.
	 */
	private static final int CATEGORY_STATUS_NORMAL = 0;
	private static final int CATEGORY_STATUS_NEW = 1;
	
	/**
	 * Steps run in ascending order because showNextInformDialogs just increments dialogStep, so
	 * these values must stay consecutive and start at the one postAsyncWorkComplete assigns.
	 */
	private static final int WARNING_STEP_PRIVACY = 0;
	private static final int WARNING_STEP_COPYRIGHT = 1;
	private static final int WARNING_STEP_DATARESTORE = 2;
	
	/**
	 * These ids are sent to the listener, written to the draft and matched by
	 * PublishStatusAdapter.getItemPositionById; isEditingForm treats 0 (public) as the untouched
	 * default.
	 */
	private static final long PULIBSH_STATUS_ID_PUBLIC = 0;
	private static final long PULIBSH_STATUS_ID_UNLISTED = 5;
	private static final long PULIBSH_STATUS_ID_PRIVACY = 6;
	
	private long prevSelectedPublishStatusId = PULIBSH_STATUS_ID_PUBLIC;
	
	/**
	 * progressbar covers the initial load in onStart, while progressbarRegExp, together with
	 * backgroundDim, covers the private count fetch started by OK.
	 */
	private ProgressBar progressbar;
	private ProgressBar progressbarRegExp;
	private ImageView backgroundDim;
	private ScrollView scrollRootView;
	
	private EditText descEditText;
	private TextView fenrevioDescriptionTitle;
	private TextView fenrevioBoardTitle;
	private TextView fenrevioPublishStatusTitle;
	private TextView publishStatusDesc;
	private TextView publishStatusLearnMoreTextView;
	
	private PopupLayerView popupLayerView;
	
	private View copyrightGroupView;
	
	/**
	 * Decoded again on every onStart, so the files must still be readable when the panel is shown.
	 */
	private List<File> screenshots;
	private ViewGroup screenshotsView;
	private Spinner spinnerStyleCategory;
	private Spinner spinnerBoard;
	private Spinner spinnerPublishStatus;
	private CheckBox checkUploadedFenrevio;
	private CategoryAdapter aaStyleCategory;
	private BoardAdapter aaBoard;
	private PublishStatusAdapter aaPublishStatus;
	/**
	 * Both tasks are cancelled in cancel() unless ignoreCancelTask is set; dataLoadTask is
	 * replaced on each onStart and after a successful login.
	 */
	private ServiceTask dataLoadTask;
	private PrivateFenrevioStatsTask privateFenrevioStatsTask;
	/**
	 * Null until the first count fetch completes; isPrivacyPublishOptionAvailable treats null as
	 * available.
	 */
	private MyPrivateFenrevioResponse myPrivateFenrevioStats;
	private OnUploadFormListener onUploadFormListener;
	private MyIconCopyrightListView.CategorizedProhibitedMyIcon categorizedProhibitedMyIcon;
	/**
	 * Set only by cancelDialogWithoutTask so that cancel() closes the panel while the network
	 * tasks keep running.
	 */
	private boolean ignoreCancelTask;
	
	/**
	 * Read in the background by ServiceTask and again by showCopyrightListView; set through
	 * setUsedMyIcons and setUsedWidgetUris.
	 */
	private Collection<Uri> usedMyIconUris;
	private Collection<Uri> usedMyIconPanelBgUris;
	private Collection<String> usedWidgetUris;
	private BuzzAlertDialog privacyWarningDialog;
	private BuzzDialogManager dialogManager;
	/**
	 * Index into the WARNING_STEP chain; values past WARNING_STEP_DATARESTORE make
	 * showInformDialogs do nothing.
	 */
	private int dialogStep;
	
	private XmlCacher xmlCacher = new XmlCacher();

	public FenrevioUploadFormPanel(Context context) {
		super(context, R.style.Theme_Dialog_FenrevioUploadForm);
	}
	
	/**
	 * Runs on the UI thread from either task's onPostExecute. A general error shows a toast and
	 * cancels the panel, which also writes a draft; a login error keeps the panel open and asks
	 * the user to log in; an upgrade error leaves everything as it is.
	 */
	private void handleNetworkError(Throwable errorCause) {
		try {
			ExceptionHandler.ErrorType errorType = ExceptionHandler.getGeneralServiceErrorType(context, errorCause);
			String errorMsg = null;
			if (errorType != null)
				errorMsg = context.getString(errorType.errorMessageResId);
			if (errorMsg == null)
				errorMsg = context.getString(R.string.error_msg_unknown);
			LauncherUtils.showToast(context, errorMsg);
			// Cancelling here runs the overridden cancel(), so the other task is stopped and the
			// open dialogs are dismissed too.
			cancel();
		} catch (ExceptionHandler.LoginRequireException e) {
			askShowUserLogin();
		} catch (ExceptionHandler.ClientUpgradeRequireException e) {
			// no operation
		}
	}
	
	public void setOnUploadFormListener(OnUploadFormListener onUploadFormListener) {
		this.onUploadFormListener = onUploadFormListener;
	}
	
	public void setScreenshots(List<File> screenshots) {
		this.screenshots = screenshots;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fenrevio_upload_form);
		
		// Only postPrivateFenrevioStatsComplete hides backgroundDim again, so any change to the
		// visibility flow must keep that hide in place.
		backgroundDim = (ImageView)findViewById(R.id.background_dim);
		// The dim view consumes every touch while it is visible, which is while the private
		// fenrevio count is being fetched, so the spinners and buttons cannot change the form
		// mid-check.
		backgroundDim.setOnTouchListener(new View.OnTouchListener() {
			// Not allow touch down frame ImageView don't manipulate way of the progressdialog and spinner object
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		progressbarRegExp = (ProgressBar)findViewById(R.id.reg_exp_progressbar);
		scrollRootView = (ScrollView)findViewById(R.id.scroll_root);

		progressbar = (ProgressBar)findViewById(R.id.upload_progressbar);
		progressbar.setIndeterminateDrawable(new BuzzLoadingDrawable(context));

		fenrevioDescriptionTitle = (TextView) findViewById(R.id.fenrevio_desc_title);
		// The asterisk marks the description, board and publish status as required; only the
		// description is actually checked before upload.
		fenrevioDescriptionTitle.setText(fenrevioDescriptionTitle.getText() + "*");
		
		fenrevioBoardTitle = (TextView) findViewById(R.id.fenrevio_board_title);
		fenrevioBoardTitle.setText(fenrevioBoardTitle.getText() + "*");
		
		fenrevioPublishStatusTitle = (TextView) findViewById(R.id.fenrevio_publish_status_title);
		fenrevioPublishStatusTitle.setText(fenrevioPublishStatusTitle.getText() + "*");
		
		screenshotsView = (ViewGroup)findViewById(R.id.screenshots_container);
		
		findViewById(R.id.ok_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		
		descEditText = (EditText)findViewById(R.id.edit_desc);
		
		// CategoryAdapter inflates its own row layout, while the board and status adapters use the
		// shared spinner item layout through ArrayAdapter's default rows.
		aaStyleCategory = new CategoryAdapter(getContext());
		aaBoard = new BoardAdapter(getContext(), R.layout.fenrevio_upload_form_spinner_item);
		aaPublishStatus = new PublishStatusAdapter(getContext(), R.layout.fenrevio_upload_form_spinner_item);
		
		aaStyleCategory.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
		aaBoard.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
		aaPublishStatus.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
		
		spinnerStyleCategory = (Spinner)findViewById(R.id.spinner_category_style);
		spinnerBoard = (Spinner)findViewById(R.id.spinner_board);
		spinnerPublishStatus = (Spinner)findViewById(R.id.spinner_publish_status);
		
		publishStatusDesc = (TextView)findViewById(R.id.text_publish_status_desc);
		
		spinnerStyleCategory.setAdapter(aaStyleCategory);
		spinnerBoard.setAdapter(aaBoard);
		spinnerPublishStatus.setAdapter(aaPublishStatus);
		
		checkUploadedFenrevio = (CheckBox)findViewById(R.id.upload_check_uploaded_fenrevio);
		publishStatusLearnMoreTextView = (TextView)findViewById(R.id.text_publish_status_learn_more);
		
		// The underline runs over the whole string so the text reads as a link; a tap opens the
		// help URL from resources.
		SpannableString learnMoreText = new SpannableString(getContext().getString(R.string.fenrevio_publish_status_help));
		learnMoreText.setSpan(new UnderlineSpan(), 0, learnMoreText.length(), 0);
		publishStatusLearnMoreTextView.setText(learnMoreText);
		publishStatusLearnMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToFenrevioPublishLearnMoreLink();
			}
		});
		
		// Must run after the status adapter is attached to spinnerPublishStatus, because it adds
		// the items and registers the selection listener on that spinner.
		setupPublishStatus();
		
		copyrightGroupView = findViewById(R.id.copyright_group);
		copyrightGroupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCopyrightListView();
			}
		});
		
		popupLayerView = new PopupLayerView(context);
		addContentView(popupLayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		dialogManager = new BuzzDialogManager();
	}
	
	/**
	 * Adds public, unlisted and private in that order, so position 0 (public) is selected by
	 * default. The listener keeps publishStatusDesc in step with the selected value, including
	 * after postAsyncWorkComplete narrows the list.
	 */
	private void setupPublishStatus() {
		Resources res = getContext().getResources();
		PublishStatusValue publicStatus = new PublishStatusValue(
				PULIBSH_STATUS_ID_PUBLIC,
				res.getString(R.string.fenrevio_publish_status_value_public),
				res.getString(R.string.fenrevio_publish_status_value_public_desc)
		);
		PublishStatusValue unlistedStatus = new PublishStatusValue(
				PULIBSH_STATUS_ID_UNLISTED,
				res.getString(R.string.fenrevio_publish_status_value_unlisted),
				res.getString(R.string.fenrevio_publish_status_value_unlisted_desc)
		);
		PublishStatusValue privacyStatus = new PublishStatusValue(
				PULIBSH_STATUS_ID_PRIVACY,
				res.getString(R.string.fenrevio_publish_status_value_privacy),
				res.getString(R.string.fenrevio_publish_status_value_privacy_desc)
		);
		aaPublishStatus.add(publicStatus);
		aaPublishStatus.add(unlistedStatus);
		aaPublishStatus.add(privacyStatus);
		aaPublishStatus.notifyDataSetChanged();
		
		spinnerPublishStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				PublishStatusValue statusValue = aaPublishStatus.getItem(position);
				publishStatusDesc.setText(statusValue.getDesc());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * Example: count 3 with max 3 gives false, and count 2 with max 3 gives true; a null stats
	 * object gives true.
	 */
	private boolean isPrivacyPublishOptionAvailable() {
		return myPrivateFenrevioStats == null || myPrivateFenrevioStats.getCount() < myPrivateFenrevioStats.getMaxCount();
	}
	
	private void showPrivacyOptionNotAvailableDialog() {
		// This dereferences myPrivateFenrevioStats. It is only reached from
		// postPrivateFenrevioStatsComplete, after that field has been set.
		String msg = getContext().getString(R.string.dialog_msg_fenrevio_publish_private_status_na, myPrivateFenrevioStats.getMaxCount());
		SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(getContext());
		builder.setTitle(R.string.dialog_title_fenrevio_publish_private_status_na);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, null);
		DialogUtils.safeShow(builder.create());
	}
	
	/**
	 * Opens the help URL from string resources through an ACTION_VIEW intent started from the
	 * panel's context.
	 */
	private void goToFenrevioPublishLearnMoreLink() {
		String link = getContext().getString(R.string.fenrevio_publish_status_help_link);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		getContext().startActivity(intent);
	}
	
	/**
	 * Rebuilds the screenshot strip and starts the data load on every show; removeAllViews keeps
	 * repeated shows from stacking duplicate images.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		screenshotsView.removeAllViews();
		if (this.screenshots != null) {
			Resources res = context.getResources();
			final int dispHeight = res.getDimensionPixelSize(R.dimen.fenrevio_upload_form_screenshot_height);
			for (File scrFile : screenshots) {
				// The view is added before decoding, so a file that fails to decode leaves an
				// empty slot in the strip rather than dropping it.
				ImageView iv = (ImageView)getLayoutInflater().inflate(R.layout.xxx_scr_iv, screenshotsView, false);
				screenshotsView.addView(iv);
				
				Bitmap screenshot = BitmapFactory.decodeFile(scrFile.getAbsolutePath());
				if (screenshot != null) {
					final int bitmapWidth = screenshot.getWidth();
					final int bitmapHeight = screenshot.getHeight();
					
					// Scales each image to the fixed strip height while keeping its aspect ratio;
					// for example, a 720 by 1200 bitmap with a 300 px height gives scale 0.25 and
					// a 180 by 300 result.
					final float scale = (float)dispHeight / bitmapHeight;
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(screenshot, (int)(bitmapWidth*scale), (int)(bitmapHeight*scale), true);
					
					iv.setImageBitmap(resizedBitmap);
				}
			}
		}
		
		// The form stays invisible until postAsyncWorkComplete swaps these two, so the spinners
		// cannot be used before they are filled.
		this.progressbar.setVisibility(View.VISIBLE);
		this.scrollRootView.setVisibility(View.INVISIBLE);
		
		dataLoadTask = new ServiceTask(getContext());
		dataLoadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
		
		// Sends an app-view event named "Fenrevio Upload Form" through the analytics helper.
		UserEventTrackingHelper.pushAppView(getContext(), "Fenrevio Upload Form");
	}
	
	/**
	 * Reached only from handleNetworkError when login is required. OK starts the login flow, while
	 * Cancel or backing out cancels the whole panel.
	 */
	private void askShowUserLogin() {
		SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(getContext());
		builder.setMessage(R.string.ask_show_userlogin_for_upload);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showUserLoginDialog();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		BuzzDialog dialog = builder.create();
		// Keeps an outside tap from cancelling this dialog, which through the cancel listener
		// would close the panel.
		dialog.setCanceledOnTouchOutside(false);
		dialogManager.showDialog(dialog);
	}
	/**
	 * Starts login with the home activity as the result host and request code 0. On success it
	 * reruns ServiceTask just as onStart does; on cancellation it reads the "reason" extra,
	 * defaulting to -1 when there is no intent or no extra.
	 */
	private void showUserLoginDialog(){
		ActivityResultTemplate art = LauncherApplication.getInstance().getHomeActivity();
		HomepackbuzzActivity.Helper.startHomepackbuzzLoginForResult(getContext(), null, art, 0, 
				new ActivityResultCallback() {
					@Override
					public void onResultOK(int requestCode, int resultCode, Intent data) {
						dataLoadTask = new ServiceTask(getContext());
						dataLoadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
					}
					@Override
					public void onResultCancelled(int requestCode, Intent data) {
						int reason = -1;
						if(data != null)
							reason = data.getIntExtra("reason", -1);
						// reason 1: the user logged out during login
						if(reason == 1){
							// Try again restarts login through this same method, so the user can
							// loop until login succeeds or they cancel.
							BuzzDialog cd = new SafeAlertDialogBuilder(context)
							.setMessage(R.string.fenrevio_upload_not_available_on_logout)
							.setPositiveButton(R.string.fenrevio_upload_try_again, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									showUserLoginDialog();
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									cancel();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								public void onCancel(DialogInterface dialog) {
									cancel();
								}
							})
							.create();
							dialogManager.showDialog(cd);
						}else
							cancel();
					}
			
		});
	}
	
	/**
	 * Runs the three service calls one after another on the network executor; the first exception
	 * stops the rest and is kept in errorCause. onPostExecute runs on the UI thread and routes
	 * either to handleNetworkError or to postAsyncWorkComplete.
	 */
	class ServiceTask extends AsyncTask<Void, Void, Void> {
		protected Context context;
		
		private Throwable errorCause;
		
		List<IdLabelAndStatusResponse> categoryStyle;
		List<IdAndLabelResponse> boards;
		MyIconCopyrightListView.CategorizedProhibitedMyIcon prohibitedMyIcon;

		public ServiceTask(Context context) {
			this.context = context;
		}
		
		protected void callService() {
			HomepackbuzzClientApi api = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
			categoryStyle = api.getCategoriesByType(TYPE_CATEGORY_STYLE);
			boards = api.getAuthenticatedUserBoards();
			// Uses the panel's used-URI sets, so these must be set before the task starts.
			prohibitedMyIcon = MyIconCopyrightListView.CategorizedProhibitedMyIcon.loadFromService(usedMyIconUris, usedMyIconPanelBgUris, usedWidgetUris);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				callService();
			} catch (Exception e) {
				errorCause = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (errorCause != null) {
				errorCause.printStackTrace();
				handleNetworkError(errorCause);
			} else {
				postAsyncWorkComplete(categoryStyle, boards, prohibitedMyIcon);
			}
		}
	}
	
	/**
	 * Fetches the user's private fenrevio count and limit after OK. A failure goes through
	 * handleNetworkError; success goes to postPrivateFenrevioStatsComplete, which hides the dim
	 * view and finishes the submission.
	 */
	class PrivateFenrevioStatsTask extends AsyncTask<Void, Void, Void> {
		protected Context context;
		
		private Throwable errorCause;

		MyPrivateFenrevioResponse privateFenrevioStats;

		public PrivateFenrevioStatsTask(Context context) {
			this.context = context;
		}
		
		protected void callService() {
			HomepackbuzzClientApi api = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
			privateFenrevioStats = api.getMyPrivateFenrevioCount();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				callService();
			} catch (Exception e) {
				errorCause = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (errorCause != null) {
				errorCause.printStackTrace();
				handleNetworkError(errorCause);
			} else {
				postPrivateFenrevioStatsComplete(privateFenrevioStats);
			}
		}
	}
	
	/**
	 * Maps an id stored in the draft back to a spinner position; each implementation returns 0
	 * when no item matches.
	 */
	private interface UploadFormItemAdapter {
		int getItemPositionById(long id);
	}

	/**
	 * Clearing first keeps a reload after login from appending a second copy of the categories.
	 */
	private void setCategoryDataToAdapter(ArrayAdapter<IdLabelAndStatusResponse> adapter, final List<IdLabelAndStatusResponse> values) {
		adapter.clear();
		adapter.addAll(values);
		adapter.notifyDataSetChanged();
	}
	
	private void setDataToAdapter(ArrayAdapter<IdAndLabelResponse> adapter, final List<IdAndLabelResponse> values) {
		adapter.clear();
		adapter.addAll(values);
		adapter.notifyDataSetChanged();
	}
	
	private void postAsyncWorkComplete(List<IdLabelAndStatusResponse> categoryStyle, List<IdAndLabelResponse> boards, MyIconCopyrightListView.CategorizedProhibitedMyIcon categorizedProhibitedMyIcon) {
		categoryStyle.add(0, new IdLabelAndStatusResponse(null, context.getString(R.string.fenrevio_upload_choose_style), 0));
		setCategoryDataToAdapter(aaStyleCategory, categoryStyle);
		setDataToAdapter(aaBoard, boards);
		
		progressbar.setVisibility(View.INVISIBLE);
		scrollRootView.setVisibility(View.VISIBLE);
		
		this.categorizedProhibitedMyIcon = categorizedProhibitedMyIcon;
		// The group is hidden when there is no data or when both the icon list and the restricted
		// widget list are empty.
		if (categorizedProhibitedMyIcon == null || (categorizedProhibitedMyIcon.allMyIcons.isEmpty() && categorizedProhibitedMyIcon.restrictedWidgetPreviewUrl.isEmpty()))
			copyrightGroupView.setVisibility(View.GONE);
		else {
			copyrightGroupView.setVisibility(View.VISIBLE);
			// Any icon or panel background owned by other users, or any restricted widget preview,
			// narrows the publish status list to the private value alone. Otherwise the group
			// stays visible with all three options.
			if (!categorizedProhibitedMyIcon.otherUserIcons.isEmpty() || !categorizedProhibitedMyIcon.otherUserPanelBgs.isEmpty() || !categorizedProhibitedMyIcon.restrictedWidgetPreviewUrl.isEmpty()) {
				PublishStatusValue privateValue = null;
				for (int i = 0 ; i < aaPublishStatus.getCount() ; i++) {
					PublishStatusValue value = aaPublishStatus.getItem(i);
					
					if (value.getId() == PULIBSH_STATUS_ID_PRIVACY) {
						privateValue = value;
						break;
					}
				}
				// After this the adapter holds one item, so a draft restore with any status id
				// selects position 0, which is the private value.
				aaPublishStatus.clear();
				aaPublishStatus.add(privateValue);
				aaPublishStatus.notifyDataSetChanged();
				
				publishStatusDesc.setText(privateValue.getDesc());
			}
		}
		
		// The chain restarts at the privacy step on each successful load, including the reload
		// after login.
		dialogStep = WARNING_STEP_PRIVACY;
		showInformDialogs();
	}
	
	/**
	 * Each step either shows a dialog whose callback later calls showNextInformDialogs, or
	 * advances at once. For example, with the privacy preference set and no other users' icons,
	 * steps 0 and 1 skip straight through and step 2 offers the draft.
	 */
	private void showInformDialogs() {
		if (dialogStep == WARNING_STEP_PRIVACY){
			if (!showPrivacyWarningMsgDialogIfNeeded()) {
				showNextInformDialogs();
			}
		} else if (dialogStep == WARNING_STEP_COPYRIGHT) {
			if (!showCopyrightProtectionDialogIfNeeds()) {
				showNextInformDialogs();
			}
		} else if(dialogStep == WARNING_STEP_DATARESTORE) {
			fillCachedDataIfNeeded();
		}
	}
	
	private void showNextInformDialogs() {
		dialogStep++;
		showInformDialogs();
	}

	/**
	 * This runs after OK once the private fenrevio count has arrived. The privacy limit is checked
	 * first. The description is checked again before the values are handed to the listener.
	 */
	private void postPrivateFenrevioStatsComplete(MyPrivateFenrevioResponse myPrivateFenrevioStats) {
		this.myPrivateFenrevioStats = myPrivateFenrevioStats;
		
		boolean isPrivacyOptionNotAvailable = false;
		// The selected item is a PublishStatusValue because the publish spinner only ever holds
		// those.
		long publishStatus = ((PublishStatusValue)spinnerPublishStatus.getSelectedItem()).getId();
		if (publishStatus == PULIBSH_STATUS_ID_PRIVACY && !isPrivacyPublishOptionAvailable()) {
				isPrivacyOptionNotAvailable = true;
		}
		
		// Hidden before either branch so the user can change the status or the description after a
		// failed check.
		backgroundDim.setVisibility(View.GONE);
		progressbarRegExp.setVisibility(View.GONE);
		
		if (isPrivacyOptionNotAvailable) { 
			showPrivacyOptionNotAvailableDialog();
			spinnerPublishStatus.requestFocus();
		} else {
			TextView descriptionView = descEditText;
			String description = descriptionView.getText().toString().trim();
			if (description.length() == 0) {
				LauncherUtils.showToastShort(context, R.string.fenrevio_upload_please_enter_description);
				descriptionView.requestFocus();
			} else {
				// The placeholder has a null id, so categoryIds stays null; choosing a style with
				// id 12 gives the array {12}.
				Long styleCategoryId = ((IdLabelAndStatusResponse)spinnerStyleCategory.getSelectedItem()).getId();
				
				List<Long> categoryIdList = new ArrayList<Long>();
				if (styleCategoryId != null && styleCategoryId != null) {
					categoryIdList.add(styleCategoryId);
				}
				long[] categoryIds = null;
				if (categoryIdList.size() > 0) {
					categoryIds = new long[categoryIdList.size()];
					for (int i = 0 ; i < categoryIds.length ; i++) {
						categoryIds[i] = categoryIdList.get(i);
					}
				}
				long boardId = ((IdAndLabelResponse)spinnerBoard.getSelectedItem()).getId();
				
				if (onUploadFormListener != null)
					onUploadFormListener.onUploadFormResult(description, categoryIds, boardId, publishStatus, checkUploadedFenrevio.isChecked());
				
				dismiss();
				
				// Runs after dismiss, so a draft of the submitted values is written whenever
				// isEditingForm finds a change from the defaults.
				xmlCacher.makeXmlCache();
			}
		}
	}

	/**
	 * Shows the warning unless the don't-show preference is set, and returns whether it did. The
	 * preference is saved only when Confirm is pressed with the option checked. Because the
	 * dismiss listener advances the chain, the chain continues however the dialog closes.
	 */
	private boolean showPrivacyWarningMsgDialogIfNeeded() {
		Context context = getContext();
		boolean isExecuted = false;
		if (!HomePrefs.NotiMsgDontShowPrefs.PRIVACY_ON_UPLOAD.getValue(context)) {
			SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(context);
			
			builder.setMessageGraivty(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			builder.setMessage(R.string.warning_msg_privacy_in_upload_process);
			builder.setCheckableOptionText(R.string.dont_ask_again);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BuzzAlertDialog buzzAlertDialog = (BuzzAlertDialog)dialog;
					if (buzzAlertDialog.isCheckableOptionChecked()) {
						HomePrefs.NotiMsgDontShowPrefs.PRIVACY_ON_UPLOAD.setValue(context, Boolean.TRUE);
					}
				}
			});
			
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showNextInformDialogs();
				}
			});
			
			// Kept in a field as well as handed to dialogManager, which dismisses it in cancel().
			privacyWarningDialog = builder.create();
			dialogManager.showDialog(privacyWarningDialog);
			isExecuted = true;
		}
		return isExecuted;
	}

	/**
	 * Warns only about other users' icons and panel backgrounds; restricted widget previews do not
	 * trigger it. OK advances the chain, and Cancel cancels the whole panel.
	 */
	private boolean showCopyrightProtectionDialogIfNeeds() {
		boolean isExecuted = false;
		if (categorizedProhibitedMyIcon != null && (!categorizedProhibitedMyIcon.otherUserIcons.isEmpty() || !categorizedProhibitedMyIcon.otherUserPanelBgs.isEmpty())) {
			SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(context);
			builder.setTitle(R.string.warning_title_copyright_protection);
			builder.setMessageGraivty(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			builder.setMessageIcon(R.drawable.ic_dialog_exclamation);
			builder.setMessage(R.string.warning_msg_copyright_protection);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showNextInformDialogs();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel();
				}
			});
			BuzzDialog dialog = builder.create();
			dialogManager.showDialog(dialog);
			isExecuted = true;
		}
		return isExecuted;
	}
	
	/**
	 * Opens a popup over the form listing the used icons, panel backgrounds and widgets. Its
	 * button asks for confirmation and then starts an ACTION_VIEW intent for an in-app URI,
	 * limited to this app's package.
	 */
	private void showCopyrightListView() {
		MyIconCopyrightListPopupView.showPopup(popupLayerView, 
				this.usedMyIconUris, 
				this.usedMyIconPanelBgUris, 
				this.usedWidgetUris,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(getContext());
						builder.setMessage(R.string.dialog_msg_ask_goto_edit_screen_with_cancel_upload);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("aqua://launcher/home/decoration"));
								intent.setPackage(getContext().getPackageName());
								getContext().startActivity(intent);
							}
						});
						builder.setNegativeButton(R.string.cancel, null);
						DialogUtils.safeShow(builder.create());
					}
				});
	}
	
	/**
	 * Final step of the dialog chain; it offers the saved draft only when the draft file exists.
	 */
	private void fillCachedDataIfNeeded() {
			xmlCacher.fillCacheDataIfNeeded();
	}
	
		
	/**
	 * getView inflates its own two-text layout and shows either the normal or the new-status text.
	 * getDropDownView uses ArrayAdapter's drop-down resource and adds a trailing marker for new
	 * categories.
	 */
	class CategoryAdapter extends ArrayAdapter<IdLabelAndStatusResponse> implements UploadFormItemAdapter {
		
		int rowResourceId;
		private LayoutInflater inflater;

		public CategoryAdapter(Context context) {
			// Resource 0 is acceptable because getView never uses ArrayAdapter's row resource; the
			// drop-down rows use the resource set in onCreate.
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.fenrevio_uploadform_category_item, parent, false);
			
			TextView categoryNormal = (TextView)convertView.findViewById(R.id.uploadform_category_normal_text);
			TextView categoryNew = (TextView)convertView.findViewById(R.id.uploadform_category_new_text);
			
			IdLabelAndStatusResponse response = getItem(position);
			if (response.getStatus()==CATEGORY_STATUS_NEW) {
				categoryNew.setText(response.getLabel());
				categoryNew.setVisibility(View.VISIBLE);
				categoryNormal.setVisibility(View.GONE);
			} else {
				categoryNormal.setText(response.getLabel());
				categoryNormal.setVisibility(View.VISIBLE);
				categoryNew.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView)super.getDropDownView(position, convertView, parent);
			
			IdLabelAndStatusResponse response = getItem(position);
			if (response.getStatus() == CATEGORY_STATUS_NEW) {
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fenrevio_upload_form_status_new, 0);
			} else {
				// Clears any marker left on a recycled drop-down row that previously showed a new
				// category.
				view.setCompoundDrawables(null, null, null, null);
			}
			
			return view;
		}

		// Starts at 1 to skip the "choose style" placeholder item
		@Override
		public int getItemPositionById(long id) {
			for (int i = 1; i < getCount(); i++) {
				IdLabelAndStatusResponse response = getItem(i);
				if (response != null) {
					// The null check must come first because comparing with the long id unboxes
					// getId(). A missing match falls through to 0, the placeholder.
					if ( response.getId() != null && id == response.getId() )
						return getPosition(response);
				}
			}
			return 0;
		}
		
	}
	
	/**
	 * Returns 0 when no id matches, which is public in the full list but the private value after
	 * postAsyncWorkComplete narrows it.
	 */
	private class PublishStatusAdapter extends ArrayAdapter<PublishStatusValue> implements UploadFormItemAdapter {
		public PublishStatusAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getItemPositionById(long id) {
			for (int i = 0; i < getCount(); i++) {
				PublishStatusValue publishStatusValue = getItem(i);
				if (publishStatusValue != null && publishStatusValue.getId() == id)
					return getPosition(publishStatusValue);
			}
			return 0;
		}
	}
	
	/**
	 * Returns 0, the first board, when the stored board id is no longer among the user's boards.
	 */
	private class BoardAdapter extends ArrayAdapter<IdAndLabelResponse> implements UploadFormItemAdapter {
		public BoardAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		@Override
		public int getItemPositionById(long boardIdPosition) {
			for (int i = 0; i < getCount(); i++) {
				IdAndLabelResponse response = getItem(i);
				if (response != null) {
					// Unboxes the Long id for the comparison, which is why null ids are skipped
					// first.
					if (response.getId() != null && response.getId() == boardIdPosition)
						return getPosition(response);
				}
			}
			return 0;
		}
	}
	
	/**
	 * Keeps one draft of the form as XML under tmp_upload/tmp_upload.xml in the external cache
	 * directory. makeXmlCache writes it, fillCacheDataIfNeeded offers it back through a dialog,
	 * and removeCachedFile deletes the whole directory.
	 */
	private class XmlCacher {
		private static final String TEMP_FILE_DIR = "tmp_upload";
		private static final String TEMP_FILE_NAME = "tmp_upload.xml";
		private static final String TAG_DESCRIPTION = "description";
		private static final String TAG_BOARD = "board";
		private static final String TAG_STYLE = "style";
		private static final String TAG_PUBLISH_STATUS = "publish_status";
		private static final String TAG_CHECK_AFTER_UPLOAD = "check_after_upload";
			
		/**
		 * Returns early while the style adapter is empty, that is before the first load has filled
		 * the spinners, since the selected items would be missing then.
		 */
		private void makeXmlCache() {
			if(aaStyleCategory.getCount()==0)
				return;
			
			TextView descriptionView = FenrevioUploadFormPanel.this.descEditText;
			String description = descriptionView.getText().toString().trim();			
			long boardIdPosition = ((IdAndLabelResponse)spinnerBoard.getSelectedItem()).getId();		
			IdLabelAndStatusResponse styleResponse = (IdLabelAndStatusResponse)spinnerStyleCategory.getSelectedItem();
			// The placeholder style has a null id, which is stored as 0 so the restore maps it
			// back to position 0.
			long stylePosition;
			if (styleResponse.getId() != null) {
				stylePosition = styleResponse.getId();
			} else {
				stylePosition = 0;
			}
			long publishStatusPosition = ((PublishStatusValue)spinnerPublishStatus.getSelectedItem()).getId();
			boolean checkAfterUpload = checkUploadedFenrevio.isChecked();
			
			boolean isCheckedSomething = isEditingForm(description, boardIdPosition, stylePosition, publishStatusPosition, checkAfterUpload);
			
			if (isCheckedSomething) {				
				// data write
				File cacheDir = new File(getContext().getExternalCacheDir(), TEMP_FILE_DIR);
				FileUtils.deleteFile(cacheDir);
				cacheDir.mkdirs();
				File tmpFile = new File(cacheDir, TEMP_FILE_NAME);
				 
				 FileOutputStream os = null;
				 try {
					 os = new FileOutputStream(tmpFile);
					 XmlSerializer xmlSerializer = Xml.newSerializer();
					 xmlSerializer.setOutput(os, "UTF-8");
					 xmlSerializer.startDocument("UTF-8", true);
					 
					 xmlSerializer.startTag("", TAG_DESCRIPTION);
					 xmlSerializer.text(description);
					 xmlSerializer.endTag("", TAG_DESCRIPTION);
					 
					 xmlSerializer.startTag("", TAG_BOARD);
					 xmlSerializer.text(String.valueOf(boardIdPosition));
					 xmlSerializer.endTag("", TAG_BOARD);
					 
					 xmlSerializer.startTag("", TAG_STYLE);
					 xmlSerializer.text(String.valueOf(stylePosition));
					 xmlSerializer.endTag("", TAG_STYLE);
					 
					 xmlSerializer.startTag("", TAG_PUBLISH_STATUS);
					 xmlSerializer.text(String.valueOf(publishStatusPosition));
					 xmlSerializer.endTag("", TAG_PUBLISH_STATUS);
					 
					 xmlSerializer.startTag("", TAG_CHECK_AFTER_UPLOAD);
					 xmlSerializer.text(String.valueOf(checkAfterUpload));
					 xmlSerializer.endTag("", TAG_CHECK_AFTER_UPLOAD);
					 
					 // Any failure while opening or writing is swallowed, leaving either no draft
					 // or a partly written one; the finally block still closes the stream.
					 xmlSerializer.endDocument();
				 } catch (FileNotFoundException e) {
				 } catch (IllegalArgumentException e) {
				 } catch (IllegalStateException e) {
				 } catch (IOException e) {
				 } finally {	
					 if (os != null) {
						 try {
							 os.close();
						 } catch (IOException e) { 
							 // no operation
						 }
					 }
				 }
			}	
		}
		
		/**
		 * Returns true when any value differs from the defaults: non-empty description, a chosen
		 * style, a non-public status, or the after-upload box unchecked. Example: empty text,
		 * placeholder style, public and checked gives false, so no draft is written. The board is
		 * not considered.
		 */
		private boolean isEditingForm(String description, long boardIdPosition, long stylePosition, long publishStatusPosition, boolean checkAfterUpload) {
			return (!description.equals("") 
					|| stylePosition != 0 
					|| publishStatusPosition != 0 
					|| checkAfterUpload != true);
		}
		
		/**
		 * The button index -1 is DialogInterface.BUTTON_POSITIVE, which restores the values into
		 * the form and leaves the file in place. Cancel or back deletes the draft instead. An
		 * empty map from a failed parse leaves the form untouched.
		 */
		private void fillCacheDataIfNeeded() {
			if(isFileExists()) {
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == -1) {
							Map<String, Object> values = getCacheDataFromXml();
							if(values.size()==0)
								return;
							
							String description = (String)values.get(TAG_DESCRIPTION);
							String style = (String)values.get(TAG_STYLE);
							String publishStatus = (String)values.get(TAG_PUBLISH_STATUS);
							String board = (String)values.get(TAG_BOARD);
							String checkAfterUpload = (String)values.get(TAG_CHECK_AFTER_UPLOAD);
							
							TextView descriptionView = FenrevioUploadFormPanel.this.descEditText;	
							descriptionView.setText(description);	
							// Stored ids are turned back into spinner positions through the
							// adapters, so an id that is no longer listed falls back to position
							// 0.
							spinnerBoard.setSelection(aaBoard.getItemPositionById(Long.valueOf(board)));
							spinnerStyleCategory.setSelection(aaStyleCategory.getItemPositionById(Long.valueOf(style)));
							spinnerPublishStatus.setSelection(aaPublishStatus.getItemPositionById(Long.valueOf(publishStatus)));
							checkUploadedFenrevio.setChecked(Boolean.valueOf(checkAfterUpload));
						} else {
							removeCachedFile();
						}
					}
				};
				
				SafeAlertDialogBuilder sb = new SafeAlertDialogBuilder(getContext());
				sb.setMessage(R.string.fenrevio_upload_ask_remain_editing);
				sb.setPositiveButton(R.string.confirm, clickListener);
				sb.setNegativeButton(R.string.cancel, clickListener);
				sb.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						removeCachedFile();
					}
				});
				BuzzDialog dialog = sb.create();
				dialogManager.showDialog(dialog);
			}
		}
		
		private boolean isFileExists() {
			// Uses the same path that makeXmlCache writes to; both depend on getExternalCacheDir
			// returning the same directory.
			File file = new File(getContext().getExternalCacheDir(), TEMP_FILE_DIR + File.separator + TEMP_FILE_NAME);
			return file.exists();
		}
		
		public void removeCachedFile() {
			File cacheDir = new File(getContext().getExternalCacheDir(), TEMP_FILE_DIR);
			FileUtils.deleteFile(cacheDir);
		}

		/**
		 * Walks the file with a pull parser. At each start tag it reads the next event, and if
		 * that event is text it stores the text under the tag name when the name is one of the
		 * five known tags. An element with no text adds no key. Parse or read errors are
		 * swallowed, and whatever was collected up to that point is returned.
		 */
		public Map<String,Object> getCacheDataFromXml() {
			
			Map<String,Object> values = new HashMap<String,Object>();
			File file = new File(getContext().getExternalCacheDir(), TEMP_FILE_DIR + File.separator + TEMP_FILE_NAME);
			FileInputStream is = null;
			
			try {
				is = new FileInputStream(file);
				Reader reader = new InputStreamReader(is, "UTF-8");
				XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();						
				XmlPullParser parser = parserFactory.newPullParser();
				parser.setInput(reader);
								
				int eventType = parser.getEventType();				
				while((eventType=parser.next()) != XmlPullParser.END_DOCUMENT ) {
					if(eventType == XmlPullParser.START_TAG) {
						String name = parser.getName();

						if(parser.next()==XmlPullParser.TEXT) {			
							if(name.equals(TAG_DESCRIPTION)) {
								values.put(TAG_DESCRIPTION, parser.getText());
							} else if(name.equals(TAG_BOARD)){
								values.put(TAG_BOARD, parser.getText());
							} else if(name.equals(TAG_STYLE)){
								values.put(TAG_STYLE, parser.getText());
							} else if(name.equals(TAG_PUBLISH_STATUS)){
								values.put(TAG_PUBLISH_STATUS, parser.getText());
							} else if(name.equals(TAG_CHECK_AFTER_UPLOAD)){
								values.put(TAG_CHECK_AFTER_UPLOAD, parser.getText());
							}
						}
					}
				}	
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {	
					}
				}
			}
			return values;
		}
	}
	
	/**
	 * Items of the publish status spinner; ArrayAdapter displays each item with toString, so the
	 * label is what the spinner shows.
	 */
	class PublishStatusValue {
		private long id;
		private String label;
		private String desc;
		
		PublishStatusValue(long id, String label, String desc) {
			this.id = id;
			this.label = label;
			this.desc = desc;
		}
		
		public long getId() {
			return id;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getDesc() {
			return desc;
		}
		
		@Override
		public String toString() {
			return getLabel();
		}
    };
	
	@Override
	public void onClick(View v) {
		// The description is required before the count is fetched. The dim view and progress bar
		// block input until postPrivateFenrevioStatsComplete hides them.
		if (v.getId() == R.id.ok_button) {
			TextView descriptionView = descEditText;
			String description = descriptionView.getText().toString().trim();
			if (description.length() == 0) {
				LauncherUtils.showToastShort(context, R.string.fenrevio_upload_please_enter_description);
				descriptionView.requestFocus();
			} else {
				backgroundDim.setVisibility(View.VISIBLE);
				progressbarRegExp.setVisibility(View.VISIBLE);
				
				// A new task is created on each OK because an AsyncTask instance can only be
				// executed once.
				privateFenrevioStatsTask = new PrivateFenrevioStatsTask(context);
				privateFenrevioStatsTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
			}
		} else if (v.getId() == R.id.cancel_button) {
			cancel();
		}
	}
	
	/**
	 * super.cancel() closes the panel first. Unless ignoreCancelTask is set, the load task is
	 * cancelled without interrupting, so its running call finishes but onPostExecute is skipped,
	 * while the stats task is interrupted. All chain dialogs are then closed and a draft is
	 * written on every cancel.
	 */
	@Override
	public void cancel() {
		super.cancel();
		if (!this.ignoreCancelTask) {
			dataLoadTask.cancel(false);
			if (privateFenrevioStatsTask != null)
				privateFenrevioStatsTask.cancel(true);
			this.ignoreCancelTask = false;
		}
		
		dialogManager.dismissAll();
		
		xmlCacher.makeXmlCache();
	}
	
	/**
	 * Lets callers drop the saved draft, for example after an upload they manage themselves.
	 */
	public void removeCacheFile() {
		xmlCacher.removeCachedFile();
	}
	
	/**
	 * Closes the panel while leaving the network tasks running; the draft is still written by
	 * cancel().
	 */
	public void cancelDialogWithoutTask() {
		this.ignoreCancelTask = true;
		cancel();
	}

	/**
	 * The sets are stored as references and read later in the background, so they must be set
	 * before onStart starts ServiceTask.
	 */
	public void setUsedMyIcons(Set<Uri> usedMyIconUris, Set<Uri> usedMyIconPanelBgUris) {
		this.usedMyIconUris = usedMyIconUris;
		this.usedMyIconPanelBgUris = usedMyIconPanelBgUris;
	}
	
	public void setUsedWidgetUris(Set<String> uris) {
		usedWidgetUris = uris;
	}
	
}
