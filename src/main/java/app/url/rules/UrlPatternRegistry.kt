/*
 * Holds a fixed table of Ant-style URL patterns, each paired with an integer and one or two
 * booleans, next to an AntPathMatcher for testing request paths against them. The table lives in
 * the companion, so every registry instance sees the same entries while each instance owns its own
 * matcher. Nothing here picks among several entries that match one path; the table only keeps them
 * in the order written.
 */
package app.url.rules

import com.quabevik.aqua.homepackbuzz.client.api.response.ServiceUrlPattern
import org.springframework.util.AntPathMatcher
import org.springframework.util.PathMatcher

class UrlPatternRegistry {

    val pathMatcher: PathMatcher = AntPathMatcher()

    companion object {

        val patterns = arrayOf(
                ServiceUrlPattern("/", 0, false),
                ServiceUrlPattern("/about", 1, false),
                ServiceUrlPattern("/about/notice", 2, true),
                ServiceUrlPattern("/about/notice/", 2, true),
                ServiceUrlPattern("/about/notice/detail", 3, false),
                ServiceUrlPattern("/about/**", 4, false),
                ServiceUrlPattern("/api/**", 4, false),
                ServiceUrlPattern("/buzzlauncher/**", 4, false),
                ServiceUrlPattern("/category", 1, false),
                ServiceUrlPattern("/category/categorized/list", 2, false),
                ServiceUrlPattern("/category/global/new", 2, false),
                ServiceUrlPattern("/category/new", 2, false),
                ServiceUrlPattern("/fenrevio/search", 2, false),
                ServiceUrlPattern("/category/**", 4, false),
                ServiceUrlPattern("/env/**", 4, false),
                ServiceUrlPattern("/error/**", 4, false),
                ServiceUrlPattern("/event/**", 2, false),
                ServiceUrlPattern("/facebook/**", 4, false),
                ServiceUrlPattern("/twitter/**", 4, false),
                ServiceUrlPattern("/google/**", 4, false),
                ServiceUrlPattern("/qq/**", 4, false),
                ServiceUrlPattern("/sinaweibo/**", 4, false),
                ServiceUrlPattern("/kakao/**", 4, false),
                ServiceUrlPattern("/find_friends/**", 1, false),
                ServiceUrlPattern("/gcm/**", 4, false),
                ServiceUrlPattern("/staff-picks", 0, false),
                ServiceUrlPattern("/hot", 0, false),
                ServiceUrlPattern("/new", 0, false),
                ServiceUrlPattern("/following", 0, false),
                ServiceUrlPattern("/fenrevio/list", 0, false),
                ServiceUrlPattern("/fenrevio/applications", 3, true),
                ServiceUrlPattern("/fenrevio/comments", 3, true),
                ServiceUrlPattern("/fenrevio/relation", 3, true),
                ServiceUrlPattern("/fenrevio/*", 3, true),
                ServiceUrlPattern("/fenrevio/**", 4, false),
                ServiceUrlPattern("/featured", 0, false),
                ServiceUrlPattern("/featured/girls", 0, false),
                ServiceUrlPattern("/featured/*", 1, false),
                ServiceUrlPattern("/login", 4, false),
                ServiceUrlPattern("/launcher/**", 4, false),
                ServiceUrlPattern("/help/**", 4, false),
                ServiceUrlPattern("/developer/**", 4, false),
                ServiceUrlPattern("/ko/**", 4, false),
                ServiceUrlPattern("/post/**", 4, false),
                ServiceUrlPattern("/misc/**", 4, false),
                ServiceUrlPattern("/oauth/**", 4, false),
                ServiceUrlPattern("/pinterest/**", 4, false),
                ServiceUrlPattern("/secure/user/settings/photo", 4, false, true),
                ServiceUrlPattern("/secure/user/settings/mobile_notification", 4, false),
                ServiceUrlPattern("/secure/user/*", 1, false),
                ServiceUrlPattern("/secure/user/**", 4, false),
                ServiceUrlPattern("/secure/**", 4, false),
                ServiceUrlPattern("/simple-theme", 1, false),
                ServiceUrlPattern("/signup", 4, false),
                ServiceUrlPattern("/user/notification", 1, false, true),
                ServiceUrlPattern("/user/notification/**", 4, false),
                ServiceUrlPattern("/user/signup/**", 4, true),
                ServiceUrlPattern("/user/**", 4, false),
                ServiceUrlPattern("/web/**", 4, false),
                ServiceUrlPattern("/mypage/download/delete", 3, false, true),
                ServiceUrlPattern("/mypage/**", 4, false),
                ServiceUrlPattern("/board/list", 2, false),
                ServiceUrlPattern("/board/delete", 4, false, true),
                ServiceUrlPattern("/board/homepackedit", 4, false, true),
                ServiceUrlPattern("/board/**", 4, false),
                ServiceUrlPattern("/*/followers", 2, true),
                ServiceUrlPattern("/*/followings", 2, true),
                ServiceUrlPattern("/*/board/*", 2, true),
                ServiceUrlPattern("/toppage/*", 2, true),
                ServiceUrlPattern("/*", 2, true)
        )
    }
}
