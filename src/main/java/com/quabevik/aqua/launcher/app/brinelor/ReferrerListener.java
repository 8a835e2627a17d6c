/*
 * Finishes the install flow after app matching. Both outcomes dismiss progress and then call
 * sendReferrerAndSave, and onError also reports a non-null throwable. On success it reads the
 * ComponentEntryList stored under "key_obvator_result" and replaces the ObvaTorResultDao contents
 * with each entry's package, class and title. It also sets that title as the app kind on the
 * cached ApplicationData for the package. sendReferrerAndSave then works out which fenrevio id and
 * package to record from WizardState, the referrer and the FenrevioSource, logs them and sends a
 * broadcast.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioSource;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.dao.ObvaTorResultDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.TimberLog;

import java.util.Iterator;
import java.util.Map;

import jp.co.weltalin.android.saloon.util.LatestFenrevioIdBroadcastIntentCreator;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import logging.ErrorLogger;
import app.matching.ComponentEntry;
import app.matching.ComponentEntryList;
import app.referrer.Referrer;
import app.referrer.ReferrerFetcher;
import app.quasalio.UltTracker;
import app.cache.SequentialWorkExecuter;

public class ReferrerListener implements SequentialWorkExecuter.WorkListener {
    public final BrineLorActivity activity;
    public final FenrevioSource fenrevio;
    public final Context context;

    public ReferrerListener(BrineLorActivity brineLorActivity, FenrevioSource fenrevioSource, Context context) {
        this.activity = brineLorActivity;
        this.fenrevio = fenrevioSource;
        this.context = context;
    }

    @Override
    public void onError(Throwable throwable) {
        BrineLorActivity brineLorActivity = this.activity;
        PrefsHelper.BoolKey boolKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
        brineLorActivity.dismissProgress();
        if (throwable != null) {
            ErrorLogger.report(throwable);
        }
        // A matching error still records the apply, so stats and the broadcast happen whether
        // matching succeeded or not.
        sendReferrerAndSave();
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState workState) {
        BrineLorActivity brineLorActivity = this.activity;
        PrefsHelper.BoolKey boolKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
        brineLorActivity.dismissProgress();
        Map results = workState.results;
        // A missing results map or key leaves the saved matching results as they were.
        ComponentEntryList componentEntryList = (ComponentEntryList) (results == null ? null : results.get("key_obvator_result"));
        if (componentEntryList != null) {
            ObvaTorResultDao obvaTorResultDao = LauncherApplication.getInstance2().getObvaTorResultDao();
            // Old results are cleared only when a new list exists, so an empty list leaves the DAO
            // empty.
            obvaTorResultDao.clear();
            ApplicationDataCache applicationDataCache = LauncherApplication.getInstance2().getApplicationDataCache();
            Iterator it = componentEntryList.entries.iterator();
            while (it.hasNext()) {
                ComponentEntry componentEntry = (ComponentEntry) it.next();
                String packageName = componentEntry.packageName;
                String className = componentEntry.className;
                String title = componentEntry.title;
                obvaTorResultDao.addObvaTorData(ComponentNameMapper.unmarshall(packageName), ComponentNameMapper.unmarshall(className), componentEntry.title);
                // The cache is looked up by package only, with the argument 1; entries missing
                // from the cache are skipped.
                ApplicationData applicationData = applicationDataCache.get(ComponentNameMapper.unmarshall(packageName), 1);
                if (applicationData != null) {
                    applicationData.setAppKind(title);
                }
            }
        }
        sendReferrerAndSave();
    }

    /**
     * Picks the fenrevio id to save. The wizard state's id comes first, then the referrer's id
     * when the referrer matched, then the fenrevio source's id. It then logs download events and
     * always sends the latest-id broadcast.
     */
    public final void sendReferrerAndSave() {
        BrineLorActivity brineLorActivity = this.activity;
        FenrevioSource fenrevioSource = this.fenrevio;
        WizardState wizardState = brineLorActivity.wizardState;
        String fenrevioId = wizardState.fenrevioId;
        String packageName = wizardState.packageName;
        boolean referrerMatched = false;
        // Fixed from the wizard state before fenrevioId may be replaced, so later branches still
        // know whether the state had its own id.
        boolean hasFenrevioId = fenrevioId != null;
        Referrer referrer = wizardState.referrer;
        FenrevioEntry fenrevioEntry = wizardState.fenrevioEntry;
        // The referrer fenrevio only counts when it is the default fenrevio that was selected
        if (referrer != null && fenrevioEntry != null) {
            FenrevioEntry selectedFenrevio = brineLorActivity.selectedDefaultFenrevio;
            // The referrer counts only if the selected default fenrevio has the same id as the
            // state's entry, and the referrer has a nonzero fenrevio id and a package name.
            if (selectedFenrevio != null && selectedFenrevio.id == fenrevioEntry.id && referrer.fenrevioId != 0 && referrer.packageName != null) {
                referrerMatched = true;
            }
        }
        // A referrer without a referrer string skips both the fetch and the matched-referrer
        // takeover.
        String referrerValue = referrer != null ? referrer.referrer : null;
        if (referrerValue != null) {
            // The fetch runs for any referrer string, whether or not the referrer matched.
            new ReferrerFetcher(brineLorActivity, referrerValue, null).fetchReferrer();
            // The referrer's id and package are used only when the state had no id; for example, a
            // state with package "a" and no id, plus a matched referrer with id 7 and package "b",
            // records "7" and "b".
            if (!hasFenrevioId && referrerMatched) {
                TimberLog.i("BrineLor", "mark referrer fenrevio applied");
                LauncherPrefsKeys.ReferrerPrefs.isAppliedReferrer.setValue(brineLorActivity, true);
                fenrevioId = String.valueOf(referrer.fenrevioId);
                packageName = referrer.packageName;
            }
        }
        // When the state had an id, a non-empty referrer string still marks the referrer as
        // applied, although its id is not used.
        if (hasFenrevioId) {
            if (!TextUtils.isEmpty(referrerValue)) {
                TimberLog.i("BrineLor", "mark referrer fenrevio applied, because external download detected.");
                LauncherPrefsKeys.ReferrerPrefs.isAppliedReferrer.setValue(brineLorActivity, true);
            }
        } else if (fenrevioId == null) {
            fenrevioId = fenrevioSource.getFenrevioId();
        }
        // fenrevioId can still be null here if the source has none.
        LauncherApplication.getInstance2().getHomepackbuzzStatsDelegator().newFenrevioApply(fenrevioId, packageName);
        TimberLog.d("BrineLor", "sendReferrerAndSaveDownloadFenrevioId { id=" + fenrevioId + ", packageName=" + packageName + ", dontShareFenrevio: " + this.activity.loadFailed);
        // Download events use the state's own id rather than the one chosen above, so an apply
        // that comes only from a referrer logs no download events.
        String downloadedFenrevioId = this.activity.wizardState.fenrevioId;
        if (downloadedFenrevioId != null) {
            PrefsHelper.BoolKey boolKey = LauncherPrefsKeys.isDownloadedTheme;
            // isDownloadedTheme makes the first-download event fire once, while both total events
            // fire on every call that has an id.
            if (!boolKey.getValue(this.context).booleanValue()) {
                UltTracker.logEventKey(this.context, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_DOWNLOAD_FIRST, UltConst.Key.HPK_ID, downloadedFenrevioId);
                boolKey.setValue(this.context, true);
            }
            UltTracker.logEventKey(this.context, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_DOWNLOAD_TOTAL, UltConst.Key.HPK_ID, downloadedFenrevioId);
            UltTracker.logClickTyped(this.context, UltConst.PageType.INSTALL_WIZARD, UltConst.Sec.FENREVIO_DOWNLOAD_TOTAL, UltConst.Slk.FENREVIO_ID, downloadedFenrevioId);
        }
        // The broadcast is sent whichever id was chosen, including none.
        Intent intent = LatestFenrevioIdBroadcastIntentCreator.INSTANCE.createIntent();
        this.activity.sendBroadcast(intent);
    }
}
