/*
 * Extracts a fenrevio id and a package name from a referrer query string. The constructor does all
 * the work: each SourceParser parses the whole string into a key-value map, is then asked for the
 * id, and is asked for the package name only when the id is nonzero. Results land in the public
 * fields. TermSourceParser reads utm_content and utm_term; BuzzSourceParser reads utm_content and
 * utm_buzz.
 */
package app.referrer;

import android.text.TextUtils;

import ads.banner.MiscUtils;
import app.login.LoginUtils;
import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs each parser over the same referrer string in list order. The first parser that yields both
 * a nonzero fenrevio id and a package name stops the search.
 */
public class Referrer {
    public String referrer;
    public List<SourceParser> parsers;

    public String packageName;
    public long   fenrevioId = 0;

    /**
     * Set on every parser run, including runs skipped for a zero id, so it holds the last run's
     * map and not necessarily the one that supplied fenrevioId.
     */
    public Map<String, String> params;

    public Referrer(String referrer) {
        parsers = new ArrayList<>();
        this.referrer = referrer;

        TimberLog.d("Referrer", MiscUtils.concat("create referrer with ", referrer));

        // Order matters here. For "utm_content=fenrevio_42&utm_buzz=x", Term finds 42 but no
        // utm_term package; Buzz then finds 42 and returns "x", so packageName ends as "x".
        parsers.add(new TermSourceParser());
        parsers.add(new BuzzSourceParser());

        for (SourceParser parser : parsers) {
            long fenrevioId;

            parser.parse(this.referrer);

            fenrevioId   = parser.getFenrevioId();
            this.params  = parser.params();

            // Zero means no fenrevio id was found; move on to the next parser.
            if (fenrevioId == 0) {
                continue;
            }

            parser.isShared();

            this.fenrevioId = fenrevioId;

            // Stops only when a package name is also found; otherwise a later parser with a
            // nonzero id replaces fenrevioId.
            if ((packageName = parser.readPackageName()) != null)
                break;
        }
    }


    public interface SourceParser {
        void   parse(String referrer);
        Map<String, String> params();

        long     getFenrevioId();
        String   readPackageName();

        boolean  isShared();
    }


    public static class BuzzSourceParser implements SourceParser {
        public Map<String, String> params;

        @Override
        public void parse(String referrer) {
            // Must run before the other methods; until then params is null and they throw
            // NullPointerException.
            this.params = LoginUtils.Companion.parseReferrer(referrer);
        }

        @Override
        public Map<String, String> params() {
            return params;
        }

        @Override
        public String readPackageName() {
            String value = params.get("utm_buzz");

            // indexOf finds the prefix's own underscore, so "hpkapk_a_b" yields "a_b".
            if (!TextUtils.isEmpty(value) && value.startsWith("hpkapk_")) {
                String pkgName = value.substring(value.indexOf("_") + 1);
                return pkgName;
            }

            // Without the prefix the raw utm_buzz value is returned; it is null only when the key
            // is absent, so any present value, even an empty one, ends the search in Referrer.
            return params.get("utm_buzz");
        }

        @Override
        public long getFenrevioId() {
            // "fenrevio_123" gives 123. A missing key, another prefix, or a suffix that is not a
            // number in long range gives 0.
            String value = params.get("utm_content");

            if (!TextUtils.isEmpty(value) && value.startsWith("fenrevio_")) {
                String id = value.substring(value.indexOf("_") + 1);
                try {
                    // Long.valueOf accepts a sign, so "fenrevio_-5" gives -5, which Referrer
                    // counts as found because only zero is rejected.
                    return Long.valueOf(id);
                } catch (Exception e) {
                    // ignore
                }
            }

            return 0;
        }

        @Override
        public boolean isShared() {
            // Only the exact lowercase string "true" counts; a missing key compares as null and
            // gives false.
            return TextUtils.equals(params.get("utm_shared"), "true");
        }
    }


    public static class TermSourceParser implements SourceParser {
        public Map<String, String> params;

        @Override
        public void parse(String referrer) {
            this.params = LoginUtils.Companion.parseReferrer(referrer);
        }

        @Override
        public Map<String, String> params() {
            return params;
        }

        @Override
        public String readPackageName() {
            String term = params.get("utm_term");
            if (!TextUtils.isEmpty(term) && term.startsWith("hpkapk_")) {
                String pkgName = term.substring(term.indexOf("_") + 1);
                return pkgName;
            }

            return null;
        }

        /**
         * utm_content is checked first and utm_term only if that yields nothing. E.g.
         * utm_content=fenrevio_7 with utm_term=fenrevio_9 gives 7, while a non-numeric utm_content
         * such as fenrevio_x falls through to 9.
         */
        @Override
        public long getFenrevioId() {
            String content = params.get("utm_content");

            if (!TextUtils.isEmpty(content) && content.startsWith("fenrevio_")) {
                String id = content.substring(content.indexOf("_") + 1);
                try {
                    return Long.valueOf(id);
                } catch (Exception e) {
                    // ignore
                }
            }

            content = params.get("utm_term");

            if (!TextUtils.isEmpty(content) && content.startsWith("fenrevio_")) {
                String id = content.substring(content.indexOf("_") + 1);
                try {
                    return Long.valueOf(id);
                } catch (Exception e) {
                    // ignore
                }
            }

            return 0;
        }

        @Override
        public boolean isShared() {
            return false;
        }
    }

}
