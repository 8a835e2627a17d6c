/*
 * Reads share parameters from the launching URI and starts a send intent in one of three ways,
 * then finishes itself. It uses an explicit package and class when both are given, the system
 * chooser when that pair is incomplete and to is absent, or a fixed contact-picker component for
 * one to value.
 */
package com.quabevik.aqua.launcher.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

// aqua://share 링크의 파라미터로 공유 인텐트를 실행하는 액티비티
public class ShareActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Uri data = (intent == null) ? null : intent.getData();
		// Anything but scheme aqua with a path of exactly /share ends the activity at once.
		if (data == null || !"aqua".equals(data.getScheme()) || !"/share".equals(data.getPath())) {
			finish();
			return;
		}
		
		String type = data.getQueryParameter("type");
		String subject = data.getQueryParameter("subject");
		String text = data.getQueryParameter("text");
		String to = data.getQueryParameter("to");
		String pkg = data.getQueryParameter("pkg");
		String cls = data.getQueryParameter("cls");
		
		// Type defaults to text/plain; a link carrying only text=hi, for example, opens the
		// chooser with that text as EXTRA_TEXT and a null subject.
		if (type == null) {
			type = "text/plain";
		}
		
		if (pkg != null && cls != null) {
			try {
				Intent share = new Intent(Intent.ACTION_SEND).setType(type);
				// The explicit component is started only if it is among the exported activities
				// that resolve this ACTION_SEND and type; otherwise the thrown
				// ActivityNotFoundException sends pkg to handleAppNotFound, as a real launch
				// failure would.
				if (!isShareTarget(share, pkg, cls)) {
					throw new ActivityNotFoundException();
				}
				share.setComponent(new ComponentName(pkg, cls));
				share.putExtra(Intent.EXTRA_SUBJECT, subject);
				share.putExtra(Intent.EXTRA_TEXT, text);
				share.setType(type);
				startActivity(share);
			} catch (ActivityNotFoundException activityex) {
				// 대상 액티비티를 찾을 수 없는 경우
				LauncherApplication.getInstance2().handleAppNotFound(pkg);
			} catch (Exception e) {}
			
		} else if (to == null) {
			Intent share = new Intent(Intent.ACTION_SEND).setType(type)
					.putExtra(Intent.EXTRA_SUBJECT, subject)
					.putExtra(Intent.EXTRA_TEXT, text);

			startActivity(Intent.createChooser(share, "Share"));
			
		} else if (to.equals("whatsapp")) {
			try {
				pkg = "com.whatsapp";
				Intent share = new Intent(Intent.ACTION_SEND).setType(type);
				share.setComponent(new ComponentName(pkg, "com.whatsapp.ContactPicker"));
				share.putExtra(Intent.EXTRA_SUBJECT, subject);
				share.putExtra(Intent.EXTRA_TEXT, text);
				share.setType(type);
				startActivity(share);
			} catch (ActivityNotFoundException activityex) {
				LauncherApplication.getInstance2().handleAppNotFound(pkg);
			} catch (Exception e) {}
		}

		// Reached after each branch, including a to value that matches none of them, in which case
		// nothing is started.
		finish();	
	}

	private boolean isShareTarget(Intent share, String pkg, String cls) {
		List<ResolveInfo> targets = getPackageManager().queryIntentActivities(share, 0);
		if (targets == null) {
			return false;
		}
		for (ResolveInfo info : targets) {
			ActivityInfo ai = info.activityInfo;
			if (ai != null && ai.exported && pkg.equals(ai.packageName) && cls.equals(ai.name)) {
				return true;
			}
		}
		return false;
	}
}
