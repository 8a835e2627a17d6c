package zd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Places for a script tag in an HTML page (used by DataUtils.injectScriptContentIntoHtml): after an
 * opening head, body or html tag, or before the matching closing tag, or before the first element.
 * A match that starts inside an HTML comment is skipped.
 */
public final class HtmlScriptPlaces {
    public static final Pattern HEAD_CLOSE = Pattern.compile("</head\\s*>", Pattern.CASE_INSENSITIVE);
    public static final Pattern HEAD_OPEN = Pattern.compile("<head(?:\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    public static final Pattern BODY_CLOSE = Pattern.compile("</body\\s*>", Pattern.CASE_INSENSITIVE);
    public static final Pattern BODY_OPEN = Pattern.compile("<body(?:\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    public static final Pattern HTML_CLOSE = Pattern.compile("</html\\s*>", Pattern.CASE_INSENSITIVE);
    public static final Pattern HTML_OPEN = Pattern.compile("<html(?:\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    public static final Pattern FIRST_ELEMENT = Pattern.compile("<[a-zA-Z]");

    private HtmlScriptPlaces() {
    }

    /** Puts the script in front of the first match outside the comments. */
    public static boolean insertBefore(String html, StringBuilder builder, Pattern pattern, String script, int[][] comments) {
        Matcher matcher = find(html, pattern, comments);
        if (matcher == null) {
            return false;
        }
        builder.append(html, 0, matcher.start()).append(script).append(html, matcher.start(), html.length());
        return true;
    }

    /** Puts the script right after the first match outside the comments. */
    public static boolean insertAfter(String html, StringBuilder builder, Pattern pattern, String script, int[][] comments) {
        Matcher matcher = find(html, pattern, comments);
        if (matcher == null) {
            return false;
        }
        builder.append(html, 0, matcher.end()).append(script).append(html, matcher.end(), html.length());
        return true;
    }

    private static Matcher find(String html, Pattern pattern, int[][] comments) {
        Matcher matcher = pattern.matcher(html);
        outer:
        while (matcher.find()) {
            for (int[] range : comments) {
                if (matcher.start() >= range[0] && matcher.start() <= range[1]) {
                    continue outer;
                }
            }
            return matcher;
        }
        return null;
    }
}
