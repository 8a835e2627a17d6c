/*
 * Base for sources that hand out list items in pages; the page index and count start at zero, and
 * subclasses supply getItems.
 */
package app.widget.binding;

import com.quabevik.common.ui.PageableListItem;

import java.util.List;

public abstract class PageableListSource
{
    public int pageIndex;
    public int pageCount;
    
    public PageableListSource() {
        this.pageIndex = 0;
        this.pageCount = 0;
    }
    
    public abstract List<PageableListItem> getItems();
}
