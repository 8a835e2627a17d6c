/*
 * Backs a searchable, checkable app list for an adapter. initData keeps the caller's list as
 * searchItems, the search-result order, and makes two copies: originSortingItems, the fixed base
 * order, and searchWithCheckedItems, the list that is shown. doSearch starts a SearchTask on a
 * background executor. The task matches app names against the word, flags hits with setFind, moves
 * them to the front of searchItems and calls notifyDataSetChanged. That call rebuilds
 * searchWithCheckedItems with checked items first and forced-order items at their fixed slots.
 * getCount and getItem then expose only the flagged items.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.os.AsyncTask;

import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class AddAppSearchAdapter<T> extends AddAppCheckAdapter<SearchItem<T>> {
	
	/**
	 * Called on the UI thread after a search that was not cancelled, with the raw word passed to
	 * doSearch and the number of matches.
	 */
	public static interface OnSearchCompleteListener {
		void onSearchCompleted(String searchWord, int findedCount);
	}
	
	/**
	 * Results of initialMatch: MATCH_EXACTLY sorts ahead of any start position (0 or more), and
	 * NOT_MATCHED is below both, so the test "result >= MATCH_EXACTLY" keeps every kind of hit.
	 */
	private static final int NOT_MATCHED = -2;
	private static final int MATCH_EXACTLY = -1; 

    // 한글 초성 목록
    private static final char[] initList = {
            0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 
            0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 
            0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e 
    };
	
	private List<SearchItem<T>> searchItems;
	private List<SearchItem<T>> searchWithCheckedItems;
	private List<SearchItem<T>> originSortingItems;
	private SearchTask currentSearchTask;
	/**
	 * Stored without whitespace; doSearch compares the next word against it, ignoring case.
	 */
	private String searchWord = "";
	
	public void initData(List<SearchItem<T>> originItems) {
		// Not copied, so setAllFind and every search clear and refill the caller's own list.
		this.searchItems = originItems;
		this.searchWithCheckedItems = new ArrayList<SearchItem<T>>(originItems);
		this.originSortingItems = new ArrayList<SearchItem<T>>(originItems);
	}
	
	public String getSearchWord() {
		return searchWord;
	}
	
    @Override
    public int getCount() {
    	// 검색된것만 count에 들어가도록 한다. 
    	int count = 0;
    	// Only items flagged by the last search or by setAllFind count, so the adapter hides the
    	// rest without removing them.
    	for(SearchItem<T> item : searchWithCheckedItems) {
    		count += item.isFind() ? 1 : 0;
    	}
        return count;
    }

    @Override
    public SearchItem<T> getItem(int position) {
    	SearchItem<T> item = null;
    	// position은 검색된 아이템 중에서의 위치이다.
    	int count = -1;
    	int originIndex = -1;
    	// Maps a position among found items to the shown list. With flags [T, F, T] and position
    	// 1, count is 0 at index 0, still 0 at index 1 and 1 at index 2, so index 2 is returned. A
    	// position past the last found item gives null.
    	for(SearchItem<T> checkedItem : searchWithCheckedItems) {
    		count += checkedItem.isFind() ? 1 : 0;
    		originIndex++;
    		if(position == count) {
    			item = searchWithCheckedItems.get(originIndex);
    			break;
    		}
    	}
        return item; 
    }
    
    public SearchItem<T> getOriginItem(int position) {
        return originSortingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SearchItem<T>> getAllItem()
    {
        return searchWithCheckedItems;
    }
	
    public void setAllFind() {
    	// cancel(false) does not interrupt the task; the AsyncTask then calls onCancelled instead
    	// of onPostExecute, so its results are never applied.
    	if(currentSearchTask != null) {
    		currentSearchTask.cancel(false);
    		currentSearchTask = null;
    	}
    	
    	// Clearing the word lets the next doSearch run even with the word that was last searched.
    	searchWord = "";
		searchItems.clear();
		searchItems.addAll(originSortingItems);
		for(SearchItem<T> item : searchWithCheckedItems) {
			item.setFind(true);
		}
		
		notifyDataSetChanged();
	}
    
    public void doSearch(final String word, final OnSearchCompleteListener listener) {
    	String wordWithoutWhiteSpace = getWithoutWhiteSpace(word);
    	// Case and whitespace are ignored here, but the task receives the untouched word, and the
    	// listener gets that same raw word.
    	if (searchWord.equalsIgnoreCase(wordWithoutWhiteSpace))
    	{
    		// 이전 검색어와 같으면 수행 안함
    		return;
    	}
    	
    	searchWord = wordWithoutWhiteSpace;
        
        if(currentSearchTask != null) {
            currentSearchTask.cancel(false);
            currentSearchTask = null;
        }
        
        // Replacing currentSearchTask before the old task finishes makes the old task's
        // onPostExecute and onCancelled return early.
        currentSearchTask = new SearchTask(word, listener);
        currentSearchTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }
    
    private String convertWordCondition(String word) {
    	return getWithoutWhiteSpace(convertHiraganaToKatakana(word));
    }
    
    private String getWithoutWhiteSpace(String word) {
    	return word.replaceAll("\\s","");
    }
    
	private String convertHiraganaToKatakana(String input) {
        // Offset between hiragana and katakana code points
        int offset = 0x30A1 - 0x3041;

		int length = input.length();
		for(int i = 0; i < length; i++)
        {
			char oldChar = input.charAt(i);
			char newChar;
			
			// Each hiragana code point is moved by 0x60, the offset computed above; for example
			// 0x3042 becomes 0x30A2. The hex parse and print steps return the same number, so the
			// net effect is that addition. replace changes every copy of the char at once, and the
			// new char lies outside the range, so it is not shifted again.
			if((oldChar >= 0x3041 && oldChar <= 0x309F))
			{
	        	String hiraganahex = Integer.toHexString(oldChar & 0xFFFF);
	        	int hiraganadecimalNumber = Integer.parseInt(hiraganahex, 16);
	        	int katakanadecimalNumber = Integer.valueOf(hiraganadecimalNumber) + offset;
	        	String katakanahex = Integer.toString(katakanadecimalNumber, 16);
	        	int decimal1 = Integer.parseInt(String.valueOf(katakanahex), 16);
	        	
	        	newChar = (char) decimal1;
	        	
	        	input = input.replace(oldChar, newChar);
			}
        }
		
		return input;
	}

    private int initialMatch(String db, String query) {
        // A null query, or a name equal to the query, counts as an exact match. An empty query
        // against a non-empty name matches at index 0.
        if(query == null || db.equals(query)) return MATCH_EXACTLY;
        if(db.length() < query.length()) return NOT_MATCHED;

        int dlen = db.length();

        // Returns the first start index where the query fits. For "abcd" and "cd", starts 0 and 1
        // fail and 2 is returned. Once a start leaves too few chars, such as "dx" at start 3, the
        // method stops with NOT_MATCHED instead of trying further starts.
        for(int i=0; i<dlen; i++) {
            boolean match = true;
            int qlen = query.length();

            for(int j=0; j<qlen; j++) {
                if((i+j) >= dlen) return NOT_MATCHED;

                char dc = db.charAt(i+j);
                char qc = query.charAt(j);

                // 검색어가 초성이면 대상 음절을 초성으로 바꿔서 비교한다
                if(qc >= 0x3131 && qc <= 0x314e) {
                    if(dc < 0x3131 || dc > 0x314e) {
                        // A char outside the initial-consonant range is replaced by initList[(dc -
                        // 0xAC00) / 588] when that index falls inside the list. For example, dc =
                        // 0xAC00 + 2*588 gives index 2. Chars below 0xAC00 give a negative index
                        // and are left as they are.
                        int index = (dc - 0xAC00) / 588;
                        if(0 <= index && index < initList.length) {
                            dc = initList[index];
                        }
                    }
                }

                if(dc != qc) {
                    match = false;
                    break;
                }
            }

            if(match) return i;
        }

        return NOT_MATCHED;
    }
	
	class SearchTask extends AsyncTask<Void, Void, Integer> {

		private String inputWord;
		private OnSearchCompleteListener searchCompleteListener;
		private List<SearchItem<T>> searchableItems;
		/**
		 * Filled off the UI thread and read in onPostExecute, which the AsyncTask runs after
		 * doInBackground returns.
		 */
		private List<SearchResult> searchResult = new ArrayList<SearchResult>();

        class SearchResult {
            final SearchItem<T> item;
            final int matchedIndex;

            public SearchResult(SearchItem<T> searchItem, int matchedIndex) {
                this.item = searchItem;
                this.matchedIndex = matchedIndex;
            }
        }
		
		public SearchTask(String word, OnSearchCompleteListener searchCompleteListener) {
			this.searchCompleteListener = searchCompleteListener;
			inputWord = word;
			// 검색 대상은 add/remove될 수 있으므로 snapshot으로 복사해서 검색 중 리스트에 영향을 안주게한다
			this.searchableItems = new ArrayList<SearchItem<T>>(getAllItem());
		}
		
		@Override
        protected void onPreExecute() {
			// Runs on the UI thread before the background work. It restores the base order so that
			// markSearchedItems regroups hits from a known starting order.
			searchItems.clear();
			searchItems.addAll(originSortingItems);
        }

		@Override
		protected Integer doInBackground(Void... params) {
			// debounce delay
			try {
                // The 100 ms sleep lets a newer doSearch cancel this task before any matching is
                // done.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
			
			if(isCancelled()) return null;

            // The word and each name go through the same lowercasing and conversion, so the match
            // ignores case, kana type and spaces. Trim is redundant with whitespace removal but
            // harmless.
            String word = convertWordCondition(inputWord.toLowerCase(Locale.getDefault()).trim());
			for(SearchItem<T> item : searchableItems) {
				if(isCancelled()) break;

				if(item.getAppName() == null) continue;
				if(!item.isSearchable()) continue;

                String name = convertWordCondition(item.getAppName().toLowerCase(Locale.getDefault()));

                int mached = initialMatch(name, word);
                if(mached >= MATCH_EXACTLY) {
                    searchResult.add(new SearchResult(item, mached));
                }
			}

			if(isCancelled()) return null;

            // Exact matches (-1) sort first, then earlier match positions. Collections.sort is
            // stable, so equal positions keep the snapshot order.
            Collections.sort(searchResult, new Comparator<SearchResult>() {
                @Override
                public int compare(SearchResult lhs, SearchResult rhs) {
                    return lhs.matchedIndex == rhs.matchedIndex ? 0 : (lhs.matchedIndex < rhs.matchedIndex ? -1 : 1);
                }
            });
			
			return searchResult.size();
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        	// A task that has been replaced by a newer search drops its results here.
        	if(currentSearchTask != this) return;
        	
        	currentSearchTask = null;

        	markSearchedItems();
            
            if(result != null && searchCompleteListener != null) searchCompleteListener.onSearchCompleted(inputWord, result);
            
            notifyDataSetChanged();
        }
        
        private void markSearchedItems() {

            // Hits are removed and then inserted again from index 0 in sorted order. Every
            // remaining item is marked not found, so only this search's hits stay visible.
            for(SearchResult resultItem : searchResult) {
            	resultItem.item.setFind(true);
            	// 검색된 아이템은 앞쪽으로 모으기 위해 remove
            	searchItems.remove(resultItem.item);
            }
            
            for(SearchItem<T> item : searchItems) {
            	item.setFind(false);
            }
            
            int index = 0;
            for(SearchResult resultItem : searchResult) {
            	// 검색된 아이템을 앞쪽으로 모은다
            	searchItems.add(index++, resultItem.item);
            }
            
        }
		
		@Override
        protected void onCancelled() {
        	// Clears the field only if no newer task has taken it over.
        	if(currentSearchTask != this) return;
        	
        	currentSearchTask = null;
        }
	}

    public void resetSearchWithChecedItems()
    {
        // checked 아이템을 앞쪽에 둔다
        searchWithCheckedItems.clear();
        // Checked items are moved to the front: they are removed from their search position and
        // reinserted at index 0, in the order getCheckedItems returns them.
        searchWithCheckedItems.addAll(searchItems);
        searchWithCheckedItems.removeAll(getCheckedItems());
        searchWithCheckedItems.addAll(0, getCheckedItems());

        // forced ordered item 처리
        final List<SearchItem<T>> forceOrderedList = new ArrayList<SearchItem<T>>();
        for (final SearchItem<T> item : searchWithCheckedItems)
        {
            if (item.getForcedOrder() != SearchItem.ORDER_NOT_FORCED) {
                forceOrderedList.add(item);
            }
        }

        // Sorted by ascending order so that inserting a lower slot first does not shift an item
        // already placed at a higher slot. For example, orders 0 and 2 are inserted at 0 and then
        // at 2.
        Collections.sort(forceOrderedList, new Comparator<SearchItem<T>>() {
            @Override
            public int compare(SearchItem<T> lhs, SearchItem<T> rhs) {
                return lhs.getForcedOrder() - rhs.getForcedOrder();
            }
        });

        searchWithCheckedItems.removeAll(forceOrderedList);

        for (final SearchItem<T> item : forceOrderedList)
        {
            searchWithCheckedItems.add(item.getForcedOrder(), item);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The shown list must be rebuilt before observers reread getCount and getItem.
        resetSearchWithChecedItems();
        super.notifyDataSetChanged();
    }
}
