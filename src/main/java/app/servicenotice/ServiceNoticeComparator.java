package app.servicenotice;

import java.util.Comparator;

import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

/**
 * Orders service notices by update time, oldest first (reversed, the newest comes first). An update
 * time that is not a number sorts before every numeric one.
 */
public final class ServiceNoticeComparator<T> implements Comparator<T> {
    @Override
    public int compare(T a, T b) {
        return ComparisonsKt.compareValues(
                StringsKt.toLongOrNull(((ServiceNotice) a).getUpdateTime()),
                StringsKt.toLongOrNull(((ServiceNotice) b).getUpdateTime()));
    }
}
