/*
 * Builds and drives the list of the user's locally stored icons, or panel backgrounds for other
 * icon types, inside the icon selection activity. The loading callback assembles the rows in
 * order. For the preset type, a fundamental row comes first, showing the current origin and custom
 * icons after the homepackbuzz server is asked whether those my-icons are prohibited. Then come
 * the root-folder image rows, or an empty-message row, and finally one row per folder or per pair
 * of folders. Each image is wrapped as EditableImageData whose editable flag is cleared when its
 * URI is in the used-icons list. The click listener either toggles checks in edit mode, keeping
 * the activity's selected count in step, or hands the tapped image to the activity.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.response.ProhibitedMyicon;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LocalIconListFragment extends ItemIconListFragment {
    
    @Override
    public boolean isSelectable() {
        return true;
    }
    
    @Override
    public void setSelectionEnabled(boolean editEnabled) {
        super.setSelectionEnabled(editEnabled);
        // After the base class switches the mode, every check on the adapter is cleared so each
        // mode change starts with nothing selected; the cast expects the adapter type that
        // createItemAdatper builds.
        final EditableListItemAdapter editableAdapter = (EditableListItemAdapter) (getListView()).getAdapter();
        if (editableAdapter != null) {
            editableAdapter.setAllUnChecked();
		}
    }
    
    @Override
    protected AbsListItem.OnItemImageClickListener createDefaultItemClickListener() {
        // The listener picks one of three edit-mode branches by the type of the clicked data or
        // row; outside edit mode it forwards a non-null image to the activity.
        return new AbsListItem.OnItemImageClickListener() {
            @Override
            public void onItemClicked(View itemView, AbsListItem absListItem, ImageData imageData) {
                ItemIconSelectActivity activity = (ItemIconSelectActivity) getActivity();
                
                // In edit mode a click toggles a check instead of selecting, and the activity's
                // selected count moves by one for each image whose check changes, so the count
                // stays equal to the checked images.
                if (isEditMode()) {
                	if (imageData instanceof EditableImageData) {
                		EditableImageData editableDatafolder = (EditableImageData) imageData;
                		// Images whose editable flag was cleared by getEditableImageDataList match
                		// a used icon; they only show a toast and never become checked.
                		if (editableDatafolder.isEditable()) {
                			editableDatafolder.setChecked(!editableDatafolder.isChecked());
                			itemView.setSelected(editableDatafolder.isChecked());
                			if (editableDatafolder.isChecked()) {
                				activity.addOneFromSelectedItemCount();
                			} else {
                				activity.removeOneFromSelectedItemCount();
                			}
                		} else {
							LauncherUtils.showToastShort(getActivity(), getString(R.string.toast_msg_currently_used_item));
                		}
                	} else if (absListItem instanceof NewLocalFolderIconItem) {
                		// A folder cell carries its folder object as the view tag, and the whole
                		// folder is checked or unchecked at once.
                		NewLocalFolderIconItem.NewLocalFolderIconItemFolder folder = (NewLocalFolderIconItem.NewLocalFolderIconItemFolder) itemView.getTag();
                		
                		// 기존에 추가된 것은 체크 불가
                		boolean hasDuplicated = false;
                		List<UsedIcon> usedIcons = getItemContext().getUsedIconsExceptEdited();
                		// The folder is refused as soon as any one of its checkable images matches
                		// an entry of the used-icons list, looked up with contains on a UsedIcon
                		// built from the image URI.
                		for (ImageData icon : folder.editableDatafolder.getAllCheckableImageData()) {
                			UsedIcon item = new UsedIcon(icon.getUri());
							if (usedIcons.contains(item)) {
								LauncherUtils.showToastShort(getItemContext().appContext, getString(R.string.toast_msg_currently_used_item));
								hasDuplicated = true;
                				break;
							}
						}
                		
                		if (!hasDuplicated) {
                			// The count moves by the number of checkable images, for example a
                			// folder with 3 checkable images adds 3 when it becomes checked and
                			// removes 3 when it becomes unchecked.
                			folder.editableDatafolder.setChecked(!folder.editableDatafolder.isChecked());
                			if (!folder.editableDatafolder.isChecked()) {
                				for (int i =0; i < folder.editableDatafolder.getAllCheckableImageData().size() ; i++) {
                					activity.removeOneFromSelectedItemCount();
								}
                			} else {
                				for (int i =0; i < folder.editableDatafolder.getAllCheckableImageData().size() ; i++) {
                					activity.addOneFromSelectedItemCount();
                				}
                			}
                		}
                		
                	} else if (absListItem instanceof NewLocalFolderPanelBGItem) {
                		NewLocalFolderPanelBGItem item = (NewLocalFolderPanelBGItem) absListItem;
                		
                		// 기존에 추가된 것은 체크 불가
                		boolean hasDuplicated = false;
                		List<ImageData> allBGList = item.getAllBGList();
                		LocalFolderEditableData editableData = item.getEditableData();
                		// A background folder can only be toggled as a whole when every one of its
                		// backgrounds is checkable; with 5 backgrounds of which 4 are checkable
                		// the sizes differ, so the toast shows and nothing changes.
                		if (allBGList.size() != editableData.getAllCheckableImageData().size()) {
							LauncherUtils.showToastShort(getItemContext().appContext, getString(R.string.toast_msg_currently_used_item));
							hasDuplicated = true;
                		}
                		
                		if (!hasDuplicated) {
                			editableData.setChecked(!editableData.isChecked());
                			
                			if (!editableData.isChecked()) {
                				for (int i =0; i < editableData.getAllCheckableImageData().size() ; i++) {
                					activity.removeOneFromSelectedItemCount();
                				}
                			} else {
                				for (int i =0; i < editableData.getAllCheckableImageData().size() ; i++) {
                					activity.addOneFromSelectedItemCount();
                				}
                			}
                		}
                	}
                } else {
                	// Outside edit mode a click with no image data does nothing.
                	if (imageData != null) {
						activity.onSelectIconItem(imageData);
					}
				}
            }
        };
    }
    
    @Override
    protected ItemIconListFragment.ListLoadingCallback getItemListLoadingCallback() {
        return new ItemListLoadingCallbackImpl();
    }

    @Override
    protected ListItemAdatper createItemAdatper(List<AbsListItem> items, ListLoadingCallback loadingCallback) {
    	EditableListItemAdapter adatper = new EditableListItemAdapter(getActivity(), items, 
    			NewLocalFolderIconItem.class, 
    			LocalRootFolderIconsItem.class, 
    			RootHeaderItem.class, 
    			RootFooterItem.class,
    			MyIconEmptyListItem.class);
    	return adatper;
    }
    
    @Override
    protected void onLoadingComplete(ListView listView, ListLoadingCallback loadingCallback) {
        updateActionBarStateByCurFragment();
    }
    
    @Override
    protected void onLoadingFailed(Throwable failedCause, ViewGroup emptyViewContinaer, ListLoadingCallback loadingCallback) {
    	Context context =  emptyViewContinaer.getContext();
    	String emptyText;
        // A null cause means loading finished with nothing to show, so an empty message is shown,
        // worded for icons with the preset type and for backgrounds otherwise; a non-null cause
        // shows the local-icon error view as an unknown server error.
        if (failedCause == null) {
        	if (getIconType().equals(ImageUris.presetType)) {
        		emptyText = getString(R.string.itemicon_select_no_icons);
        	} else {
        		emptyText = getString(R.string.itemicon_select_no_icons_bg);
        	}
            
            if (emptyText != null) {
            	LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating with the container as root attaches the layout to it, which is why the
                // text view can then be found through the container.
                inflater.inflate(R.layout.itemicon_list_error_or_empty_view, emptyViewContinaer);
                TextView tv = (TextView) emptyViewContinaer.findViewById(R.id.itemicon_error_text);
                tv.setText(emptyText);
			}
        } else {
        	showErrorView(context, emptyViewContinaer, ErrorTap.LocalIcon, ErrorType.ServerUnknownError);
        }
        // The action bar is refreshed on both the empty and the error path, as it is after a
        // successful load.
        updateActionBarStateByCurFragment();
    }
    
    @Override
    public EditableImageItem getListEditableItem() {
    	ListAdapter adapter = getListView().getAdapter();
    	// Returns the adapter itself when it implements EditableImageItem, otherwise null.
    	return adapter instanceof EditableImageItem ? (EditableImageItem) adapter : null;
    }
    
    /**
     * Row added when the root folder holds no images; its message is chosen by icon type, my-icons
     * for the preset type and panel backgrounds otherwise.
     */
    class MyIconEmptyListItem extends AbsListItem {

		public MyIconEmptyListItem(ListItemContext itemContext) {
			super(itemContext);
		}

		@Override
		public int getItemLayoutResId() {
			return R.layout.itemicon_list_localicon_error_or_empty_view;
		}

		@Override
		public void onSetupView(View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView.findViewById(R.id.itemicon_error_text);
			if (LocalIconListFragment.this.getIconType().equals(ImageUris.presetType)) {
				tv.setText(R.string.itemicon_has_no_myicon);
			} else {
				tv.setText(R.string.itemicon_has_no_mypanelbg);
			}
		}
    	
    }

    /**
     * Builds the list rows when getItems is called and keeps any load error passed to setError so
     * getError can return it.
     */
    class ItemListLoadingCallbackImpl implements ListLoadingCallback {
        private Throwable failedCause;
        
        /**
         * Joins the set's entries two at a time with a comma, in the set's iteration order: three
         * entries a, b, c give "a,b" and "c". The result length is n/2 rounded up, so 5 entries
         * give 3 strings and an empty set gives an empty array.
         */
        private String[] getStringPairFromGivenSet(Set<String> stringSet) {
        	String[] arr = stringSet.toArray(new String[0]);
        	
        	int arrSize = 0;
        	switch (arr.length % 2) {
			case 0:
				arrSize = arr.length / 2;
				break;
			case 1:
				arrSize = arr.length / 2 + 1;
				break;
			}
        	
        	String[] out = new String[arrSize];
        	
        	for (int i = 0; i < arrSize; i++) {
				StringBuilder builder  = new StringBuilder();
				// Only the final slot of an odd-sized input holds a single entry with no comma.
				if (i == arrSize -1 && arr.length %2 == 1) {
					builder.append(arr[i * 2]);
				} else {
					builder
					.append(arr[i * 2])
					.append(",")
					.append(arr[i * 2+ 1]);
				}
				
				out[i] = builder.toString();
			}
        	
        	return out;
        }
        
        @Override
        public List<AbsListItem> getItems() {
            ImageDataDao imageDataDao = getIconManager().dao;
            String iconType = getIconType();
            List<AbsListItem> iconItemList = new ArrayList<AbsListItem>();
            
            // The fundamental row with the origin and custom icons is added only for the preset
            // type and always comes first.
            if (iconType.equals(ImageUris.presetType)) {
                loadLocalFundamentalFolderIcons(iconType, iconItemList);
            }
            
            // The returned flag is true when the root folder has no images, in which case the
            // empty-message row follows instead of root rows.
            boolean hasNoLocalIcons = loadLocalRootFolderIcons(iconType,iconItemList);
            if (hasNoLocalIcons) {
				iconItemList.add(new MyIconEmptyListItem(getItemContext()));
			}
            
            Set<String> folders = imageDataDao.getAllFolderNameByContentType(iconType, "image");
            // For the preset type folders are laid out two per row, in the set's iteration order:
            // 5 folder names give rows (0,1), (2,3) and (4).
            if (iconType.equals(ImageUris.presetType)) {
            	String[] folderNames = folders.toArray(new String[0]);
            	for (int i = 0; i < folderNames.length; i += 2) {
            		AbsListItem folderIconItem;
            		 
            		String str = folderNames[i];
            		// When another folder follows, the two become one row with two folder cells.
            		// Otherwise the last folder becomes a row with one folder.
            		if (i + 1 < folderNames.length) {
            			String[] splitStr = new String[] { str, folderNames[i + 1] };
            			
                		List<ImageData> folderImageDataList1 = imageDataDao.findByTypesAndFolder(iconType, "image", splitStr[0]);
                		List<ImageData> folderImageDataList2 = imageDataDao.findByTypesAndFolder(iconType, "image", splitStr[1]);
                		
                		// Each folder's images go through getEditableImageDataList first so icons
                		// already in use are marked not editable before the cell is built.
                		folderIconItem = new NewLocalFolderIconItem(getItemContext(), new NewLocalFolderIconItem.NewLocalFolderIconItemFolder(splitStr[0], getEditableImageDataList(folderImageDataList1)), new NewLocalFolderIconItem.NewLocalFolderIconItemFolder(splitStr[1], getEditableImageDataList(folderImageDataList2)));
            		} else {
                		List<ImageData> folderImageDataList = imageDataDao.findByTypesAndFolder(iconType, "image", str);
                		folderIconItem = new NewLocalFolderIconItem(getItemContext(), new NewLocalFolderIconItem.NewLocalFolderIconItemFolder(str, getEditableImageDataList(folderImageDataList)));
            		}
            		iconItemList.add(folderIconItem);
                }
            } else {
            	// For other types each folder becomes its own background row, again with in-use
            	// images marked not editable.
            	for (String folder : folders) {
            		List<ImageData> folderImageDataList = imageDataDao.findByTypesAndFolder(iconType, "image", folder);
            		AbsListItem folderIconItem = new NewLocalFolderPanelBGItem(getItemContext(), folder, getEditableImageDataList(folderImageDataList));
            		iconItemList.add(folderIconItem);
            	}
            }
            
            return iconItemList;
        }
        
        private List<ImageData> getEditableImageDataList(
        		List<ImageData> originList) {
        	// The used-icons list is fetched once per call. An image already marked not editable
        	// stays that way; an editable one loses the flag when its URI is in the list.
        	List<UsedIcon> usedIcons = getUsedIconsExceptEdited();
        	
        	List<ImageData> editableItems = new ArrayList<ImageData>();
        	for (ImageData data : originList) {
        		EditableImageData editableData = new EditableImageData(data);
        		if (editableData.isEditable()) {
        			UsedIcon item = new UsedIcon(editableData.getUri());
            		editableData.setEditable(!usedIcons.contains(item));
				}
        		
        		editableItems.add(new EditableImageData(editableData));
        	}
        	
			return editableItems;
		}

        private void loadLocalFundamentalFolderIcons(String iconType,List<AbsListItem> iconItemList) {
        	// A null or empty origin or custom URI yields null image data, and the fundamental row
        	// then leaves that cell out.
        	String originUri = getCurOriginIconUri();
        	String customUri = getCurCustomIconUri();
        	
        	List<String> myiconIds = new ArrayList<String>();
        	
        	String originId = null;
        	String customId = null;
        	
        	ImageData originData = createImageDataFromUri(originUri, iconType);
        	ImageData customData = createImageDataFromUri(customUri, iconType);
        	
        	// Only URIs recognised as my-icon URIs contribute an id, taken from the URI's first
        	// segment, to the server query.
        	if (originUri != null && IconUtils.isMyIconUriString(originUri)) {
        		originId = IconUtils.getFirstSegmentOf(originUri);
        		myiconIds.add(originId);
        	}
        	
        	if (customUri != null && IconUtils.isMyIconUriString(customUri)) {
        		customId = IconUtils.getFirstSegmentOf(customUri);
        		myiconIds.add(customId);
        	}
        	
        	// The server is only asked about origin and custom icons whose URIs are fenrevio
        	// my-icons. Other URIs are never flagged as prohibited.
        	if (!myiconIds.isEmpty()) {
        		try {
        			// Any throwable from the server call is printed and swallowed, so the
        			// fundamental row is still added, just without prohibited flags.
        			List<ProhibitedMyicon> prohibitedMyIcon = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getProhibitedMyIcons(myiconIds);
        			if (prohibitedMyIcon != null && !prohibitedMyIcon.isEmpty()) {
        				for (ProhibitedMyicon prohibitedMyicon : prohibitedMyIcon) {
        					String iconId = String.valueOf(prohibitedMyicon.getMyiconId());
        					
        					// Each returned id is compared as a string with the origin id first
        					// and then the custom id; when both ids are equal only the origin data
        					// is flagged.
        					if (iconId.equals(originId)) {
        						// 판매 금지 아이콘 셋팅
        						originData.setProhibited(true);
        						
							} else if (iconId.equals(customId)) {
								// 판매 금지 아이콘 셋팅
								customData.setProhibited(true);
							}
        				}
        			}
				} catch (Throwable t) {
					t.printStackTrace();
				}
        		
        	}
        	
			LocalFundamentalFolderIconsItem item = new LocalFundamentalFolderIconsItem(getItemContext(), originData, customData);
            iconItemList.add(item);
        }
        
        /**
         * Returns null for a null or empty URI; otherwise data carrying the URI and type, with
         * width and height set to -1.
         */
        private ImageData createImageDataFromUri(String iconUri, String iconType) {
        	ImageData imageData = null;
    		if (TextUtils.isEmpty(iconUri)) {
    			imageData = null;
    		} else {
    			imageData = new ImageData();
    			imageData.setUri(iconUri);
    			imageData.setWidth(-1);
    			imageData.setHeight(-1);
    			imageData.setType(iconType);
    		}
    		
    		return imageData;
        }


        private boolean loadLocalRootFolderIcons(String iconType, List<AbsListItem> iconItemList) {
            List<AbsListItem> localRootFolderIcons = new ArrayList<AbsListItem>();
            
            // Images stored with a null folder make up the root folder.
            List<ImageData> rootFolderIconList = getIconManager().dao.findByTypesAndFolder(iconType, "image", null);
            boolean hasNoLocalIcons = rootFolderIconList.isEmpty();
            List<ImageData> rowIconList = null;
            // Root images are cut into rows of this size; with 4 per row, 10 images give rows of
            // 4, 4 and 2.
            int numberOfIconsPerRow = LocalRootFolderIconsItem.getNumberOfIconsByIconType(iconType);
            for (ImageData imageData: rootFolderIconList) {
                // The row list is created lazily and reset to null after each full row, so the
                // check after the loop adds a partial row only when images are left over: 8 images
                // at 4 per row leave none.
                if (rowIconList == null) {
                    rowIconList = new ArrayList<ImageData>();
                }
                rowIconList.add(imageData);
                
                if (rowIconList.size() == numberOfIconsPerRow) {
                	LocalRootFolderIconsItem item = new LocalRootFolderIconsItem(getItemContext(), iconType, getEditableImageDataList(rowIconList));
                    localRootFolderIcons.add(item);
                    rowIconList = null;
                }
            }
            if (rowIconList != null) {
                LocalRootFolderIconsItem item = new LocalRootFolderIconsItem(getItemContext(), iconType, getEditableImageDataList(rowIconList));
            	localRootFolderIcons.add(item);
            }
            
            // When any row exists, a header with a type-specific title is put in front and a
            // footer at the end, and a FooterItem is added to the main list before the whole
            // block.
            if (!localRootFolderIcons.isEmpty()) {
                String title;
            	if (getIconType().equals(ImageUris.presetType)) {
            		title = LocalIconListFragment.this.getString(R.string.itemicon_tab_title_myicon);
            	} else {
            		title = LocalIconListFragment.this.getString(R.string.itemicon_tab_title_mypanelbg);
            	}
            	
                localRootFolderIcons.add(0, new RootHeaderItem(title));
                localRootFolderIcons.add(new RootFooterItem());
                
                iconItemList.add(new FooterItem());
                iconItemList.addAll(localRootFolderIcons);
            }
            
            // The result comes from the raw query being empty, not from the number of rows built.
            return hasNoLocalIcons;
        }
        
        @Override
        public void setError(Throwable failedCause) {
            this.failedCause = failedCause;
        }
        
        @Override
        public Throwable getError() {
            return failedCause;
        }
        
        /**
         * Row showing the add-image button, a transparent icon cell and up to two cells for the
         * origin and custom icons, in that order.
         */
        class LocalFundamentalFolderIconsItem extends AbsListItem {
            private ImageData originIconImageData;
            private ImageData customIconImageData;
            
            private final int[] ICON_CONTAINER_IDS = new int[] { 
                    R.id.itemicon_row_icon_0, 
                    R.id.itemicon_row_icon_1, 
            };
            
            public LocalFundamentalFolderIconsItem(ListItemContext itemContext, ImageData originIconImageData, ImageData customIconImageData) {
                super(itemContext);
                this.originIconImageData = originIconImageData;
                this.customIconImageData = customIconImageData;
            }

            @Override
            public int getItemLayoutResId() {
                return R.layout.itemicon_list_item_fundamental;
            }

            @Override
            public void onSetupView(View convertView, ViewGroup parent) {
                ImageButton addItemBtn = (ImageButton) convertView.findViewById(R.id.itemicon_add_icon_btn);
                // The add button asks the activity to pick a new image through a pick intent.
                addItemBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemIconSelectActivity activity = (ItemIconSelectActivity) LocalIconListFragment.this.getActivity();
                        activity.addImageWithPickIntent();
                    }
                });
                
                // The transparent cell is always filled, with the preset type whatever type the
                // list shows.
                ImageData trasparentIconData = new ImageData();
                trasparentIconData.setUri(ImageUris.transparentUri.toString());
                trasparentIconData.setWidth(-1);
                trasparentIconData.setHeight(-1);
                trasparentIconData.setType(ImageUris.presetType);
                View transparentView = convertView.findViewById(R.id.itemicon_row_icon_transparent);
				fillImageContent(trasparentIconData, transparentView, itemClickListener, false);
                
                // Cells are filled left to right, so when only the custom icon exists it takes the
                // first slot and the second slot becomes invisible, keeping its space in the
                // layout.
                int iconIndex = 0;
                if (originIconImageData != null) {
                    View iconView = convertView.findViewById(ICON_CONTAINER_IDS[iconIndex++]);
                    iconView.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) iconView.findViewById(R.id.icon_menu_text);
                    textView.setText(R.string.icon_menu_default_icon);
                    
                    fillImageContent(originIconImageData, iconView, itemClickListener, false);
                }
                
                if (customIconImageData != null) {
                    View iconView = convertView.findViewById(ICON_CONTAINER_IDS[iconIndex++]);
                    iconView.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) iconView.findViewById(R.id.icon_menu_text);
                    textView.setText(R.string.icon_menu_current_icon);
                    
                    fillImageContent(customIconImageData, iconView, itemClickListener, false);
                }
                
                for (int i = iconIndex; i < ICON_CONTAINER_IDS.length; i++) {
                    convertView.findViewById(ICON_CONTAINER_IDS[i]).setVisibility(View.INVISIBLE);
                }
            }
            
            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image is read from the clicked view's tag; a view without one is
                    // ignored, otherwise the click goes to the shared item listener together with
                    // this row.
                    ImageData imageData = (ImageData) v.getTag();
                    if (imageData == null) {
                        return;
                    }
                    
                    EditableImageData editableData = null;
                    if (imageData instanceof EditableImageData) {
                    	editableData = (EditableImageData) imageData;
                    }
                    
                    boolean isChecked = editableData != null ?  editableData.isChecked() : false;
                    
                    getItemContext().itemImageClicklistener.onItemClicked(v, LocalFundamentalFolderIconsItem.this, imageData);
                }
            };
            
        }
    }

}
