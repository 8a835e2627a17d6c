/*
 * Converts launcher model items to and from their XML counterparts through a handler looked up by
 * the exact runtime class of the input. toXItem serializes with the handler's toXml; bitmap icons
 * and previews become numbered file URIs drawn from one shared UriProvider. toAbsItem rebuilds the
 * model with createItem, loading images through ImageLoader, and gives shortcuts and widgets
 * FakeItemData built from their preview, size and extra fields. The static helpers encode icons
 * and cell rectangles as strings in the formats that both directions read and write.
 */
package app.fenrevio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.ads.AppUtils2;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.resource.ImageLoader;
import app.fenrevio.resource.UriSource;
import logging.ErrorLogger;
import app.text.TextBuilders;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.aqua.homepackxml.XBuiltInWidget;
import com.quabevik.aqua.homepackxml.XDesktop;
import com.quabevik.aqua.homepackxml.XDock;
import com.quabevik.aqua.homepackxml.XFolder;
import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XPanel;
import com.quabevik.aqua.homepackxml.XShortcut;
import com.quabevik.aqua.homepackxml.XWidget;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <App item>
 * XPanel
 * XWidget
 * XBuiltInWidget
 * XShortcut
 *
 * <Layout item>
 * XFolder
 * XDock
 * XDesktop
 *
 */
public class ItemConverter {

	/**
	 * Used by the widget provider check in toXml and passed as the context to every createItem
	 * call.
	 */
	public Context context;

	/**
	 * This one instance serves every toXml call of the converter, so file and screenshot numbers
	 * keep rising across items; handlers cast it to UriProvider.
	 */
	public UriSource uriSource;
	
	/**
	 * Keys are exact classes, so a subclass that isn't registered here finds no handler and its
	 * conversion returns null.
	 */
	public final Map<Class<?>, ItemHandler<?,?>> handlersByType = new HashMap<Class<?>, ItemHandler<?,?>>();

	/**
	 * This is an out-parameter filled by BitmapUtils.createTrimmedBitmap and read right after each
	 * trim; it is reused across createFakeData calls.
	 */
	public int[] previewOffsets = new int[2];
	
	public class UriProvider implements UriSource {
		/**
		 * Counts panel screenshots under the scr scheme, separately from fileCounter.
		 */
		public int screenshotCounter = 0;
		public int fileCounter = 0;

		public UriProvider(IconManager iconManager) {
		}
		
		/**
		 * The counter is post-incremented, so the first call yields path segment 0, the next 1,
		 * and so on. parseIcon reads that first segment back as the name it passes to
		 * ImageLoader.openStream.
		 */
		public Uri nextUri() {
			return new Uri.Builder().scheme("file").appendPath(fileCounter++ + "").build();
		}
	}
	
	public ItemConverter(Context context, IconManager storage) {
		this.uriSource = new UriProvider(storage);
		this.context = context;

		// Each handler is registered under both its XML class and its model class, so one instance
		// serves both directions. XBuiltInWidget shares the widget handler with XWidget.
		ItemHandler<?, ?> panelHandler = new PanelHandler();
		handlersByType.put(XPanel.class, panelHandler);
		handlersByType.put(Panel.class, panelHandler);

		ItemHandler<?, ?> widgetHandler = new WidgetHandler();
		handlersByType.put(XWidget.class, widgetHandler);
		handlersByType.put(XBuiltInWidget.class, widgetHandler);
		handlersByType.put(AppWidgetItem.class, widgetHandler);
		
		ItemHandler<?, ?> shortcutHandler = new ShortcutHandler();
		handlersByType.put(XShortcut.class, shortcutHandler);
		handlersByType.put(ShortcutItem.class, shortcutHandler);

		ItemHandler<?, ?> folderHandler = new FolderHandler();
		handlersByType.put(XFolder.class, folderHandler);
		handlersByType.put(Folder.class, folderHandler);

		ItemHandler<?, ?> dockHandler = new DockHandler();
		handlersByType.put(XDock.class, dockHandler);
		handlersByType.put(Dock.class, dockHandler);

		ItemHandler<?, ?> desktopHandler = new DesktopHandler();
		handlersByType.put(XDesktop.class, desktopHandler);
		handlersByType.put(Desktop.class, desktopHandler);
	}
	
	/**
	 * A null icon or an unrecognised subtype yields null. For BitmapIcon only a numbered file URI
	 * is produced; this method writes no bitmap data.
	 */
	public static String iconToString(Icon icon, UriSource provider) {
		if(icon instanceof Icon.MyIcon) {
			return ((Icon.MyIcon)icon).getUri().toString();
		}
		else if(icon instanceof Icon.AnimatedIcon) {
			return ((Icon.AnimatedIcon)icon).getUri().toString();
		}
		else if(icon instanceof Icon.ResourceIcon) {
			Icon.ResourceIcon resourceIcon = (Icon.ResourceIcon)icon;
			// The package and resource names become two path segments under the res scheme, and
			// parseIcon hands this URI back to IconUtils.iconFromUri.
			return new Uri.Builder().scheme("res").appendPath(resourceIcon.getPackageName()).appendPath(resourceIcon.getResourceName()).build().toString();
		}
		else if(icon instanceof Icon.BitmapIcon) {
			return ((UriProvider)provider).nextUri().toString();
		}
		else if(icon instanceof Icon.TransparentIcon) {
			return new Uri.Builder().scheme("transparent").build().toString();
		}
		else {
			return null;
		}
	}
	
	public static Icon parseIcon(Context context, String uri, ImageLoader imageLoader) {
		// A null or empty string gives null, so an absent icon field maps to no icon.
		if(TextUtils.isEmpty(uri))
			return null;

		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		Uri u = Uri.parse(uri);
		String scheme = u.getScheme();
		
		if(scheme.equals("file")) {
			List<String> segs = u.getPathSegments();
			// Only the first path segment is used, matching UriProvider.nextUri. If openStream
			// returns null, control falls through to return null.
			InputStream is = imageLoader.openStream(segs.get(0));
			if(is != null) {
				Bitmap bitmap = imageLoader.decodeBitmap(is, densityDpi);
				return new Icon.BitmapIcon(bitmap);
			}
		}
		else if(scheme.equals("res") || scheme.equals("transparent")  
			|| scheme.equals("myicon") || scheme.equals("image") 
			|| scheme.equals("animatedimage") || scheme.equals("animatedmyicon")) {
			
			return IconUtils.iconFromUri(u);
		}
		
		return null;
	}
	
	public static String cellRectToString(CellRect cellRect) {
		// The format is cellX,cellY,spanX,spanY, so a 2x1 item at column 0, row 3 gives 0,3,2,1,
		// and parseCellRect reads the same order.
		return cellRect.getCellX() + "," + cellRect.getCellY() + "," + cellRect.getSpanX() + "," + cellRect.getSpanY();
	}
	
	public static CellRect parseCellRect(String cell) {
		// Fewer than four parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
		// throws NumberFormatException.
		String[] strings = cell.split(",");
		return new CellRect(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]), Integer.parseInt(strings[3]));
	}
	
	public class PanelHandler extends ItemHandler<Panel, XPanel> {
		@Override
		public Panel createItem(Context context, XPanel item, ImageLoader imageLoader){
			Panel panel = new Panel();
			// The first value is the X cell count and the second the Y count, mirroring
			// numXCells,numYCells in toXml; for example, 4,5 gives a 4 by 5 grid.
			String grids[] = item.getGrid().split(",");
			panel.setGridSize(Integer.parseInt(grids[0]), Integer.parseInt(grids[1]));
			panel.setBackground(parseIcon(context, item.getBackground(), imageLoader));
			String inMargin = item.getInMargin();
			// Absent margins leave Panel's own values in place, while toXml always writes both
			// margins back.
			if(inMargin != null)
				panel.setInMargin(Integer.valueOf(inMargin));
			String outMargin = item.getOutMargin();
			if(outMargin != null)
				panel.setOutMargin(Integer.valueOf(outMargin));
			
			return panel;
		}

		@Override
		public XPanel toXml(UriSource p, Panel item) {
			Panel panel = item;
			XPanel panelXml = new XPanel();
			UriProvider provider = (UriProvider) p;
			// Each serialized panel takes the next scr number. createItem never reads the
			// screenshot, and parseIcon does not accept the scr scheme.
			panelXml.setScreenshot(new Uri.Builder().scheme("scr").appendPath("" + provider.screenshotCounter++).build().toString());
			panelXml.setGrid(panel.getNumXCells() + "," + panel.getNumYCells());
			panelXml.setBackground(iconToString(panel.getBackground(), p));
			panelXml.setInMargin(String.valueOf(panel.getInMargin())); 
			panelXml.setOutMargin(String.valueOf(panel.getOutMargin()));
			
			return panelXml;
		}
	}
	
	public class WidgetHandler extends ItemHandler<AppWidgetItem, XWidget> {
		@Override
		public AppWidgetItem createItem(Context context, XWidget item, ImageLoader imageLoader){
			AppWidgetItem appWidgetItem = new AppWidgetItem();
			appWidgetItem.setCellRect(parseCellRect(item.getCell()));
			// The provider is read as a flattened component; ComponentName.unflattenFromString
			// returns null when the string has no slash.
			appWidgetItem.setProviderName(ComponentName.unflattenFromString(item.getProvider()));

			return appWidgetItem;
		}

		@Override
		public XWidget toXml(UriSource uriSource, AppWidgetItem item) {
			AppWidgetItem appWidgetItem = item;

			XWidget xAppWidget;

			ComponentName cn = appWidgetItem.getProviderName();
			// Providers recognised by WidgetProviderUtils are written as XBuiltInWidget and all
			// others as XWidget; both map back to AppWidgetItem through this handler.
			if(WidgetProviderUtils.isWidgetProvider(context, cn))
				xAppWidget = new XBuiltInWidget();
			else
				xAppWidget = new XWidget();

			xAppWidget.setCell(cellRectToString(appWidgetItem.getCellRect()));
			xAppWidget.setProvider(appWidgetItem.getProviderName().flattenToShortString());
			UriProvider provider = (UriProvider) uriSource;
			// Preview and extra each take a fresh file number, so every widget uses two; toAbsItem
			// reads them back into FakeItemData.
			xAppWidget.setPreview(provider.nextUri().toString());

			xAppWidget.setExtra(provider.nextUri().toString());

			return xAppWidget;
		}
	}

	/**
	 * Builds FakeItemData from serialized fields: component, numeric version, extra bytes, a
	 * preview bitmap with its size and offsets, and a system app kind. Any exception is logged and
	 * null is returned, so callers may receive null fake data.
	 */
	public final FakeItemData createFakeData(Context context, ImageLoader imageLoader,
		ComponentName appCmpName,
		String appCmpVersion,
		String preview, int previewWidth, int previewHeight, int previewOffsetX, int previewOffsetY,
		String extraDataUri,
		String systemAppKind
	) {
		try {
			FakeItemData fakeData = new FakeItemData();
			fakeData.setAppComponentName(appCmpName);

			// A non-numeric version is logged and left unset instead of failing the whole build.
			if(appCmpVersion != null) {
				try {
					fakeData.setAppCmpVersion(Integer.valueOf(appCmpVersion));
				} catch (NumberFormatException e) { ErrorLogger.logException(e); }
			}
			
			if(extraDataUri != null) {
				// Widget service and local URIs are stored as the bytes of the URI string itself,
				// using the platform default charset, instead of being opened as a stream.
				if(AppUtils2.isWidgetServiceUri(extraDataUri) || AppUtils2.isWidgetLocalUri(extraDataUri)) {
					fakeData.setExtraDatas(extraDataUri.getBytes());
				}
				else {
					byte[] extraData = null;
					InputStream is = imageLoader.openStream(extraDataUri);
					try {
						// Reading continues only while available() reports bytes ready, so a
						// stream that reports 0 at the start leaves extraData null.
						if(is != null && is.available() != 0) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							for(int count = is.available(); count > 0; count = is.available()) {
								int readCount;
								// imageLoader.buffer is scratch space shared with the loader; only
								// the readCount bytes just read are copied out.
								if ((readCount = is.read(imageLoader.buffer)) > 0)
									os.write(imageLoader.buffer, 0, readCount);
							}
							os.close();
		
							extraData = os.toByteArray();
						}
					} finally {
						// The stream is closed even when reading throws, and that exception still
						// reaches the outer catch, which returns null.
						if(is != null)
							is.close();
					}

					fakeData.setExtraDatas(extraData);
				}
			}

			if(preview != null) {
				int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
				InputStream is = imageLoader.openStream(preview);
				Bitmap bitmap = imageLoader.decodeBitmap(is, densityDpi);

				// Below loader version 6, width and height are taken from the decoded bitmap
				// before trimming, so they describe the untrimmed size, and the offsets come from
				// createTrimmedBitmap. From version 6 on, or when decoding gave null, the stored
				// numbers are converted from the source density to this device's density instead.
				if(bitmap != null && imageLoader.version < 6) {
					fakeData.setPreviewWidth(bitmap.getWidth());
					fakeData.setPreviewHeight(bitmap.getHeight());
					try {
						bitmap = BitmapUtils.createTrimmedBitmap(bitmap, previewOffsets);
						fakeData.setPreviewOffsetX(previewOffsets[0]);
						fakeData.setPreviewOffsetY(previewOffsets[1]);
					} catch(OutOfMemoryError oome) {
						/* if a memory error occurs, just return original bitmap */
					}
				}
				else {
					int x = BitmapUtils.convertDimensition(imageLoader.sourceDensityDpi, densityDpi, previewOffsetX);
					int y = BitmapUtils.convertDimensition(imageLoader.sourceDensityDpi, densityDpi, previewOffsetY);
					int width = BitmapUtils.convertDimensition(imageLoader.sourceDensityDpi, densityDpi, previewWidth);
					int height = BitmapUtils.convertDimensition(imageLoader.sourceDensityDpi, densityDpi, previewHeight);
					fakeData.setPreviewOffsetX(x);
					fakeData.setPreviewOffsetY(y);
					fakeData.setPreviewWidth(width);
					fakeData.setPreviewHeight(height);
				}

				// If the preview failed to decode, this sets a null icon.
				fakeData.setIcon(bitmap);
			}

			if(systemAppKind != null) {
				// An unknown name makes valueOf throw IllegalArgumentException, which the outer
				// catch turns into a null result.
				fakeData.setSystemAppKind(FakeItemData.SystemAppKind.valueOf(systemAppKind));
			}

			return fakeData;
		} catch(Exception e) {
			ErrorLogger.logException(e);
			return null;
		}
	}
	
	public class ShortcutHandler extends ItemHandler<ShortcutItem, XShortcut> {
		@Override
		public ShortcutItem createItem(Context context, XShortcut item, ImageLoader imageLoader){
			XShortcut xShortcut = item;

			ShortcutItem shortcutItem = new ShortcutItem();
			shortcutItem.setCellRect(parseCellRect(xShortcut.getCell()));

			try {
				// A malformed intent string is logged and leaves no original intent, while the
				// other fields still load.
				String intentStr = xShortcut.getIntent();
				if(intentStr != null)
					shortcutItem.setOriginalIntent(parseShortcutIntent(intentStr));
			} catch (URISyntaxException e) { ErrorLogger.logException(e); }

			shortcutItem.setOriginalIcon(parseIcon(context, xShortcut.getOriginalIcon(), imageLoader));
			shortcutItem.setCustomIcon(parseIcon(context, xShortcut.getCustomIcon(), imageLoader));
			shortcutItem.setCustomAnimatedIcon(parseIcon(context, xShortcut.getCustomAnimatedIcon(), imageLoader));
			shortcutItem.setOriginalTitle(xShortcut.getOriginalTitle());
			shortcutItem.setCustomTitle(xShortcut.getCustomTitle());
			String titleColor = xShortcut.getTitleColor();
			if(titleColor != null)
				shortcutItem.setCustomTitleColor(new BigInteger(titleColor.replace("#", ""), 16).intValue());
			// Boolean.valueOf is true only for "true" in any case, so a missing value means the
			// label is hidden.
			shortcutItem.setLabelShown(Boolean.valueOf(xShortcut.getLabelShown()));
			shortcutItem.setScaleMode(xShortcut.getScaleMode());

			return shortcutItem;
		}

		/**
		 * Drops the selector and every URI grant flag, so a shortcut read from a fenrevio launches
		 * without granting read, write, persistable or prefix URI access.
		 */
		private Intent parseShortcutIntent(String intentStr) throws URISyntaxException {
			Intent intent = Intent.parseUri(intentStr, 0);
			intent.setSelector(null);
			intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			return intent;
		}

		@Override
		public XShortcut toXml(UriSource uriSource, ShortcutItem item){
			ShortcutItem shortcutItem = item;
			
			XShortcut xShortcut = new XShortcut();
			xShortcut.setCell(cellRectToString(shortcutItem.getCellRect()));
			
			ComponentName cn = null;
			// The component comes from the application data for app shortcuts and from the fake
			// data for fake ones; any other shortcut writes no component.
			if(shortcutItem.isApplication())
				cn = shortcutItem.getApplicationData().getComponentName();
			else if(shortcutItem.isFake())
				cn = shortcutItem.getFakeData().getAppComponentName();
			
			if(cn != null)
				xShortcut.setComponent(cn.flattenToShortString());

			Intent intent = shortcutItem.getOriginalIntent();
			if(intent != null)
				xShortcut.setIntent(intent.toUri(0));

			xShortcut.setOriginalTitle(shortcutItem.getOriginalTitle());
			xShortcut.setOriginalIcon(iconToString(shortcutItem.getOriginalIcon(), uriSource));
			if(shortcutItem.hasCustomIcon())
				xShortcut.setCustomIcon(iconToString(shortcutItem.getCustomIcon(), uriSource));
			if(shortcutItem.hasCustomAnimatedIcon())
				xShortcut.setCustomAnimatedIcon(iconToString(shortcutItem.getCustomAnimatedIcon(), uriSource));
			if(shortcutItem.hasCustomTitle())
				xShortcut.setCustomTitle(shortcutItem.getCustomTitle());
			if(shortcutItem.hasCustomTitleColor())
				xShortcut.setTitleColor(TextBuilders.startBuilder("#").append(new BigInteger(String.valueOf(shortcutItem.getCustomTitleColor())).toString(16)).toString());

			// Every shortcut takes one file number for its preview, whatever its icon type.
			xShortcut.setPreview(((UriProvider)uriSource).nextUri().toString());

			xShortcut.setLabelShown(String.valueOf(shortcutItem.isLabelShown()));
			xShortcut.setScaleMode(shortcutItem.getScaleMode());

			return xShortcut;
		}
	}
	
	public class FolderHandler extends ItemHandler<Folder, XFolder> {
		@Override
		public Folder createItem(Context context, XFolder item, ImageLoader imageLoader){
			XFolder xFolder = item;

			Folder folder = new Folder();
			folder.setBgIcon(parseIcon(context, xFolder.getBgIcon(), imageLoader));
			folder.setBgAnimatedIcon(parseIcon(context, xFolder.getBgAnimatedIcon(), imageLoader));
			folder.setCellRect(parseCellRect(xFolder.getCell()));
			folder.setTitle(xFolder.getTitle());
			folder.setLabelShown(Boolean.valueOf(xFolder.getLabelShown()));
			folder.setScaleMode(xFolder.getScaleMode());

			return folder;
		}

		@Override
		public XFolder toXml(UriSource uriSource, Folder item){
			Folder folder = item;

			XFolder xFolder = new XFolder();
			xFolder.setBgIcon(iconToString(folder.getBgIcon(), uriSource));
			// The animated icon is written only when set, while bgIcon is always written and may
			// be null.
			if(folder.hasCustomAnimatedIcon())
				xFolder.setBgAnimatedIcon(iconToString(folder.getBgAnimatedIcon(), uriSource));
			xFolder.setCell(cellRectToString(folder.getCellRect()));
			xFolder.setTitle(folder.getTitle());
			xFolder.setLabelShown(String.valueOf(folder.isLabelShown()));
			xFolder.setScaleMode(folder.getScaleMode());
			xFolder.setPreview(((UriProvider)uriSource).nextUri().toString());

			return xFolder;
		}
	}
	
	public class DockHandler extends ItemHandler<Dock, XDock> {
		@Override
		public Dock createItem(Context context, XDock item, ImageLoader imageLoader){
			// Dock and Desktop carry no fields here, so both directions produce empty objects.
			return new Dock();
		}

		@Override
		public XDock toXml(UriSource uriSource, Dock item){
			return new XDock();
		}
	}
	
	public class DesktopHandler extends ItemHandler<Desktop, XDesktop> {
		@Override
		public Desktop createItem(Context context, XDesktop item, ImageLoader imageLoader){
			return new Desktop();
		}

		@Override
		public XDesktop toXml(UriSource uriSource, Desktop item){
			return new XDesktop();
		}
	}
	
	@SuppressWarnings("unchecked")
	public AbsItem toAbsItem(XItem xitem, ImageLoader imageLoader)
	{
		// The unchecked cast is sound only because each key maps to the handler for that exact
		// class; unregistered types return null instead of throwing.
		ItemHandler<AbsItem, XItem> handler = (ItemHandler<AbsItem, XItem>)handlersByType.get(xitem.getClass());
		if(handler == null)
			return null;
		
		AbsItem item = handler.createItem(context, xitem, imageLoader);
		// Only shortcuts and widgets get FakeItemData, built after createItem has set the basic
		// fields.
		if(item instanceof FakeableItem) {
			if(item instanceof ShortcutItem) {
				XShortcut xShortcut = (XShortcut)xitem;
				ShortcutItem shortcutItem = (ShortcutItem)item;
				ComponentName cn = null;
				String appCmpVersion = xShortcut.getComponentVersion();
				String comp = xShortcut.getComponent();
				if(comp != null)
					cn = ComponentName.unflattenFromString(comp);
				
				Icon customIcon = shortcutItem.getCustomIcon();
				
				// Shortcuts pass no extra data, and widgets (below) pass no system app kind.
				FakeItemData fakeData = createFakeData(context, imageLoader,
					cn,
					appCmpVersion,
					xShortcut.getPreview(), xShortcut.getPreviewWidth(), xShortcut.getPreviewHeight(),
					xShortcut.getPreviewOffsetX(),
					xShortcut.getPreviewOffsetY(),
					null /*extras*/, xShortcut.getSystemAppKind()
				);
				
				shortcutItem.setFakeData(fakeData);
			}
			else if(item instanceof AppWidgetItem) {
				AppWidgetItem appWidgetItem = (AppWidgetItem)item;
				XWidget xWidget = (XWidget)xitem;
				
				// A widget reuses the provider already parsed by createItem as its component.
				ComponentName cn = appWidgetItem.getProviderName();
				
				FakeItemData fakeData = createFakeData(context, imageLoader,
					cn,
					xWidget.getProviderVersion(),
					xWidget.getPreview(), xWidget.getPreviewWidth(), xWidget.getPreviewHeight(),
					xWidget.getPreviewOffsetX(),
					xWidget.getPreviewOffsetY(),
					xWidget.getExtra(), null /*systemAppKind*/
				);
				
				appWidgetItem.setFakeData(fakeData);
			}
		}

		return item;
	}

	@SuppressWarnings("unchecked")
	public XItem toXItem(AbsItem item)
	{
		// The lookup is by exact model class, the same way toAbsItem looks up XML classes.
		ItemHandler<AbsItem, XItem> handler = (ItemHandler<AbsItem, XItem>)handlersByType.get(item.getClass());
		if(handler == null)
			return null;

		return handler.toXml(uriSource, item);
	}
}
