/*
 * Persisted folder model: a cell container whose children may only be shortcut and application
 * items, plus the folder's title, static and animated background icons, label visibility, scale
 * mode and badge state. Fields marked @Column are stored; the badge count and dot flag are not.
 * Changing the title, label flag or scale mode calls updateVersion only when the value really
 * changes. setBgIcon calls it on every call, and setBgAnimatedIcon never does. copyFrom and
 * newCopy duplicate a folder, and isSameContentAs compares two folders by title and by children in
 * any order.
 */
package com.quabevik.aqua.launcher.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.fenrevio.ContentComparable;
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Folder extends CellItemContainer implements BadgeItem, AnimatableItem, ContentComparable, PreviousItem {

    private static final String TAG = "folder model";

    @Column
    private String title;
    
    @Column
    private Icon bgIcon;

    @Column
    private Icon bgAnimatedIcon;
    
    @Column
    private boolean labelShown = true;
    
    @Column
    private String scaleMode = "";
    
    private int badgeCount = 0;
    
    private boolean drawBadgeDot;

    /**
     * Returns true only for ShortcutItem or ApplicationItem. A shortcut whose intent action is the
     * widget-picker action is rejected before the type test, so that entry never goes inside a
     * folder. Any other type, including null (instanceof is false for null), returns false.
     */
    public static boolean canHaveChild(AbsItem childItem) {
        if (childItem instanceof ShortcutItem) {
            Intent intent = ((ShortcutItem)childItem).getIntent();
            if (intent != null && "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER".equals(intent.getAction()))
                return false;
        }

        if ((childItem instanceof ShortcutItem) || (childItem instanceof ApplicationItem))
            return true;

        return false;
    }

    @Override
    public void addChildAt(AbsItem child, int location) {
        // Doing the check in this override applies the canHaveChild rule to every insertion that
        // goes through addChildAt.
        if (canHaveChild(child))
        	super.addChildAt(child, location);
        else {
            // Children a folder cannot hold are dropped without being added.
            LauncherApplication.getInstance2();
            new RuntimeException();
        }
    }
    
	@Override
	public void copyFrom(AbsItem item) {
		super.copyFrom(item);
		
		// A non-Folder source copies only the base state handled by super.copyFrom.
		if (item instanceof Folder) {
            Folder folder = (Folder)item;
            
			title = folder.title;
			// The static icon reference is shared with the source. The animated icon is rebuilt
			// through AnimatedIcon.copyFrom so the copy gets its own drawable, and the cast
			// assumes any non-null bgAnimatedIcon is an AnimatedIcon. drawBadgeDot is not copied.
			bgIcon = folder.bgIcon;
            bgAnimatedIcon = folder.bgAnimatedIcon != null ? Icon.AnimatedIcon.copyFrom((Icon.AnimatedIcon)folder.bgAnimatedIcon) : null;
			labelShown = folder.labelShown;
			scaleMode = folder.scaleMode;
			badgeCount = folder.badgeCount;
		}
	}

    public List<AbsItem> getAllChild() {
    	// Builds a new list on each call, so adding to or removing from it leaves the folder's own
    	// children unchanged.
    	List<AbsItem> children = new ArrayList<AbsItem>();
    	for (int i=0; i<getChildCount(); i++) {
    		children.add(getChildAt(i));
    	}
    	
    	return children;
    }

    @Override
    public int getBadgeCount() {
        return badgeCount;
    }

    public Icon getBgAnimatedIcon() {
        return bgAnimatedIcon;
    }

    public Icon getBgIcon() {
		return bgIcon;
	}

    public Drawable getBgIconDrawable() {
        // The animated background wins when present. Otherwise the static icon's drawable is used,
        // and the result is null when neither icon is set.
        if (hasCustomAnimatedIcon())
            return bgAnimatedIcon.getDrawable();
        
        return bgIcon != null ? bgIcon.getDrawable() : null;
    }

    public Drawable getBgIconDrawableWithoutAnimation() {
        return bgIcon != null ? bgIcon.getDrawable() : null;
    }

    /**
     * On a Panel, the result is the panel's index among its parent's children; for example, a
     * folder on the third panel gives 2. In the Dock the result is -1, and any other parent, or
     * none, gives Integer.MIN_VALUE.
     */
    @Override
    public int getItemPage() {
        ItemContainer parent = getParent();

        if (parent instanceof Panel) {
            return ((Panel)parent).getParent().indexOfChild((Panel)parent);
        } else if (parent instanceof Dock) {
            return -1;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public String getRelatedMyiconUri() {
        // Only a static background whose drawable is a MyIconErrorDrawable yields a URI. The
        // animated icon is never considered, and every other case returns null.
        if (getBgIconDrawableWithoutAnimation() instanceof MyIconErrorDrawable) {
            if(((MyIconErrorDrawable)getBgIconDrawableWithoutAnimation()).getUri() != null) {
                return ((MyIconErrorDrawable)getBgIconDrawableWithoutAnimation()).getUri();
            }
        }

        return null;
    }

    public String getScaleMode() {
        return scaleMode;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasCustomAnimatedIcon() {
        return bgAnimatedIcon != null;
    }
    
	public boolean hasCustomIcon() {
		// Only a MyIcon background counts as custom; resource, bitmap and application icons do
		// not.
		return bgIcon instanceof Icon.MyIcon;
	}

    @Override
    public boolean isDrawBadgeDot() {
        return drawBadgeDot;
    }
    
    public boolean isEmpty() {
        return getChildCount() == 0;
    }

	public boolean isLabelShown() {
		return labelShown;
	}

    @Override
    public boolean isSameContentAs(Object item) {
	    // Folders match regardless of child order. The child counts must be equal, each child here
	    // must content-match some child of the other folder, and the titles must be equal under
	    // TextUtils.equals, where two nulls match. Matching is not one-to-one: children [A, A]
	    // against [A, B] pass the child checks because each A finds the other folder's A.
	    if (!(item instanceof Folder))
	        return false;

        Folder comparedItem = (Folder)item;

        if (getChildCount() != comparedItem.getChildCount())
            return false;

        boolean isChildrenAllExist;

        for (int i=0; i<getChildCount(); i++) {
            isChildrenAllExist = false;
            // Children on both sides are treated as ShortcutItem for the per-child content
            // comparison.
            ShortcutItem comparingChild = (ShortcutItem)getChildAt(i);

            for (int j=0; j<comparedItem.getChildCount(); j++) {
                ShortcutItem comparedChild = (ShortcutItem)comparedItem.getChildAt(j);

                if (comparingChild.isSameContentAs(comparedChild)) {
                    isChildrenAllExist = true;
                    break;
                }
            }

            if (isChildrenAllExist == false)
                return false;
        }

        return TextUtils.equals(getTitle(), comparedItem.getTitle());
    }

    @Override
    public void setBadgeCount(int count) {
        badgeCount = count;
    }

    public void setBgAnimatedIcon(Icon bgAnimatedIcon) {
        this.bgAnimatedIcon = bgAnimatedIcon;

        // When the new drawable is an AnimatedIconDrawable, it gets a back-reference to this
        // folder as its animatableItem. The getDrawable call here also creates the drawable if it
        // does not exist yet.
        if (bgAnimatedIcon instanceof Icon.AnimatedIcon) {
            if (bgAnimatedIcon.getDrawable() instanceof AnimatedIconDrawable) {
                ((AnimatedIconDrawable)bgAnimatedIcon.getDrawable()).animatableItem = this;
            }
        }
    }

    public void setBgIcon(Icon bgIcon) {
		this.bgIcon = bgIcon;
        // Runs even when the same icon is set again.
        updateVersion();
	}

    @Override
    public void setDrawBadgeDot(boolean drawBadgeDot) {
        this.drawBadgeDot = drawBadgeDot;
    }

    public void setLabelShown(boolean labelShown) {
		if (this.labelShown != labelShown) {
			this.labelShown = labelShown;
            updateVersion();
		}
	}
	
	public void setScaleMode(String scaleMode) {
		// Null-safe comparison: null to null counts as unchanged, so no version bump happens.
		if (!(this.scaleMode == null ? scaleMode == null : this.scaleMode.equals(scaleMode))) {
			this.scaleMode = scaleMode;
            updateVersion();
		}
	}

    public void setTitle(String title) {
        if (!(this.title == null ? title == null : this.title.equals(title))) {
            this.title = title;
            updateVersion();
        }
    }

    @Override
	public Folder newCopy() {
		// The copy starts from a new empty Folder and takes all of its state from copyFrom.
		Folder newFolder = new Folder();
		newFolder.copyFrom(this);
		return newFolder;
	}

	@Override
	public boolean isHeaderItem() {
		return false;
	}

}
