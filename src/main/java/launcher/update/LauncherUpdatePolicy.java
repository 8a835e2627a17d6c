/*
 * Holds the launcher update settings as one object, built from saved preferences by load or by
 * Jackson from JSON, where unknown properties are ignored. Preference names differ from field
 * names: nextCheckIntervalDay fills popupShowingIntervalDay, and the check start and end times
 * fill the popup window hours.
 */
package launcher.update;

import android.content.Context;

import app.text.TextBuilders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LauncherUpdatePolicy {
    public boolean updateStatus;
    public long popupShowingIntervalDay;
	public boolean forcibly;
    public long popupStartTime;
    public long popupEndTime;
	public long policyIntervalDay;
    
    public static LauncherUpdatePolicy load(Context context) {
        boolean updateStatus = LauncherUpdatePrefs.updateStatus.getValue(context);
        long checkIntervalDay = LauncherUpdatePrefs.nextCheckIntervalDay.getValue(context);
        boolean forcibly = LauncherUpdatePrefs.forcibly.getValue(context);
        long startTime = LauncherUpdatePrefs.checkStartTime.getValue(context);
        long endTime = LauncherUpdatePrefs.checkEndTime.getValue(context);
        long policyCheckIntervalDay = LauncherUpdatePrefs.policyCheckIntervalDay.getValue(context);
        
        // A start time still at its -1 default means no policy has been saved, so callers get null
        // instead of a policy with an unset window.
        if(startTime == -1) {
            return null;
        } else {
            return new LauncherUpdatePolicy(updateStatus, checkIntervalDay, forcibly, startTime, endTime, policyCheckIntervalDay);
        }
    }
	
	public LauncherUpdatePolicy(boolean updateStatus, long checkIntervalDay, boolean forcibly, long startTime, long endTime, long policyCheckIntervalDay) {
		this.updateStatus = updateStatus;
		this.popupShowingIntervalDay = checkIntervalDay;
		this.forcibly = forcibly;
		this.popupStartTime = startTime;
		this.popupEndTime = endTime;
		this.policyIntervalDay = policyCheckIntervalDay;
	}
	
	/**
	 * Lets Jackson create an instance and then fill the public fields directly.
	 */
	public LauncherUpdatePolicy() {}

    @Override
    public String toString() {
        // The labels use longer launcherUpdate-prefixed names than the fields they print.
        return TextBuilders.startBuilder("LauncherUpdatePolicy{launcherUpdateStatus=").append(updateStatus)
            .append(", launcherUpdatePopupShowingIntervalDay=").append(popupShowingIntervalDay)
            .append(", launcherUpdateForcibly=").append(forcibly)
            .append(", launcherUpdatePopupStartTime=").append(popupStartTime)
            .append(", launcherUpdatePopupEndTime=").append(popupEndTime)
            .append(", launcherUpdatePolicyIntervalDay=").append(policyIntervalDay)
            .append('}').toString();
    }
}
