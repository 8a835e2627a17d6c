package servers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the search APIs the search library calls: AssistSearchRequest's suggestions (http,
 * R.string.assist_search_api_host) and HttpBuzzWordSource's trending words (https,
 * R.string.buzz_word_api_host), one instance on each port. words.json (seed data) holds the words people search for:
 * how often (searches) and how fast that grew lately (rise). Suggestions are the stored words that
 * begin with the query, most searched first; trending words are the fastest risers, each with the
 * link of its search page.
 */
final class SearchService extends Service {
    private static final int SUGGESTIONS = 10;
    private static final String SEARCH_PAGE = "https://search.weltalin.co.jp/search?ei=UTF-8&p=";

    SearchService(File dataDir) {
        super(dataDir, "search");
    }

    @Override
    @SuppressWarnings("unchecked")
    void handle(Request r) throws Exception {
        List<Map<String, Object>> words = new ArrayList<>(read(new File(dir, "words.json"), List.class, List.of()));
        if (r.path.equals("/SuggestSearchService/V4/webassistSearch")) {
            String query = r.param("p", "").trim().toLowerCase(Locale.ROOT);
            words.removeIf(w -> query.isEmpty() || !String.valueOf(w.get("word")).toLowerCase(Locale.ROOT).startsWith(query));
            words.sort(Comparator.comparing(w -> -((Number) w.get("searches")).longValue()));
            List<Object> result = new ArrayList<>();
            for (Map<String, Object> w : words.subList(0, Math.min(SUGGESTIONS, words.size()))) result.add(w.get("word"));
            r.json(map("Result", result));
        } else if (r.path.equals("/v1/hub/pickup_ranking")) {
            words.sort(Comparator.comparing(w -> -((Number) w.get("rise")).longValue()));
            int max = Integer.parseInt(r.param("max_results", String.valueOf(words.size())));
            List<Object> ranking = new ArrayList<>();
            for (Map<String, Object> w : words.subList(0, Math.min(max, words.size()))) {
                String word = String.valueOf(w.get("word"));
                ranking.add(map("Title", word, "SearchLinkUrl",
                        map("WebSearchLinkUrl", SEARCH_PAGE + URLEncoder.encode(word, StandardCharsets.UTF_8))));
            }
            // the ranking is as new as the stored words
            String updated = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    Instant.ofEpochMilli(new File(dir, "words.json").lastModified()).atZone(ZoneOffset.UTC));
            r.json(map("PickUpBurstRanking", map("LastUpdateTime", updated, "Result", ranking)));
        }
    }
}
