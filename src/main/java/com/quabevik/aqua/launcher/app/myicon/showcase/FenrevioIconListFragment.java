/*
 * Turns server responses into showcase list items: panel backgrounds sorted by panel index with
 * duplicate URIs dropped, and folders of icons filtered by icon type. After loading, the fragment
 * hooks the list's adapter up as its scroll listener and refreshes the action bar. For signed-out
 * users it can inflate a login promotion whose links and buttons all route through one click
 * listener to the ItemIconSelectActivity. The default item click listener counts selections in
 * edit mode and defers to the parent listener otherwise.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPanelsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.PanelResponse;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FenrevioIconListFragment extends ItemIconListFragment {
    
    /**
     * Orders panels by ascending getPanelIndex.
     */
    static private final Comparator<PanelResponse> panelResponseComparator = new Comparator<PanelResponse>() {
        @Override
        public int compare(PanelResponse lhs, PanelResponse rhs) {
            return lhs.getPanelIndex() < rhs.getPanelIndex() ? -1 : 1;
        }
    };
    
    /**
     * iconUris and imageDatas grow together, so index i of one matches index i of the other.
     */
    static protected final NewFenreVioPanelBGItem createFenrevioPanelBgItem(FenrevioPanelsResponse fenrevio, AbsListItem.ListItemContext itemContext, String iconType) 
    {
        long fenrevioId = fenrevio.getFenrevioId();
        List<String> iconUris = new ArrayList<String>();
        List<ImageData> imageDatas = new ArrayList<ImageData>();

        // panel background 들은 index 순으로 정렬되 있다.
        List<PanelResponse> panelResponses = fenrevio.getPanels();
        // Sorts the list returned by getPanels in place.
        Collections.sort(panelResponses, panelResponseComparator);
        for (PanelResponse panelnRes : panelResponses) {
            MyIconResponse myiconRes = panelnRes.getBackgroundMyicon();
            String query = panelnRes.getBackgroundMyiconQuery();
            // Panels with no background icon add nothing.
            if (myiconRes != null) {
                ImageData imageData = new ImageData();
                
                // The URI is the myicon base URI with the icon id as its path, for example id 42
                // gives path "42".
                String uriString = ImageUris.myIconUri.buildUpon().path("" + myiconRes.getId()).build().toString();
                imageData.setUri(uriString);
                imageData.setWidth(myiconRes.getWidth());
                imageData.setHeight(myiconRes.getHeight());
                imageData.setDpi(myiconRes.getDpi());
                imageData.setType("" + myiconRes.getType());
                imageData.setContentType("myicon");
                imageData.setProhibited(myiconRes.isProhibited());
                
                // With query "a=b" the stored string becomes the path-42 URI followed by "?a=b",
                // so the same icon with different queries counts as distinct.
                if (query != null)
                    uriString += "?" + query;
                
                // 중복 제거
                if (!iconUris.contains(uriString)) 
                {
                	iconUris.add(uriString);
                	// Overwrites the query-less URI set above so the stored data matches the
                	// de-duplication key.
                	imageData.setUri(uriString);
                    imageDatas.add(imageData);
                }
            }
        }
        
        NewFenreVioPanelBGItem fenrevioIconItem = new NewFenreVioPanelBGItem(itemContext, String.valueOf(fenrevioId), iconUris, imageDatas);
        return fenrevioIconItem;
    }
    
    /**
     * Only icons whose numeric type, as a string, equals iconType are kept, for example type 3
     * becomes "3" and is dropped unless iconType is "3". A folder can therefore end up empty.
     */
    static protected final NewFenrevioIconItem.NewFenrevioIconFolder createNewFenrevioIconItem(FenrevioResponse fenrevio, AbsListItem.ListItemContext itemContext, String iconType) 
    {
        long fenrevioId = fenrevio.getId();
        List<ImageData> fenrevioIcons = new ArrayList<ImageData>();

        for (MyIconResponse myiconRes : fenrevio.getMyicons()) 
        {
            String myiconType = String.valueOf(myiconRes.getType());
            if(!myiconType.equals(iconType))
            {
            	continue;
            }
            ImageData imageData = new ImageData();
            imageData.setUri(ImageUris.myIconUri.buildUpon().path("" + myiconRes.getId()).build().toString());
            imageData.setWidth(myiconRes.getWidth());
            imageData.setHeight(myiconRes.getHeight());
            imageData.setDpi(myiconRes.getDpi());
            imageData.setType("" + myiconRes.getType());
             
            imageData.setContentType("myicon");
            imageData.setProhibited(myiconRes.isProhibited());
            fenrevioIcons.add(imageData);
        }
        
        // The folder keeps the response's thumbnail and description alongside the filtered icons.
        NewFenrevioIconItem.NewFenrevioIconFolder folder = new NewFenrevioIconItem.NewFenrevioIconFolder(String.valueOf(fenrevioId), fenrevio.getThumbnail(), fenrevio.getDescription(), fenrevioIcons);
        return folder;
    }
    
    @Override
    protected void onLoadingComplete(ListView listView, ItemIconListFragment.ListLoadingCallback loadingCallback) 
    {
        // The adapter must be a LoadableListItemAdapter, because it doubles as the scroll
        // listener.
        final LoadableListItemAdapter adapter = (LoadableListItemAdapter)listView.getAdapter();
        listView.setOnScrollListener(adapter);
        
        updateActionBarStateByCurFragment();
    }
    
    View.OnClickListener loginPageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every view wired in showLoginPromotion, branching on the view
            // id.
            int id = v.getId();
            if (id == R.id.itemicon_list_login) {
                ((ItemIconSelectActivity) getActivity()).showHomepackbuzzLogin();
            } else if (id == R.id.itemicon_list_benefit1_btn || id == R.id.itemicon_list_benefit2_btn) {
                // Each benefit button reads its own link from a string resource.
                String url = "";
                if (id == R.id.itemicon_list_benefit1_btn) {
                    url = getActivity().getString(R.string.itemicon_login_benefit_1_detail_link);
                } else if (id == R.id.itemicon_list_benefit2_btn) {
                    url = getActivity().getString(R.string.itemicon_login_benefit_2_detail_link);
                }
                if (url != null) {
                    try {
                        // NEW_TASK lets the viewer start as its own task.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        // Any failure to start the viewer, such as having no app for the link,
                        // shows a short toast instead.
                        LauncherUtils.showToastShort(getActivity(), R.string.activity_not_found);
                    }
                }
            } else if (id == R.id.itemicon_list_introduction_buzz) {
                ((ItemIconSelectActivity) getActivity()).showHomepackbuzz("/about");
            } else if (id == R.id.itemicon_list_register_facebook_btn) {
                ((ItemIconSelectActivity) getActivity()).showHomepackbuzzSingupViewWithUrl("/facebook/signup");
            } else if (id == R.id.itemicon_list_register_gmail_btn) {
                ((ItemIconSelectActivity) getActivity()).showHomepackbuzzSingupViewWithUrl("/google/signup");
            } else if (id == R.id.itemicon_list_register_othersocial_btn) {
                ((ItemIconSelectActivity) getActivity()).showHomepackbuzzSignupView();
            }
        }
    };
    
    protected void showEmptyIconView(Context context, ViewGroup container, ErrorTap errorTap, ErrorType errorType) 
    {
        
    }
    
    /**
     * Inflation attaches the layout to the container, so the lookups below search the container
     * and need every id present in that layout.
     */
    protected void showLoginPromotion(Context context, ViewGroup container) 
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.itemicon_list_login_view, container);
        
        TextView showDetailText1 = (TextView) container.findViewById(R.id.itemicon_list_benefit1_btn);
        // Text links are underlined, while the three registration buttons are LinearLayouts and
        // are only made clickable.
        makeTextViewUnderline(showDetailText1);
        showDetailText1.setOnClickListener(loginPageButtonClickListener);
        TextView showDetailText2 = (TextView) container.findViewById(R.id.itemicon_list_benefit2_btn);
        makeTextViewUnderline(showDetailText2);
        showDetailText2.setOnClickListener(loginPageButtonClickListener);
        TextView serviceIntroText = (TextView) container.findViewById(R.id.itemicon_list_introduction_buzz);
        makeTextViewUnderline(serviceIntroText);
        serviceIntroText.setOnClickListener(loginPageButtonClickListener);
        
        TextView loginText = (TextView) container.findViewById(R.id.itemicon_list_login);
        makeTextViewUnderline(loginText);
        loginText.setOnClickListener(loginPageButtonClickListener);
        
        LinearLayout facebookBtn = (LinearLayout) container.findViewById(R.id.itemicon_list_register_facebook_btn);
        facebookBtn.setOnClickListener(loginPageButtonClickListener);
        LinearLayout gmailBtn = (LinearLayout) container.findViewById(R.id.itemicon_list_register_gmail_btn);
        gmailBtn.setOnClickListener(loginPageButtonClickListener);
        LinearLayout otherLoginBtn = (LinearLayout) container.findViewById(R.id.itemicon_list_register_othersocial_btn);
        otherLoginBtn.setOnClickListener(loginPageButtonClickListener);
    }
    
    private TextView makeTextViewUnderline(TextView tv) {
        // ORs the flag in, so existing paint flags such as anti-aliasing are kept.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return tv;
    }
    
    /**
     * Selectable only when an adapter is set and has at least one row.
     */
    @Override
    public boolean isSelectable() {
        ListAdapter adapter = getListView().getAdapter();
        return adapter != null && adapter.getCount() > 0;
    }
    
    @Override
    protected AbsListItem.OnItemImageClickListener createDefaultItemClickListener() {
        // Taken once when the listener is created and used for clicks outside edit mode.
        final AbsListItem.OnItemImageClickListener superItemImageClickListener = super.createDefaultItemClickListener();
        return new AbsListItem.OnItemImageClickListener() {
            
            @Override
            public void onItemClicked(View itemView, AbsListItem absListItem, ImageData imageData) {
                ItemIconSelectActivity activity = (ItemIconSelectActivity) getActivity();
                // In edit mode a click only adjusts the activity's selected count and never
                // forwards to the parent listener.
                if (isEditMode()) {
                    if (absListItem instanceof NewFenrevioIconItem) {
                        // The folder comes from the item view's tag. If it is unchecked the count
                        // drops by one, and if it is checked the count rises by one.
                        NewFenrevioIconItem.NewFenrevioIconFolder folder = (NewFenrevioIconItem.NewFenrevioIconFolder) itemView.getTag();
                        if (!folder.editableDatafolder.isChecked()) {
                            activity.removeOneFromSelectedItemCount();
                        }else
                        {
                            activity.addOneFromSelectedItemCount();
                        }
                    } else if (absListItem instanceof NewFenreVioPanelBGItem) {
                        NewFenreVioPanelBGItem item = (NewFenreVioPanelBGItem)absListItem;
                        // A panel item counts as selected if any of its images is checked, so one
                        // click adds or removes a single selection for the whole panel.
                        boolean newCheckState = item.getCheckedItemCount() > 0 ? true : false;
                        if (newCheckState) {
                            activity.addOneFromSelectedItemCount();
                        } else {
                            activity.removeOneFromSelectedItemCount();
                        }
                    }
                } else {
                    // Outside edit mode the parent's listener handles the click when one exists.
                    if (superItemImageClickListener != null) {
                        superItemImageClickListener.onItemClicked(itemView, absListItem, imageData);
                    }
                }
            }
        };
    }
    
}
