/*
 * Holds the flags and selections that the wizard steps share. Config starts with every flag false
 * and takes its real values only from load(Context), which reads four boolean resources. The two
 * lists and the fenrevio package name and id are stored exactly as given, and are null until
 * something sets them. The referrer is either parsed from a string or set directly.
 * referrerIdValidated is tracked separately, and IntroController reads both to decide whether a
 * validated referrer exists.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.content.res.Resources;

import com.quabevik.aqua.homepackbuzz.client.api.response.CountryDefaultFenrevioResponse;
import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherSelectView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.referrer.Referrer;

import java.util.List;

/**
 * Shared state of the install wizard: resource flags, loaded lists, the chosen fenrevio and the
 * install referrer. Fields are plain, with no synchronization.
 */
public class BrineLorModel {

	/**
	 * Created eagerly, but all four flags read false until getConfig().load(context) runs, so any
	 * check made before loading treats every optional step as off.
	 */
	private Config config = new Config();
	private List<OtherLauncherSelectView.LauncherInfo> launcherInfoList;
	private List<CountryDefaultFenrevioResponse> countryDefaultFenrevioResponse;
	private String fenrevioPackageName;
	private String downloadFenrevioId;
	private Referrer referrer;
	
	private boolean referrerIdValidated;
	
	/**
	 * Non-static with a private constructor, so each model owns exactly one Config and no other
	 * class can create one.
	 */
	public class Config {

		boolean willLoadCountryDefaultFenrevio;
		boolean willImportOtherLauncher;
		boolean willShowSelectFenrevio;
		boolean willShowAddUserAppWizard;
		
		private Config() {}
		
		/**
		 * The values come through Resources, so the resource qualifiers in effect for the given
		 * context decide them; each call overwrites all four flags.
		 */
		public void load(Context context) {
			Resources res = context.getResources();
			willLoadCountryDefaultFenrevio = res.getBoolean(R.bool.will_load_country_default_fenrevio);
			willImportOtherLauncher = res.getBoolean(R.bool.will_import_other_launcher);
			willShowSelectFenrevio = res.getBoolean(R.bool.will_show_select_fenrevio);
			willShowAddUserAppWizard = res.getBoolean(R.bool.will_show_add_user_app_wizard);
		}
		
		public boolean isWillLoadCountryDefaultFenrevio() {
			return willLoadCountryDefaultFenrevio;
		}
		
		public boolean isWillImportOtherLauncher() {
			return willImportOtherLauncher;
		}
		
		public boolean isWillShowSelectFenrevio() {
			return willShowSelectFenrevio;
		}
		
		public boolean isWillShowAddUserAppWizard() {
			return willShowAddUserAppWizard;
		}
		
	}
	
	public BrineLorModel() {
		// Starts unvalidated, so a referrer set later counts as validated only after
		// setReferrerIdValidated(true).
		setReferrerIdValidated(false);
	}
	
	public List<OtherLauncherSelectView.LauncherInfo> getLauncherInfoList() {
		return launcherInfoList;
	}

	public List<CountryDefaultFenrevioResponse> getCountryDefaultFenrevioList() {
		return countryDefaultFenrevioResponse;
	}
	
	public void setLauncherInfoList(List<OtherLauncherSelectView.LauncherInfo> launcherInfoList) {
		this.launcherInfoList = launcherInfoList;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show
	 * through getCountryDefaultFenrevioList().
	 */
	public void setCountryFenrevioList(List<CountryDefaultFenrevioResponse> countryDefaultFenrevioResponse) {
		this.countryDefaultFenrevioResponse = countryDefaultFenrevioResponse;
	}

	public void setFenrevioPackageName(String fenrevioPackageName) {
		this.fenrevioPackageName = fenrevioPackageName;
	}
	
	public void setDownloadFenrevioId(String downloadFenrevioId) {
		this.downloadFenrevioId = downloadFenrevioId;
	}
	
	public String getFenrevioPackageName() {
		return fenrevioPackageName;
	}

	public String getDownloadFenrevioId() {
		return downloadFenrevioId;
	}
	
	/**
	 * Replaces any current referrer but leaves referrerIdValidated unchanged, so a flag set for an
	 * earlier referrer stays in effect.
	 */
	public void setReferrerString(String referrerString) {
		this.referrer = new Referrer(referrerString);
	}
	
	public void setReferrer(Referrer referrer) {
		this.referrer = referrer;
	}
	
	public Referrer getReferrer() {
		return referrer;
	}
	
	public Config getConfig() {
		return config;
	}

	public boolean isReferrerIdValidated() {
		return referrerIdValidated;
	}

	/**
	 * Set by IntroController from the result of the pending fenrevio referrer check.
	 */
	public void setReferrerIdValidated(boolean referrerIdValidated) {
		this.referrerIdValidated = referrerIdValidated;
	}
	
}
