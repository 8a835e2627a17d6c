/*
 * Hosts the size-related editor panels behind a sub-tab bar and shows one of them at a time.
 * reset() rebuilds the tabs when the focused object changes, offering size and anchor tabs for any
 * object plus a fill tab for backgrounds, and then resets the visible panel. The panels live in
 * the view field of the SIZE_TYPE constants; enum constants are singletons, so this field is
 * shared by every instance of this class, and the attach and detach callbacks park and restore the
 * panels. reset does nothing until bindWidgetData has run.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailSizeView extends RelativeLayout implements FocusableWidgetView
{
	public static enum SIZE_TYPE
	{
		SIZE_SUB_SIZE( R.string.edit_size_title),
		SIZE_FILL( R.string.size_fill),
		SIZE_ANCHOR( R.string.edit_anchor_title);
		
		public final int textResId;
		public FocusableWidgetView view;
		private SIZE_TYPE( int textResId)
		{
			this.textResId = textResId;
		}
		private String getText( Context context)
		{
			return context.getString( textResId);
		}
	}
	public WidgetData widgetData;
	public AbsObjectData focusData;
	public SubTabView tabView;
	
	public String[] tabTitles = new String[0];
	public SIZE_TYPE[] sizeTypes;
	public SIZE_TYPE currentType;
	/**
	 * Holds the panels taken off the enum while this view is detached, indexed by ordinal.
	 */
	private final FocusableWidgetView[] detachedPanels = new FocusableWidgetView[SIZE_TYPE.values().length];
	
	public EditorDetailSizeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		SubTabBar.OnTabClickListener tabClickListener = new SubTabBar.OnTabClickListener()
		{
			@Override
			public void onTabClick(SubTabBar tabBar, int index)
			{
				setFcous( sizeTypes[index]);
			}
		};
		
		tabView = (SubTabView) findViewById(R.id.rotateTab);
		tabView.setOnTabClickListener(tabClickListener);
		
		SIZE_TYPE.SIZE_SUB_SIZE.view = (FocusableWidgetView) findViewById(R.id.sizeSubSize);
		SIZE_TYPE.SIZE_SUB_SIZE.view.setVisibility(View.GONE);

		SIZE_TYPE.SIZE_FILL.view = (FocusableWidgetView) findViewById(R.id.sizeFill);
		SIZE_TYPE.SIZE_FILL.view.setVisibility(View.GONE);
		
		SIZE_TYPE.SIZE_ANCHOR.view = (FocusableWidgetView) findViewById(R.id.sizeAnchor);
		SIZE_TYPE.SIZE_ANCHOR.view.setVisibility(View.GONE);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		for (SIZE_TYPE type : SIZE_TYPE.values()) {
			if (detachedPanels[type.ordinal()] != null) {
				type.view = detachedPanels[type.ordinal()];
				detachedPanels[type.ordinal()] = null;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		for (SIZE_TYPE type : SIZE_TYPE.values()) {
			// A panel is parked only if it is a child of this view, so panels that another
			// instance left in the shared enum stay untouched.
			if (type.view != null && findViewById(((View) type.view).getId()) == type.view) {
				detachedPanels[type.ordinal()] = type.view;
				type.view = null;
			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Passing null only hides the current panel. When reset calls this, the nested reset sees
	 * focusData unchanged, so it resets the panel without rebuilding the tabs.
	 */
	public void setFcous(SIZE_TYPE type)
	{
		if (currentType == type) return;

		if (null != currentType)
			currentType.view.setVisibility(View.GONE);
		currentType = type;
		
		if (null != type)
			type.view.setVisibility(View.VISIBLE);
		
		reset();
	}
	
	@Override
	public void reset()
	{
		if (widgetData == null)
			return;

		AbsObjectData newFocusData = widgetData.getFocusData();
		// 다른 widget이 선택되었을 때 새로설정한다.
		if( focusData != newFocusData)
		{
			focusData = newFocusData;
			// object를 선택했을 때 tab 중에 몇개를 표시할지 설정
			sizeTypes = new SIZE_TYPE[4];
			int count = 0;
			// Size Tab
			if (focusData != null)
			{
				sizeTypes[count++] = SIZE_TYPE.SIZE_SUB_SIZE;
				sizeTypes[count++] = SIZE_TYPE.SIZE_ANCHOR;

				// background가 선택되었을 때
				if (focusData instanceof BackgroundData)
					sizeTypes[count++] = SIZE_TYPE.SIZE_FILL;
			}
			
			// 그리고 tab 개수 설정
			String[] texts = new String[count];
			for( int i = 0; i < count; ++i)
				texts[i] = sizeTypes[i].getText( getContext());
			
			boolean process = true;
			// The adapter is replaced only when the titles differ. Moving focus between two
			// non-background objects keeps the same two tabs and their selection.
			if( tabTitles.length == texts.length)
			{
				process = false;
				for( int i = 0; i < count; ++i)
				{
					if( !texts[i].equals( tabTitles[i]))
					{
						process = true;
						break;
					}
				}
			}
			
			if( process)
			{
				tabTitles = texts;
				tabView.setAdapter(new SubTabBar.TabAdapter(getContext(), tabTitles));
			
				boolean setFirst = true;
				if( null != currentType)
				{
					//현재 설정된 type을 재활용한다.
					for( int i = 0; i < count; ++i)
					{
						if( currentType.equals( sizeTypes[i]))
						{
							tabView.setFocus( i);
							setFirst = false;
							break;
						}
					}
					// The old type is not offered for the new object (for example fill after
					// leaving a background), so the first tab is used instead. With no focus,
					// sizeTypes[0] is null and the panel is just hidden.
					if( setFirst)
					{
						setFcous( sizeTypes[0]);
						tabView.setFocus( 0);
					}
				}
				else
				{
					setFcous( sizeTypes[0]);
					tabView.setFocus( 0);
				}
			}
		}
		
		if( null != currentType) 
			currentType.view.reset();
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener)
	{

	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView previewView)
	{
		this.widgetData = widgetData;

		SIZE_TYPE.SIZE_SUB_SIZE.view.bindWidgetData( widgetData, previewView);
		SIZE_TYPE.SIZE_FILL.view.bindWidgetData( widgetData, previewView);
		SIZE_TYPE.SIZE_ANCHOR.view.bindWidgetData( widgetData, previewView);
		
		// Clearing focusData makes the next reset rebuild the tabs even if the same object stays
		// focused.
		focusData = null;
	}

}
