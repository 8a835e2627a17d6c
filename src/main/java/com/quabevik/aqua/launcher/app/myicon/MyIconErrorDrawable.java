package com.quabevik.aqua.launcher.app.myicon;

import com.quabevik.aqua.launcher.app.error.InvalidFenrevioMyIconException;
import com.quabevik.aqua.launcher.app.error.InvalidLocalMyIconException;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.AsyncIconDrawable;
import com.quabevik.common.util.TimberLog;

import app.fenrevio.icons.IconUtils;
import app.text.TextBuilders;

/**
 * Drawable with the error state.
 * 
 */
public class MyIconErrorDrawable extends AsyncIconDrawable implements MyIconErrorHandler.ErrorTarget {

	public MyIconErrorDrawable(String uri) {
		super(uri, true, null);
	}
	
	public MyIconErrorDrawable(String uri, boolean enable) {
		super(uri, enable, null);
	}

	@Override
	public int getDefaultResId() {
		return R.drawable.ic_myicon_error;
	}
	
	@Override
	public String getUri() {
		return source;
	}	
	
	@Override
	public void retry() {
		loadImage(true);
	}
	
	@Override
	public Throwable filterException(Throwable e) {
		// When the loader reports no cause, one is built from the URI: image URIs get
		// InvalidLocalMyIconException, anything else InvalidFenrevioMyIconException, so this
		// method never returns null.
		if (e == null) {
			e = IconUtils.isImageUriString(source) ? new InvalidLocalMyIconException(source) : new InvalidFenrevioMyIconException(source);
		}
		
		return e;
	}

	@Override
	public void onLoadError(Throwable e) {
		// The handler receives this drawable as its error target, which gives it getUri() and
		// retry().
		MyIconErrorHandler.ErrorReason reason = loader.myIconErrorHandler.handleError(e, this);
		
		TimberLog.d("MyIconDrawable", TextBuilders.startBuilder("onError on : ").append(source).append(", reason : ").append(reason).toString());		
	}

}
