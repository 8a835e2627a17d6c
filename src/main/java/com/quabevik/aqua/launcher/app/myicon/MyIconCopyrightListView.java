package com.quabevik.aqua.launcher.app.myicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.appwidget.ThumbnailLoader;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ProhibitedMyicon;
import com.quabevik.aqua.homepackbuzz.client.api.response.ProhibitedMyiconListReponse;
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetClientApi;
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetResponse;
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetRestrictInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.fenrevio.icons.CopyrightRecyclerListener;
import app.fenrevio.icons.IconUtils;

import app.fenrevio.PhotoCache;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;

import logging.ErrorLogger;

import app.ads.AppUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import listview.BaseListView;

public class MyIconCopyrightListView extends BaseListView {
    public static final int DEFAULT_MODE = 0;
    
    public MyIconCopyrightListView(Context context, AttributeSet attrs) {
        super(context, attrs, DEFAULT_MODE);
        setShadowVisible(false);
    }

    /**
     * Builds a new adapter each time it is called, and the adapter reads the lists only in its
     * constructor, so later changes to the result's lists are not shown. The argument must be
     * non-null because every one of its lists is read.
     */
    public void setCategorizedMyIcon(CategorizedMyIcon categorizedMyIcon) {
        setAdapter(new CopyrightAdapter(getContext(), categorizedMyIcon));
        setRecyclerListener(new CopyrightRecyclerListener(this));
    }

    /**
     * The result of checking a selection against the server. The prohibited and prohibitedBackup
     * lists hold every match. The own and others lists split those matches by whether the current
     * user created the original fenrevio, and again by whether the URI came from the icon or the
     * panel selection. A URI in both selections goes into both the icon and the panel list.
     */
    public static class CategorizedMyIcon {
        public List<ProhibitedIconItem> prohibitedIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> prohibitedBackupIcons = new ArrayList<ProhibitedIconItem>();

        public List<ProhibitedIconItem> ownProhibitedIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> othersProhibitedIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> ownBackupIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> othersBackupIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> ownProhibitedPanelIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> othersProhibitedPanelIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> ownBackupPanelIcons = new ArrayList<ProhibitedIconItem>();
        public List<ProhibitedIconItem> othersBackupPanelIcons = new ArrayList<ProhibitedIconItem>();

        public List<String> restrictedWidgetThumbnails = new ArrayList<String>();
        public List<String> restrictedUploadThumbnails = new ArrayList<String>();

        /**
         * Blocks the calling thread while it makes several server calls in sequence, and it may
         * poll for up to ten seconds for the user id, throwing IllegalStateException if that id
         * never arrives. Returns null when no backup, icon or widget check finds a match;
         * otherwise the lists that found nothing stay empty.
         */
        public static CategorizedMyIcon fromSelection(Collection<Uri> iconUris, Collection<Uri> panelUris, Collection<String> widgetUris) {
            HomepackbuzzClientApi client = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();

            // backup is first.
            Map<String, List<Uri>> backupMyIconByUris = new HashMap<String, List<Uri>>();
            // Icon and panel URIs are pooled so that one request covers both. A URI present in
            // both selections is added here twice, so it yields two items, and each of them is
            // later filed in both the icon list and the panel list.
            List<Uri> allUris = new ArrayList<Uri>(iconUris);
            allUris.addAll(panelUris);
            for( Uri uri : allUris ) {
                // URIs that IconUtils does not accept as my-icon URIs take no part in the icon
                // checks, though widgets are still checked below.
                if( !IconUtils.isMyIconUri(uri) )
                    continue;

                // The first path segment is the icon id and the map key. Several URIs with the
                // same first segment share one list, and each of them later becomes its own item.
                String myiconIdString = uri.getPathSegments().get(0);
                List<Uri> uris = backupMyIconByUris.get(myiconIdString);
                if( uris == null ) {
                    uris = new ArrayList<Uri>();
                    backupMyIconByUris.put(myiconIdString, uris);
                }
                uris.add(uri);
            }

            List<ProhibitedMyicon> prohibitedMyicons = null;
            CategorizedMyIcon categorizedMyIcon = null;

            // do/while(false) lets each stage stop early with break and still fall through to the
            // later stages.
            do {
                if( backupMyIconByUris.isEmpty() )
                    break;

                MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
                for( String myiconIdString : backupMyIconByUris.keySet() )
                    params.add("id", myiconIdString);
                // Sends every collected id as a repeated "id" form field in one POST. A null or
                // empty reply ends this stage with categorizedMyIcon still null.
                List<ProhibitedMyicon> prohibitedBackupMyicons = client.getRestTemplate().postForObject(
                        "https:/api/v0/getPrivateBackupProhibitedMyicons", params, ProhibitedMyiconListReponse.class);
                if( prohibitedBackupMyicons == null || prohibitedBackupMyicons.isEmpty() )
                    break;

                // The result is created only after a backup match exists, so a non-null result
                // after this stage means prohibitedBackupIcons is non-empty.
                categorizedMyIcon = new CategorizedMyIcon();

                for (ProhibitedMyicon eachPrivateBackup : prohibitedBackupMyicons) {
                    // Each returned record is mapped back to every selected URI that has its id,
                    // giving one item per URI.
                    List<Uri> uris = backupMyIconByUris.get(String.valueOf(eachPrivateBackup.getMyiconId()));
                    for (Uri eachUri : uris) {
                        ProhibitedIconItem prohibitedIconItem = new ProhibitedIconItem(eachPrivateBackup, eachUri.toString());
                        categorizedMyIcon.prohibitedBackupIcons.add(prohibitedIconItem);
                    }
                }

                // get creatorinfo
                Set<Long> fenrevioIds = new HashSet<Long>();
                // The set removes repeats when several matches share one original fenrevio, so
                // each fenrevio is asked about once.
                for (ProhibitedMyicon prohibitedMyicon : prohibitedBackupMyicons)
                    fenrevioIds.add(prohibitedMyicon.getOriginalFenrevioId());

                if (!fenrevioIds.isEmpty()) {
                    long startMillis = System.currentTimeMillis();
                    final PhotoCache photoCache = LauncherApplication.getInstance().photoCache;
                    // Waits for the photo cache to finish loading before reading the user id. It
                    // reads the flag under the cache's lock every 100 ms and throws
                    // IllegalStateException once more than 10000 ms have passed, which is about
                    // 100 polls. An interrupt is logged and the wait continues.
                    while (true) {
                        boolean loading;
                        synchronized (photoCache) {
                            loading = photoCache.loading;
                        }
                        if (!loading)
                            break;
                        if (System.currentTimeMillis() - startMillis > 10000)
                            throw new IllegalStateException("We can't find user-id");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            ErrorLogger.log(e);
                        }
                    }

                    long myuserId = photoCache.getUserId();
                    // Asks for the creator of each original fenrevio. A fenrevio that is missing
                    // from the response never enters ownFenrevioIds, so its items count as someone
                    // else's.
                    List<DetailedFenrevioResponse> fenrevioResponses = client.getDetailedFenrevio(fenrevioIds, "creator");
                    Set<Long> ownFenrevioIds = new HashSet<Long>();
                    for (DetailedFenrevioResponse eachFenrevioResponse : fenrevioResponses) {
                        // A fenrevio counts as the user's own when its creator id equals the
                        // current user id.
                        if (myuserId == eachFenrevioResponse.getCreator().getId())
                            ownFenrevioIds.add(eachFenrevioResponse.getId());
                    }

                    // Each item is filed by ownership and then by which selection its URI came
                    // from. The stored string is parsed back into a Uri so it can be tested
                    // against the original collections.
                    for (ProhibitedIconItem backupIcon : categorizedMyIcon.prohibitedBackupIcons) {
                        long originalFenrevioId = backupIcon.getOriginalFenrevioId();
                        Uri backupIconUri = Uri.parse(backupIcon.uriString);
                        if (ownFenrevioIds.contains(originalFenrevioId)) {
                            if( iconUris.contains(backupIconUri) )
                                categorizedMyIcon.ownBackupIcons.add(backupIcon);
                            if( panelUris.contains(backupIconUri) )
                                categorizedMyIcon.ownBackupPanelIcons.add(backupIcon);
                        } else {
                            if( iconUris.contains(backupIconUri) )
                                categorizedMyIcon.othersBackupIcons.add(backupIcon);
                            if( panelUris.contains(backupIconUri) )
                                categorizedMyIcon.othersBackupPanelIcons.add(backupIcon);
                        }
                    }
                }
            } while( false );

            do {
                // Plain prohibited icons are checked only when the backup stage found nothing, so
                // at most one of prohibitedIcons and prohibitedBackupIcons is ever filled.
                if( backupMyIconByUris.isEmpty() )
                    break;

                if( categorizedMyIcon != null && !categorizedMyIcon.prohibitedBackupIcons.isEmpty() ) // have backups.
                    break;

                // Sends the same id set as the backup request, but through the client's own call
                // instead of a raw POST.
                prohibitedMyicons = client.getProhibitedMyIcons(backupMyIconByUris.keySet());
                if( prohibitedMyicons == null || prohibitedMyicons.isEmpty() )
                    break;

                if( categorizedMyIcon == null )
                    categorizedMyIcon = new CategorizedMyIcon();

                for (ProhibitedMyicon eachPrivateBackup : prohibitedMyicons) {
                    List<Uri> uris = backupMyIconByUris.get(String.valueOf(eachPrivateBackup.getMyiconId()));
                    for (Uri eachUri : uris) {
                        ProhibitedIconItem prohibitedIconItem = new ProhibitedIconItem(eachPrivateBackup, eachUri.toString());
                        categorizedMyIcon.prohibitedIcons.add(prohibitedIconItem);
                    }
                }

                // get creatorinfo
                Set<Long> fenrevioIds = new HashSet<Long>();
                for (ProhibitedMyicon prohibitedMyicon : prohibitedMyicons)
                    fenrevioIds.add(prohibitedMyicon.getOriginalFenrevioId());

                if (!fenrevioIds.isEmpty()) {
                    long startMillis = System.currentTimeMillis();
                    final PhotoCache photoCache = LauncherApplication.getInstance().photoCache;
                    while (true) {
                        boolean loading;
                        synchronized (photoCache) {
                            loading = photoCache.loading;
                        }
                        if (!loading)
                            break;
                        if (System.currentTimeMillis() - startMillis > 10000)
                            throw new IllegalStateException("We can't find user-id");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            ErrorLogger.log(e);
                        }
                    }

                    long myuserId = photoCache.getUserId();
                    List<DetailedFenrevioResponse> fenrevioResponses = client.getDetailedFenrevio(fenrevioIds, "creator");
                    Set<Long> ownFenrevioIds = new HashSet<Long>();
                    for (DetailedFenrevioResponse eachFenrevioResponse : fenrevioResponses) {
                        if (myuserId == eachFenrevioResponse.getCreator().getId())
                            ownFenrevioIds.add(eachFenrevioResponse.getId());
                    }

                    // Uses the same creator lookup and the same split as the backup stage, filling
                    // the four prohibited lists instead.
                    for (ProhibitedIconItem backupIcon : categorizedMyIcon.prohibitedIcons) {
                        long originalFenrevioId = backupIcon.getOriginalFenrevioId();
                        Uri backupIconUri = Uri.parse(backupIcon.uriString);
                        if (ownFenrevioIds.contains(originalFenrevioId)) {
                            if( iconUris.contains(backupIconUri) )
                                categorizedMyIcon.ownProhibitedIcons.add(backupIcon);
                            if( panelUris.contains(backupIconUri) )
                                categorizedMyIcon.ownProhibitedPanelIcons.add(backupIcon);
                        } else {
                            if( iconUris.contains(backupIconUri) )
                                categorizedMyIcon.othersProhibitedIcons.add(backupIcon);
                            if( panelUris.contains(backupIconUri) )
                                categorizedMyIcon.othersProhibitedPanelIcons.add(backupIcon);
                        }
                    }
                }
            } while( false );
            
            do {
                // The widget checks run whatever the icon stages found, and they can create the
                // result on their own.
                if( widgetUris.isEmpty() )
                    break;

                Set<String> widgetIds = new HashSet<String>();
                // Ids are taken from each widget URI and deduplicated, so two selected copies of
                // one widget give a single thumbnail per check.
                for( String widgetUriString : widgetUris )
                    widgetIds.add(AppUtils2.getWidgetIdFromUri(widgetUriString));

                {
                    List<String> restrictWidgetResponseIds = new ArrayList<String>();
                    // This is the first of the two checks, for general restrictions. A null reply
                    // counts as no restricted widget, and entries whose isRestrict is false are
                    // skipped.
                    ArrayList<WidgetRestrictInfo> restrictList = LauncherApplication.getInstance().getWidgetClient().widgetApi.getRestrictInfo(widgetIds);
                    if( restrictList != null ) {
                        for( WidgetRestrictInfo restrictInfo : restrictList ) {
                            if( !restrictInfo.isRestrict() )
                                continue;
                            restrictWidgetResponseIds.add(String.valueOf(restrictInfo.getId()));
                        }
                    }

                    if( !restrictWidgetResponseIds.isEmpty() ) {
                        if( categorizedMyIcon == null )
                            categorizedMyIcon = new CategorizedMyIcon();

                        WidgetClientApi widgetClientApi = LauncherApplication.getInstance().getWidgetClient().widgetApi;

                        for( String restrictWidgetId : restrictWidgetResponseIds ) {
                            // Makes one extra request per restricted id, only to get its thumbnail
                            // URL.
                            WidgetResponse widgetResponse = widgetClientApi.getWidget(restrictWidgetId);
                            categorizedMyIcon.restrictedWidgetThumbnails.add(widgetResponse.getThumbnailUrl());
                        }
                    }
                }

                {
                    List<String> restrictWidgetResponseIds = new ArrayList<String>();
                    // The upload-restriction check mirrors the general one but fills
                    // restrictedUploadThumbnails. A widget flagged by both checks appears in both
                    // lists.
                    ArrayList<WidgetRestrictInfo> restrictList = LauncherApplication.getInstance().getWidgetClient().widgetApi.getUploadRestrictInfo(widgetIds);
                    if( restrictList != null ) {
                        for( WidgetRestrictInfo restrictInfo : restrictList ) {
                            if( !restrictInfo.isRestrict() )
                                continue;
                            restrictWidgetResponseIds.add(String.valueOf(restrictInfo.getId()));
                        }
                    }

                    if( !restrictWidgetResponseIds.isEmpty() ) {
                        if( categorizedMyIcon == null )
                            categorizedMyIcon = new CategorizedMyIcon();

                        WidgetClientApi widgetClientApi = LauncherApplication.getInstance().getWidgetClient().widgetApi;

                        for( String restrictWidgetId : restrictWidgetResponseIds ) {
                            WidgetResponse widgetResponse = widgetClientApi.getWidget(restrictWidgetId);
                            categorizedMyIcon.restrictedUploadThumbnails.add(widgetResponse.getThumbnailUrl());
                        }
                    }
                }
            } while( false );

            return categorizedMyIcon;
        }
    }

    /**
     * Holds a single flat list of ListItems: a header followed by its rows for each section that
     * is shown, in the order panel backgrounds, icons, widgets. Nothing in the list can be
     * selected.
     */
    public static class CopyrightAdapter extends BaseAdapter implements BaseListView.SelectableAdapter {
        /**
         * These values also index the list's recycling pools, so each must stay between 0 and
         * getViewTypeCount() - 1.
         */
        private static final int TYPE_ICON = 0;
        private static final int TYPE_PANEL_ICON = 1;
        private static final int TYPE_HEADER = 2;
        private static final int TYPE_WIDGET_ICON = 3;

        /**
         * Columns per row. Neither value may exceed ICON_VIEW_IDS.length, because getView looks up
         * one image view per column.
         */
        private static final int NUM_COLUMNS_ICON = 5;
        private static final int NUM_COLUMNS_PANEL = 3;

        public Context context;
        public List<ListItem> items = new ArrayList<ListItem>();
        /**
         * Loads thumbnails over the network; only TYPE_WIDGET_ICON rows use it.
         */
        public ThumbnailLoader imageLoader;

        /**
         * The image views of a row, in column order. Widget rows use only the first.
         */
        public static final int[] ICON_VIEW_IDS = {
                R.id.icon_1,
                R.id.icon_2,
                R.id.icon_3,
                R.id.icon_4,
                R.id.icon_5,
        };

        /**
         * viewType decides which other field is used: headerTextRes for headers, icons for icon
         * and panel rows, and url for widget rows.
         */
        public class ListItem {
            public int viewType;
            public int headerTextRes;
            public ProhibitedIconItem[] icons;
            public String url;
        }

        /**
         * Each section shows only the first non-empty list in its chain. For panels and for icons
         * the order is others' prohibited, others' backup, own backup, own prohibited; for
         * widgets, general restrictions come before upload restrictions. A section whose lists are
         * all empty adds no header at all.
         */
        public CopyrightAdapter(Context context, CategorizedMyIcon categorizedMyIcon) {
            this.context = context;
            imageLoader = new ThumbnailLoader(
                    new ActionDispatcher(this, 20));

            if( !categorizedMyIcon.othersProhibitedPanelIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_panelbg_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.othersProhibitedPanelIcons, NUM_COLUMNS_PANEL, TYPE_PANEL_ICON);
            } else if( !categorizedMyIcon.othersBackupPanelIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_panelbg_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.othersBackupPanelIcons, NUM_COLUMNS_PANEL, TYPE_PANEL_ICON);
            } else if( !categorizedMyIcon.ownBackupPanelIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_panelbg_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.ownBackupPanelIcons, NUM_COLUMNS_PANEL, TYPE_PANEL_ICON);
            } else if( !categorizedMyIcon.ownProhibitedPanelIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_panelbg_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.ownProhibitedPanelIcons, NUM_COLUMNS_PANEL, TYPE_PANEL_ICON);
            }

            if( !categorizedMyIcon.othersProhibitedIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_icon_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.othersProhibitedIcons, NUM_COLUMNS_ICON, TYPE_ICON);
            } else if( !categorizedMyIcon.othersBackupIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_icon_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.othersBackupIcons, NUM_COLUMNS_ICON, TYPE_ICON);
            } else if( !categorizedMyIcon.ownBackupIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_icon_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.ownBackupIcons, NUM_COLUMNS_ICON, TYPE_ICON);
            } else if( !categorizedMyIcon.ownProhibitedIcons.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_icon_from_otheruser;
                items.add(listItem);

                addRows(items, categorizedMyIcon.ownProhibitedIcons, NUM_COLUMNS_ICON, TYPE_ICON);
            }

            // Each widget thumbnail gets its own row instead of being packed into columns.
            if( !categorizedMyIcon.restrictedWidgetThumbnails.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_widget;
                items.add(listItem);

                for( String url : categorizedMyIcon.restrictedWidgetThumbnails ) {
                    ListItem listItem2 = new ListItem();
                    listItem2.viewType = TYPE_WIDGET_ICON;
                    listItem2.url = url;
                    items.add(listItem2);
                }
            } else if( !categorizedMyIcon.restrictedUploadThumbnails.isEmpty() ) {
                ListItem listItem = new ListItem();
                listItem.viewType = TYPE_HEADER;
                listItem.headerTextRes = R.string.icon_copyright_list_header_widget;
                items.add(listItem);

                for( String url : categorizedMyIcon.restrictedUploadThumbnails ) {
                    ListItem listItem2 = new ListItem();
                    listItem2.viewType = TYPE_WIDGET_ICON;
                    listItem2.url = url;
                    items.add(listItem2);
                }
            }

        }

        /**
         * Appends the rows for one section, each row tagged with the given viewType. An empty list
         * adds nothing.
         */
        public final void addRows(List<ListItem> items, List<ProhibitedIconItem> list, int num_columns, int viewType) {
            if( list.size() > 0 ) {
                // Divides and rounds up. For example, 7 icons with 5 columns give 7 / 5 = 1, plus
                // 1 for the remainder of 2, so 2 rows.
                int rows = list.size() / num_columns + (list.size() % num_columns == 0 ? 0 : 1);
                if( list.size() == 0 )
                    rows = 1;

                for( int row = 0; row < rows; row++ ) {
                    ListItem listItem2 = new ListItem();
                    listItem2.viewType = viewType;

                    int rowitemCount = list.size() - row * num_columns;
                    listItem2.icons = new ProhibitedIconItem[rowitemCount];
                    for(int i = 0; i < rowitemCount; i++)
                        listItem2.icons[i] = list.get(i + row * num_columns);
                    items.add(listItem2);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isSelectable(int i) {
            // Returns false for every position, headers included.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four TYPE_ constants above.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem listItem = items.get(position);

            // A view is inflated only when none is offered for reuse. A reused convertView is
            // expected to have the layout for this row's type, which the list ensures by pooling
            // views according to getItemViewType.
            if( convertView == null ) {
                if( listItem.viewType == TYPE_HEADER )
                    convertView = LayoutInflater.from(context).inflate(R.layout.icon_copyright_list_header, parent, false);
                else if( listItem.viewType == TYPE_ICON )
                    convertView = LayoutInflater.from(context).inflate(R.layout.icon_copyright_list_icon_item, parent, false);
                else if( listItem.viewType == TYPE_PANEL_ICON )
                    convertView = LayoutInflater.from(context).inflate(R.layout.icon_copyright_list_panelbg_item, parent, false);
                else if( listItem.viewType == TYPE_WIDGET_ICON )
                    convertView = LayoutInflater.from(context).inflate(R.layout.icon_copyright_list_widget_item, parent, false);
            }

            if( listItem.viewType == TYPE_HEADER ) {
                TextView headerTextView = (TextView)convertView.findViewById(R.id.header_text);
                headerTextView.setText(listItem.headerTextRes);
            } else if( listItem.viewType == TYPE_ICON || listItem.viewType == TYPE_PANEL_ICON ) {

                // Panel rows have three image views and icon rows have five. Unused slots are made
                // INVISIBLE rather than GONE, so the remaining icons keep their column positions.
                int iconNumOfColumns = listItem.viewType == TYPE_ICON ? NUM_COLUMNS_ICON : NUM_COLUMNS_PANEL;
                for( int i = 0; i < iconNumOfColumns; i++ ) {
                    ImageView iconView = (ImageView)convertView.findViewById(ICON_VIEW_IDS[i]);

                    if( i < listItem.icons.length ) {
                        iconView.setVisibility(View.VISIBLE);

                        // A recycled view may already show this URI. The drawable is replaced only
                        // when its source differs, so a row that is rebound to the same URI is not
                        // recreated. Any drawable that is not a MyIconErrorDrawable counts as
                        // different.
                        Drawable drawable = iconView.getDrawable();
                        String setUrlString = null;
                        if( drawable instanceof MyIconErrorDrawable )
                            setUrlString = ((MyIconErrorDrawable)drawable).source;

                        if( !TextUtils.equals(setUrlString, listItem.icons[i].uriString) )
                            iconView.setImageDrawable(new MyIconErrorDrawable(listItem.icons[i].uriString));
                    } else {
                        iconView.setVisibility(View.INVISIBLE);
                    }

                }
            } else if( listItem.viewType == TYPE_WIDGET_ICON ) {
                final String url = listItem.url;
                final ImageView iconView = (ImageView)convertView.findViewById(ICON_VIEW_IDS[0]);

                // Clears the recycled view's old bitmap at once, so the previous widget's image is
                // not shown while the new one loads.
                iconView.setImageBitmap(null);
                final View rowView = convertView;
                // The tag records which URL the row wants now. The callback compares against it,
                // so a late result for a row that has since been reused for another URL is
                // dropped.
                rowView.setTag(url);
                imageLoader.load(url, new ThumbnailLoader.LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if( TextUtils.equals(url, (CharSequence)rowView.getTag()) )
                            iconView.setImageBitmap(bitmap);
                    }

                    // On failure the image is left empty.
                    @Override
                    public void onError(Throwable error) {
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Pairs one selected URI with the server's record for its icon id, built through the
     * superclass constructor. The same record can back several items, one per matching URI, and
     * uriString is what the adapter draws and compares.
     */
    public static class ProhibitedIconItem extends ProhibitedMyicon {
        public String uriString;

        public ProhibitedIconItem(ProhibitedMyicon original, String uriString) {
            super(original);
            this.uriString = uriString;
        }
    }

}
