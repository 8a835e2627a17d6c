/*
 * Collects a user's problem report and hands it to an external mail app. onCreate inflates the
 * layout and wires up the category spinner, the screenshot picker, the agreement checkbox and the
 * send button. A picked image comes back through onActivityResult into handlePickResult, which
 * stores its Uri in storedReportInfo. On send, handleSendReport checks the category and the
 * checkbox and fills the same ReportInfo. buildEmailSendIntent then composes the subject, the body
 * with device details, and an optional attachment, and the activity starts that ACTION_SEND intent
 * and finishes.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.Debug;
import com.quabevik.aqua.launcher.util.LauncherUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ErrorReportActivity extends AbsSettingsActivity {

    private static final String TAG = "ErrorReportActivity";
    
    /**
     * Request code that ties the gallery result back to this picker when it returns in
     * onActivityResult.
     */
    private static final int PICK_IMAGE = 30959;
    
    /**
     * Spinner order: spinner position i maps to categoryItems[i], so index 0 is the Select
     * placeholder that handleSendReport rejects. Reordering this array changes which category each
     * position reports.
     */
    private static CategoryItem[] categoryItems = new CategoryItem[] { 
        CategoryItem.Select, CategoryItem.AppDrawer, CategoryItem.Decor,
        CategoryItem.AllScreen, CategoryItem.Content, CategoryItem.FenrevioBuzz,
        CategoryItem.BuzzSetting, CategoryItem.Etc 
    };
    
    private View attachmentScreenshotButton;
    private View reportSendButton;
    private TextView attachmentScreenshotFilename;
    private Spinner categorySpinner;
    private EditText contentEditText;
    private CheckBox policyAgreementCheckbox;
    
    /**
     * The one mutable report shared by the picker callback and the send handler; the attachment
     * Uri stays until a later pick replaces it or a failed path lookup clears it.
     */
    private ReportInfo storedReportInfo = new ReportInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.error_report_activity_main);
        
        setupToolbar();
        setupViews();
        // Starts from an empty report so no category, text or attachment is carried in.
        storedReportInfo.clear();
    }
    
    private void setupViews() {
        categorySpinner = (Spinner) findViewById(R.id.category_spinner);
        // Labels are built from categoryItems in array order so spinner positions and array
        // indices stay aligned.
        List<String> categoryList = new ArrayList<String>();
        for(CategoryItem item : categoryItems) {
            categoryList.add(getString(item.textResId));
        }
        
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categoryList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(dataAdapter);
        
        attachmentScreenshotButton = findViewById(R.id.attachment_screenshot_button);
        attachmentScreenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK with an image MIME type asks another app to choose an image; its
                // content Uri arrives in onActivityResult under PICK_IMAGE.
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, PICK_IMAGE);
            }
        });
        attachmentScreenshotFilename = (TextView) findViewById(R.id.attachment_screenshot_filename);
        
        reportSendButton = findViewById(R.id.report_send_button);
        reportSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSendReport();
            }
        });
        
        policyAgreementCheckbox = (CheckBox) findViewById(R.id.policy_agreement_checkbox);
        contentEditText = (EditText) findViewById(R.id.error_report_content_edit);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the current attachment untouched; other request codes
        // fall through to the switch, which ignores them.
        if(requestCode == PICK_IMAGE && resultCode != RESULT_OK)
            return;
        
        switch (requestCode) {
        case PICK_IMAGE: 
            handlePickResult(data);
            break;
        default: break;
        }
    }
    
    /**
     * Resolves the picked Uri to a file path through the MediaStore DATA column only to show the
     * file name; the Uri itself, not the path, is what gets attached. If the query gives no
     * cursor, no row or a null path, the attachment is cleared and the name label hidden.
     */
    private void handlePickResult(Intent data) {
        Uri uri = data.getData();
        
        String fileName = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                fileName = cursor.getString(columnIndex);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        
        if(fileName != null) {
            File file = new File(fileName);
            attachmentScreenshotFilename.setVisibility(View.VISIBLE);
            attachmentScreenshotFilename.setText(file.getName());
            // This Uri is later passed as EXTRA_STREAM by buildEmailSendIntent.
            storedReportInfo.attachmentScreenshotUri = uri;
            
        } else {
            attachmentScreenshotFilename.setVisibility(View.GONE);
            attachmentScreenshotFilename.setText("");
            storedReportInfo.attachmentScreenshotUri = null;
        }
    }
    
    private void handleSendReport() {
        int selectedItem = categorySpinner.getSelectedItemPosition();
        // Position 0 is the Select placeholder, so a report must name a real category before it is
        // sent.
        if(selectedItem == 0) {
            LauncherUtils.showToast(this, R.string.error_report_select_category);
            return;
        }
        
        if(!policyAgreementCheckbox.isChecked()) {
            LauncherUtils.showToast(this, R.string.error_report_check_policy_agreement);
            return;
        }
        
        // Same index into categoryItems as into the spinner list built in setupViews.
        storedReportInfo.categoryItem = categoryItems[selectedItem];
        storedReportInfo.content = contentEditText.getText().toString();
        // A null intent means composing failed. An exception here, such as
        // ActivityNotFoundException from startActivity when no app handles the send action, shows
        // the activity-not-found message instead.
        try {
            Intent emailIntent = buildEmailSendIntent(storedReportInfo);
            if (emailIntent == null) {
                LauncherUtils.showToast(this, R.string.error_msg_unknown);
            } else {
                startActivity(emailIntent);
                // Finishes only after the mail app is launched, so a failed send keeps the form
                // filled in.
                finish();
            }
        } catch(Exception e) {
            LauncherUtils.showToast(this, R.string.activity_not_found);
        }
    }
    
    /**
     * Any exception while building the subject or body, including a package lookup failure in
     * getSubject, is caught here and returned to the caller as null.
     */
    private Intent buildEmailSendIntent(ReportInfo infos) {
        Intent intent = null;
        try {
            String subject = getSubject(infos);
            String content = getContent(infos);
            
            intent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 steers the chooser toward mail clients rather than any app that
            // accepts plain text.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, 
                    new String[] { getString(R.string.error_report_cs_mail_address) });
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            if(infos.attachmentScreenshotUri != null)
                intent.putExtra(Intent.EXTRA_STREAM, infos.attachmentScreenshotUri); 
            
        } catch (Exception e) {
            intent = null;
        }
        
        return intent;
    }
    
    /**
     * Builds "<app label>(V<version>)/<feedback>(<report title>)/<category>" from the app's label
     * resource, the version from LauncherApplication and the localized category name. For example,
     * version 1.2 gives "<app label>(V1.2)/..." with the other labels filled in from resources.
     */
    private String getSubject(ReportInfo infos) throws PackageManager.NameNotFoundException {
        String subject = "";
        
        PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String appName = getString(pkgInfo.applicationInfo.labelRes);
        String versionName = LauncherApplication.getInstance().getVersionName(); 
        subject += (appName + "(V" + versionName + ")/");
        
        subject += (getString(R.string.about_settings_feedback) + "("
                + getString(R.string.error_report_activity_title) + ")/");
        subject += getString(infos.categoryItem.textResId);
        
        return subject;
    }
    
    private String getContent(ReportInfo infos) throws PackageManager.NameNotFoundException {
        String content = "";
        // Body is the localized intro text, the user's text, a blank line, then the device
        // information block.
        content += (getString(R.string.error_report_email_content) + infos.content + "\n\n");
        content += getDeviceInformationString();
        return content;
    }
    
    /**
     * Builds one "name : [value]" line per entry in insertion order. If any step throws, the whole
     * block becomes "N/A" rather than a partial list.
     */
    private String getDeviceInformationString() {
        String infoString = "";
        try {
            List<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
            
            // Values come straight from secure settings and Build fields and are written as they
            // are.
            infoList.add(new DeviceInfo("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            infoList.add(new DeviceInfo("build.model", Build.MODEL));
            infoList.add(new DeviceInfo("build.product", Build.PRODUCT));
            infoList.add(new DeviceInfo("build.type", Build.TYPE));
            infoList.add(new DeviceInfo("build.version.release", Build.VERSION.RELEASE));
            
            Configuration configuration = getResources().getConfiguration();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Concatenating with "" turns a null value into the text "null" instead of throwing.
            infoList.add(new DeviceInfo("locale", "" + configuration.locale));
            // Written as width,height/dpi, for example 1080,1920/480.
            infoList.add(new DeviceInfo("dispInfo", metrics.widthPixels + "," + metrics.heightPixels + "/" + metrics.densityDpi));
            
            String heapSize = Debug.getRuntimeMemoryString();
            infoList.add(new DeviceInfo("dalvik.vm.heapsize", heapSize));
            
            String extStorageState = Environment.getExternalStorageState();
            infoList.add(new DeviceInfo("external-storage-state", extStorageState));
            infoList.add(new DeviceInfo("getExternalFilesDir(null)", "" + getExternalFilesDir(null)));
            infoList.add(new DeviceInfo("app.verson", "" + LauncherApplication.getInstance().getVersionName()));
            
            // getExternalFilesDir returns null when shared storage is unavailable, so free space
            // falls back to n/a.
            File file = getExternalFilesDir(null);
            if(file != null) {
                long bytes = file.getFreeSpace();
                infoList.add(new DeviceInfo("external-storage-space", "" + Formatter.formatFileSize(this, bytes)));
            } else {
                infoList.add(new DeviceInfo("external-storage-space", "n/a"));
            }
            
            
            for(DeviceInfo info : infoList) {
                infoString += (info.name + " : [" + info.value + "]\n");
            }
            
        } catch(Exception e) {
            e.printStackTrace();
            infoString = "N/A";
        }
        return infoString;
    }
    
    /**
     * Name and value for one line of the device information block.
     */
    private class DeviceInfo {
        
        private String name;
        private String value;
        
        public DeviceInfo(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Each constant carries the string resource shown in the spinner and written into the mail
     * subject.
     */
    private enum CategoryItem {
        Select(R.string.error_report_activity_category_value_select),
        AppDrawer(R.string.error_report_activity_category_value_appdrawer),
        Decor(R.string.error_report_activity_category_value_decor),
        AllScreen(R.string.error_report_activity_category_value_allscreen),
        Content(R.string.error_report_activity_category_value_content),
        FenrevioBuzz(R.string.error_report_activity_category_value_homepackbuzz),
        BuzzSetting(R.string.error_report_activity_category_value_buzzsetting),
        Etc(R.string.error_report_activity_category_value_etc),
        ;

        final int textResId;

        private CategoryItem(int resid) {
            this.textResId = resid;
        }
    }

    /**
     * Form state: categoryItem and content are set only at send time, and attachmentScreenshotUri
     * on each pick.
     */
    class ReportInfo {
        CategoryItem categoryItem;
        String content;
        Uri attachmentScreenshotUri;
        
        void clear() {
            content = null;
            categoryItem = null;
            attachmentScreenshotUri = null;
        }
    }
}
