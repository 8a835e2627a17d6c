/*
 * Six callbacks for a referral flow; EmptyListener makes only onComplete and onError no-ops and
 * leaves the other four abstract.
 */
package app.dorriza;

public interface ReferralListener {
    void onCancel();

    void onComplete();

    void onError(Throwable e);

    void onLoad();

    void onStart();

    void onDismiss();

    abstract class EmptyListener implements ReferralListener {
        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
        }
    }
}
