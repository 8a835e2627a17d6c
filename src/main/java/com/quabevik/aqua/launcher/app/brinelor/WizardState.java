/*
 * Holds public, mutable wizard fields that BrineLorWizardController, InstallFenrevioAction and
 * ReferrerListener read to choose the next step and the fenrevio id to record.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherSelectView;

import java.util.List;

import jp.co.weltalin.android.kisekae.data.api.board.model.Group;
import app.referrer.Referrer;

public class WizardState {
    public String packageName;
    public String fenrevioId;
    public List<Group> categoryGroups;
    public Referrer referrer;
    public FenrevioEntry fenrevioEntry;
    public List<OtherLauncherSelectView.LauncherInfo> otherLaunchers;
}
