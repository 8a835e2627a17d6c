/*
 * Task that resumes WebView timers through the controller held by its listener, reached as
 * owner.host.
 */
package app.auth.webview;

public class ResumeTimersRunnable implements Runnable {
	public final LinearLayoutListener owner;

	public ResumeTimersRunnable(LinearLayoutListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.host.webView.resumeTimers();
	}
}
