/*
 * Holds two objects whose meaning depends on the type tag. Type 2 resolves a TextView's text
 * classifier, and type 3 acts as a pair value. Type 6 spreads items over desktop panels, adding
 * panels when they run out. Type 7 builds an onboarding popup. Type 12 fetches recommendation JSON
 * through the process-wide CacheStore and parses it into at most 8 themes, with
 * loadRecommendations calling fetchCachedResponse first. Type 13 holds experiments and an app
 * version that toExperimentJson turns into a request body.
 */
package app.cookie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.AppDrawerPresenter;
import com.quabevik.aqua.launcher.app.MultiClickListener;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.google.android.gms.cloudmessaging.Rpc;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import app.remote.cache.CacheStore;
import kotlin.jvm.internal.Intrinsics;
import app.data.AppDataStore;
import app.data.CookieStore;
import androidx.core.content.ContextCompat;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;
import app.launcher.LauncherHelper;
import logging.ErrorLogger;
import app.telvatra.TelvaTraHelper;
import com.google.android.gms.tasks.Task;
import app.text.TextBuilders;
import theme.recommended.RecommendedTheme;
import app.ult.tracking.IconChooserIconCustomizeOnboardingTracking;
import jp.co.weltalin.android.kisekae.recommend.RecommendResponseParser;
import jp.co.weltalin.android.mfn.Env;
import jp.co.weltalin.android.mfn.StringPair;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.NonRepeatableRequestException;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.message.AbstractHttpMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder plays one of several roles chosen by `type`, and `first`/`second` hold that role's two
 * objects. Each method casts the fields to the classes its own role uses, so calling a method
 * meant for another type fails with ClassCastException. Only type 3 behaves as a value pair in
 * equals, hashCode and toString.
 */
// Its keyframe pair comes from library code the shrinker merged in; no interface of the app's
// names it, so Holder implements none. The merged HTTP retry step (type 15), messenger-extras
// continuation and emoji edit-text helper (type 1) are the libraries' own, nothing here creates
// them, and they are left out.
public class Holder {
    /**
     * Only equals, hashCode and toString read the tag; every other method uses the fields without
     * checking it.
     */
    public final int type;
    /**
     * Both fields are mutable and untyped, so each method casts them to what its role expects.
     */
    public Object first;
    public Object second;

    public Holder(CookieStore cookieStore, AppDataStore fallbackStorage) {
        this.type = 0;
        this.first = cookieStore;
        this.second = fallbackStorage;
    }

    /**
     * The second field stays null, so getTextClassifier falls back to the system classifier until
     * one is set.
     */
    public Holder(TextView textView) {
        this.type = 2;
        this.first = textView;
    }

    public Holder(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    /**
     * Throws the given throwable unchanged. T is erased, so the cast checks nothing and a checked
     * exception escapes without being declared. The return type only lets a caller write throw
     * rethrowUnchecked(e).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public BaseKeyframeAnimation<PointF, PointF> createPair() {
        // Per Lottie's constructor, first supplies the x animation and second the y animation of
        // the split point.
        return new SplitDimensionPathKeyframeAnimation(((AnimatableFloatValue) this.first).createAnimation(), ((AnimatableFloatValue) this.second).createAnimation());
    }

    /**
     * A classifier stored in second wins. Otherwise the TextView context's
     * TextClassificationManager supplies one, and TextClassifier.NO_OP is used when there is no
     * manager.
     */
    public TextClassifier getTextClassifier() {
        TextClassifier textClassifier = (TextClassifier) this.second;
        if (textClassifier == null) {
            TextClassificationManager textClassificationManager = ((TextView) this.first).getContext().getSystemService(TextClassificationManager.class);
            if (textClassificationManager != null) {
                return textClassificationManager.getTextClassifier();
            }
            return TextClassifier.NO_OP;
        }
        return textClassifier;
    }

    /**
     * Builds a type-13 holder that keeps the id order and any duplicates. Only in Develop is an
     * id's bucket looked up in the map, and a missing or non-Develop bucket becomes "". For
     * example, in Develop, ids [a, b] with map {a: x} give (a, x), (b, "").
     */
    public static Holder createExperiments(Env env, Map map, List list, String appVersion) {
        ArrayList experiments = new ArrayList<>();
        for (String experimentId : (List<String>) list) {
            if (env == Env.Develop) {
                String bucketId = (String) map.get(experimentId);
                if (bucketId != null) {
                    experiments.add(new StringPair(experimentId, bucketId));
                    continue;
                }
            }
            experiments.add(new StringPair(experimentId, ""));
        }
        return new Holder(experiments, appVersion, 13);
    }

    @Override
    public boolean equals(Object obj) {
        switch (this.type) {
            case 3:
                // A type-3 holder equals another type-3 holder or an androidx Pair with equal
                // first and second. A Holder of any other type falls through to the Pair check and
                // is unequal.
                if (obj instanceof Holder && ((Holder) obj).type == 3) {
                    Holder other = (Holder) obj;
                    return Objects.equals(this.first, other.first) && Objects.equals(this.second, other.second);
                }
                if (!(obj instanceof androidx.core.util.Pair)) {
                    return false;
                }
                androidx.core.util.Pair pair = (androidx.core.util.Pair) obj;
                if (!(pair.first == this.first || (pair.first != null && pair.first.equals(this.first))) || !(pair.second == this.second || (pair.second != null && pair.second.equals(this.second)))) {
                    return false;
                }
                return true;
            default:
                return super.equals(obj);
        }
    }

    public String fetchCachedResponse(long j) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean needsFetch = true;
        // Drops the cached string when the stored key differs from j, or when now is further than
        // the TTL from the stored time, which is set to the fetch time below. So a result fetched
        // with key 5 is reused by later calls with 5 within the TTL, while a call with 6 clears it
        // and fetches again.
        if (CacheStore.INSTANCE.getLastFetchMillis() != j || Math.abs(currentTimeMillis - CacheStore.INSTANCE.getExpiryMillis()) > CacheStore.INSTANCE.getCACHE_TTL_MILLIS()) {
            SoftReference<String> softReference = CacheStore.INSTANCE.getCachedValue();
            if (softReference != null) {
                softReference.clear();
            }
        }
        SoftReference<String> softReference2 = CacheStore.INSTANCE.getCachedValue();
        String result = softReference2 != null ? softReference2.get() : null;
        // A cached string is reused only when non-blank; a cleared or collected SoftReference
        // yields null and forces a fetch.
        if (!(result == null || kotlin.text.StringsKt.isBlank(result))) {
            needsFetch = false;
        }
        if (needsFetch) {
            LauncherHelper launcherHelper = (LauncherHelper) this.first;
            // The helper's secondary field keeps the last call, so a new fetch cancels any earlier
            // call from the same holder that is still pending.
            Call previousCall = (Call) launcherHelper.secondary;
            if (previousCall != null) {
                previousCall.cancel();
            }
            Call call = ((OkHttpClient) launcherHelper.primary).newCall(launcherHelper.buildRecommendRequest(j));
            launcherHelper.secondary = call;
            result = null;
            try {
                // execute() blocks the calling thread until OkHttp has the response.
                Response response = call.execute();
                if (response != null && response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        result = body.string();
                    }
                }
            } catch (IOException unused) {
            }
            long currentTimeMillis2 = System.currentTimeMillis();
            // Only a non-blank body is cached, together with key j and the current time. A blank
            // body is still returned to the caller.
            if (result != null && !kotlin.text.StringsKt.isBlank(result)) {
                CacheStore.INSTANCE.setCachedValue(new SoftReference<>(result));
                CacheStore.INSTANCE.setLastFetchMillis(j);
                CacheStore.INSTANCE.setExpiryMillis(currentTimeMillis2);
            }
            return result;
        }
        return result;
    }

    @Override
    public int hashCode() {
        switch (this.type) {
            case 3:
                Object obj = this.first;
                int i = 0;
                int hashCode = obj == null ? 0 : obj.hashCode();
                Object obj2 = this.second;
                if (obj2 != null) {
                    i = obj2.hashCode();
                }
                // Null parts hash as 0 and are combined by XOR, so swapping first and second keeps
                // the hash: 5 and 3 give 6 either way.
                return hashCode ^ i;
            default:
                return super.hashCode();
        }
    }

    /**
     * Walks the desktop's children and asks the presenter to add the pending items to each panel
     * view. After each panel, any item that now has a parent is dropped from the pending list, and
     * the walk stops once nothing is pending. If items remain after the last child, a new panel is
     * made and the method recurses with the full iterable, starting again from the first child.
     */
    public void placeItemsInPanels(DesktopView desktopView, Iterable iterable) {
        Panel panel;
        AppDrawerPresenter.DropRequest panelSelectionState = new AppDrawerPresenter.DropRequest();
        List list = CollectionsKt.toList(iterable);
        panelSelectionState.items.clear();
        panelSelectionState.items.addAll(list);
        int childCount = desktopView.getChildCount();
        if (childCount <= 0) {
            return;
        }
        int i = 0;
        while (true) {
            int i2 = i + 1;
            View childAt = desktopView.getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(childAt, "getChildAt(index)");
            if (childAt instanceof DesktopPanelView) {
                AppDrawerPresenter appDrawerPresenter = (AppDrawerPresenter) this.first;
                // A null presenter ends the walk without placing anything.
                if (appDrawerPresenter == null) {
                    return;
                }
                appDrawerPresenter.addItemsToDesktop(panelSelectionState, (DesktopPanelView) childAt, true);
                Iterator<AbsItem> it = panelSelectionState.items.iterator();
                while (it.hasNext()) {
                    AbsItem next2 = it.next();
                    if (next2.getParent() != null) {
                        it.remove();
                    }
                }
                if (panelSelectionState.items.isEmpty()) {
                    return;
                }
                // Only a panel view that is the last child triggers a new panel. If the last child
                // is not a DesktopPanelView, the loop ends with items left unplaced. For example,
                // with panels at children 0 to 2 and items left after panel 2, a fourth panel is
                // added.
                if (!(i < desktopView.getChildCount() - 1)) {
                    Panel panel2 = new Panel();
                    Object tag = ((DesktopPanelView) childAt).getTag();
                    AbsItemContainer container = null;
                    if (tag instanceof Panel) {
                        panel = (Panel) tag;
                    } else {
                        panel = null;
                    }
                    // The new panel copies the background of the filled panel when that view's tag
                    // is a Panel, otherwise it gets null.
                    panel2.setBackground(panel != null ? panel.getBackground() : null);
                    desktopView.addView(desktopView.createPanelView(panel2));
                    Object tag2 = desktopView.getTag();
                    if (tag2 instanceof Desktop) {
                        container = (Desktop) tag2;
                    }
                    if (container != null) {
                        // The panel joins the Desktop model only when the desktop's tag is a
                        // Desktop, but it is saved through the DAO either way.
                        container.addChild(panel2);
                    }
                    ((ItemDao) this.second).save(panel2);
                    placeItemsInPanels(desktopView, iterable);
                    return;
                }
            }
            if (i2 >= childCount) {
                return;
            }
            i = i2;
        }
    }

    /**
     * The response must be a JSON array of objects carrying "imageUrl" and "fenrevioId". A null
     * response yields the empty list. So does any JSON error, including a missing key, which is
     * logged rather than thrown and discards the items read so far.
     */
    public List loadRecommendations(long j) {
        String fetchCachedResponse = fetchCachedResponse(j);
        RecommendResponseParser recommendResponseParser = (RecommendResponseParser) this.second;
        // The fetch has already run, so a null second throws NullPointerException only after the
        // network or cache step.
        Objects.requireNonNull(recommendResponseParser);
        Iterable emptyList = EmptyList.INSTANCE;
        if (fetchCachedResponse != null) {
            try {
                JSONArray jSONArray = new JSONArray(fetchCachedResponse);
                // Indexes 0 up to the array length, exclusive; an empty array gives an empty list.
                kotlin.ranges.IntRange range = TelvaTraHelper.toExclusiveRange(0, jSONArray.length());
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator it = ((Iterable) range).iterator();
                while (it.hasNext()) {
                    JSONObject jSONObject = jSONArray.getJSONObject(((IntIterator) it).nextInt());
                    String string = jSONObject.getString("imageUrl");
                    Intrinsics.checkNotNullExpressionValue(string, "jsonItem.getString(\"imageUrl\")");
                    arrayList.add(new RecommendedTheme(string, jSONObject.getLong("fenrevioId"), recommendResponseParser.stringResolver));
                }
                emptyList = arrayList;
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
        // Keeps at most the first 8 themes in response order.
        return CollectionsKt.take(emptyList, 8);
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 3:
                // Null parts print as "null": first "x" and second null give "Pair{x null}".
                return TextBuilders.startBuilder("Pair{").append(String.valueOf(this.first)).append(" ").append(String.valueOf(this.second)).append("}").toString();
            default:
                return super.toString();
        }
    }

    /**
     * Expects first to be a list of StringPair and second the app version string. Each pair
     * becomes an object with experiment_id and bucket_id, and one whose object fails becomes a
     * null entry. Any other failure, such as a field of the wrong class, returns null instead of
     * throwing.
     */
    public static JSONObject toExperimentJson(Holder holder) {
        try {
            String str = (String) holder.second;
            JSONArray jSONArray = new JSONArray();
            for (StringPair stringPair : (List<StringPair>) holder.first) {
                JSONObject jSONObject2;
                try {
                    jSONObject2 = new JSONObject();
                    jSONObject2.put("experiment_id", stringPair.first);
                    jSONObject2.put("bucket_id", stringPair.second);
                } catch (Exception unused) {
                    jSONObject2 = null;
                }
                jSONArray.put(jSONObject2);
            }
            JSONObject jSONObject3 = new JSONObject();
            // The body carries the experiments array, apptype "app", os "android" and app_version
            // taken from second.
            jSONObject3.put("experiments", jSONArray);
            jSONObject3.put("apptype", "app");
            jSONObject3.put("os", "android");
            jSONObject3.put("app_version", str);
            return jSONObject3;
        } catch (Exception unused2) {
            return null;
        }
    }

    /**
     * Only types 4, 9, 11 and 12 get contents: two counters starting at 0, fixed tracking constants,
     * and the helper and parser used by fetchCachedResponse and loadRecommendations. Every other
     * type leaves both fields null.
     */
    public Holder(int type) {
        this.type = type;
        if (type != 9) {
            if (type == 4) {
                this.first = UltConst.PageType.LIVE_WALLPAPER_SETTING;
                this.second = UltConst.Sec.LOCK_KISEKAE;
            } else if (type == 11) {
                this.first = UltConst.PageType.UPDATE_NOTIFICATION;
                this.second = UltConst.Sec.UPDATE_NOTIFICATION;
            } else if (type == 12) {
                // Each type-12 holder gets its own helper, so cancellation reaches only its own
                // calls, while the response cache is process-wide.
                this.first = new LauncherHelper(13);
                this.second = new RecommendResponseParser();
            }
        } else {
            this.first = new AtomicInteger();
            this.second = new AtomicInteger();
        }
    }

    /**
     * The DAO must be non-null, while a null presenter is allowed and makes placeItemsInPanels a
     * no-op.
     */
    public Holder(AppDrawerPresenter appDrawerPresenter, ItemDao dao) {
        this.type = 6;
        Intrinsics.checkNotNullParameter(dao, "itemDao");
        this.first = appDrawerPresenter;
        this.second = dao;
    }

    /**
     * Prepares a full-screen popup over a dim background, showing the app's icon and label. It is
     * not shown here. Clicks on the content go to a MultiClickListener given this holder, the
     * context and 11.
     */
    public Holder(Context context, AppIcon appIcon) {
        this.type = 7;
        Intrinsics.checkNotNullParameter(appIcon, "appIcon");
        this.first = new PopupWindow(context);
        this.second = IconChooserIconCustomizeOnboardingTracking.INSTANCE;
        View inflate = LayoutInflater.from(context).inflate(R.layout.popup_icon_customize_onboarding, null, false);
        ImageView imageView = (ImageView) inflate.findViewById(jp.co.weltalin.android.customlog.R.id.icon);
        Icon.MyIcon myIcon = appIcon.myIcon();
        // When the icon has no MyIcon, the image view gets a null drawable.
        imageView.setImageDrawable(myIcon != null ? myIcon.getDrawable() : null);
        ((TextView) inflate.findViewById(jp.co.weltalin.android.customlog.R.id.text)).setText(appIcon.getLabel());
        ((PopupWindow) this.first).setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ((PopupWindow) this.first).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        PopupWindow popupWindow = (PopupWindow) this.first;
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(inflate.getContext(), R.color.onboarding_dim)));
        ((PopupWindow) this.first).setContentView(inflate);
        inflate.setOnClickListener(new MultiClickListener(this, context, 11));
    }
}
