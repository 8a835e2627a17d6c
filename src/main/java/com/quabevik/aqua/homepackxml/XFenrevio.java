/*
 * Reads and writes the root element of a fenrevio document as XML and checks it for required
 * content. unmarshal(String) sends a pull parser through the inherited reflective reader, which
 * fills the three text fields and builds children through addChild. addChild and removeChild keep
 * the four typed fields in step with the inherited child list. Writing emits an XML declaration
 * and then the inherited writer, capped at a version number that also stands in for the stored
 * version text while it runs. validate checks a parsed tree, and visit walks it depth first with
 * one visitor call per recognised item.
 */
package com.quabevik.aqua.homepackxml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Root element of a fenrevio document. It holds at most one workspace, applications, restrictable
 * and animated child, each tracked in its own field.
 */
@Children({XWorkspace.class, XApplications.class, XRestrictable.class, XAnimated.class})
@Tag(value="fenrevio", version=1)
public class XFenrevio extends XItemContainer {
	
	// Schema version numbers, compared with each @Tag version when marshalling: an element or
	// field whose tag version is above the chosen cap is left out.
	public class VERSION {
		public static final int VERSION_1 = 1;
		public static final int VERSION_2 = 2;
		public static final int VERSION_3 = 3;
		public static final int VERSION_4 = 4;
		public static final int VERSION_5 = 5;
		public static final int VERSION_6 = 6;
		public static final int VERSION_7 = 7;
		public static final int VERSION_8 = 8;
		public static final int VERSION_10 = 10;
		public static final int VERSION_11 = 11;
		public static final int VERSION_12 = 12;
		public static final int VERSION_13 = 13;
		public static final int VERSION_14 = 14;
		public static final int VERSION_15 = 15;
		public static final int VERSION_16 = 16;

		/**
		 * Default cap for marshalToString() and the inherited marshal(Writer); at 16, restrictable
		 * (version 13) and the panel margins (version 3) are included.
		 */
		public static final int CURRENT_VERSION = VERSION_16;
	}
	
	// Read by the inherited reflective unmarshal and written as text sub-elements named by the
	// tag, e.g. <version>16</version>; a null field is not written.
	@Tag(value="version", version=VERSION.VERSION_1)
	private String version;
	
	@Tag(value="density-dpi", version=VERSION.VERSION_1)
	private String densityDpi;
	
	@Tag(value="description", version=VERSION.VERSION_1)
	private String description;
	
	// These fields carry no @Tag, so the reflective marshal skips them; the children are written
	// once, from the inherited child list.
	private XWorkspace workspace;
	private XApplications applications;
	private XRestrictable restrictable;
	private XAnimated animated;
	
	public XFenrevio() {	
	}
	
	public XFenrevio(String marshaledStr) throws XmlPullParserException {
		unmarshal(marshaledStr);
	}
	
	@Override
	public void addChild(XItem child) {
		// The old child of the same type is detached before the field is overwritten, because
		// removeChild finds it by comparing with the field. Other item types are appended with no
		// field, and null matches no test and is then ignored by the superclass.
		if (child instanceof XWorkspace) {
			removeChild(workspace);
			workspace = (XWorkspace)child;
		} else if (child instanceof XApplications) {
			removeChild(applications);
			applications = (XApplications)child;
		} else if (child instanceof XRestrictable) {
			removeChild(restrictable);
			restrictable = (XRestrictable)child;
		} else if (child instanceof XAnimated) {
			removeChild(animated);
			animated = (XAnimated)child;
		}
		
		super.addChild(child);
	}
	
	public XAnimated getAnimated() {
		return animated;
	}
	
	public XApplications getApplications() {
		return applications;
	}
	
	public String getDensityDpi() {
		return densityDpi;
	}
	
	public String getDescription() {
		return description;
	}
	
	public XRestrictable getRestrictable() {
		return restrictable;
	}

	public String getVersion() {
		return version;
	}

	public XWorkspace getWorkspace() {
		return workspace;
	}
	
	@Override
	public void marshal(Writer writer) {
		// The stored version text is the cap, so it must be a decimal integer such as "12"; null
		// or other text makes Integer.valueOf throw NumberFormatException before anything is
		// written.
		marshal(writer, Integer.valueOf(version));
	}
	
	public String marshalToString() {
		// The cap is CURRENT_VERSION, so the output reads <version>16</version> whatever version
		// was parsed.
		return marshalToString(VERSION.CURRENT_VERSION);
	}
	
	@Override
	public void removeChild(XItem child) {
		if (child == workspace)
			workspace = null;
		else if (child == applications)
			applications = null;
		else if (child == restrictable)
			restrictable = null;
		else if (child == animated)
			animated = null;
		
		super.removeChild(child);
	}

	// The typed setters go through addChild, so passing null changes nothing and leaves the
	// current child in place.
	public void setAnimated(XAnimated animated){
		addChild(animated);		
	}
	
	public void setApplications(XApplications applications) {
		addChild(applications);
	}
	
	public void setDensityDpi(String densityDpi) {
		this.densityDpi = densityDpi;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setRestrictable(XRestrictable restrictable){
		addChild(restrictable);	
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setWorkspace(XWorkspace workspace) {
		addChild(workspace);
	}

	@Override
	public void unmarshal(XmlPullParser parser) {
		try {
			// The event after the document start must be the root start tag; for an empty input
			// next() returns END_DOCUMENT and a RuntimeException is thrown.
			if (parser.next() != XmlPullParser.START_TAG)
				throw new RuntimeException();
			
			// The inherited reader consumes the children and stops on the root's end tag, so the
			// next event must be the document end.
			super.unmarshal(parser);
			
			if (parser.next() != XmlPullParser.END_DOCUMENT)
				throw new RuntimeException();
		} catch (Exception e) {
			// All failures leave through sneakyThrow; fields and children read before the failure
			// stay set.
			throw sneakyThrow(e);
		}
	}
	
	// Checks run in a fixed order and the first failure is thrown. version and description need
	// only be present; density-dpi must also parse as an int, so "480" passes and "480dpi" fails
	// with bad <density-dpi>.
	public void validate() throws ValidationException {
		if (this.version == null)
			throw (new ValidationException("missing <version>"));
		
		if (this.description == null)
			throw (new ValidationException("missing <description>"));
		
		if (this.densityDpi == null)
			throw (new ValidationException("missing <density-dpi>"));
		
		try {
			Integer.parseInt(this.densityDpi);
		} catch (NumberFormatException e) {
			throw (new ValidationException("bad <density-dpi>"));
		}
		
		if (this.workspace == null)
			throw (new ValidationException("missing <workspace>"));
		
		if (this.workspace.getDesktop() == null)
			throw (new ValidationException("missing <desktop>"));
		
		if (this.workspace.getDock() == null)
			throw (new ValidationException("missing <dock>"));
		
		// The desktop needs at least one child, and every desktop child is cast to XPanel, so
		// another item type there ends in ClassCastException instead of ValidationException.
		if (this.workspace.getDesktop().getChildCount() == 0)
			throw (new ValidationException("no <panel> in <desktop>"));
		
		for (XItem item : this.workspace.getDesktop()) {
			XPanel panel = (XPanel)item;
			
			if (panel.getScreenshot() == null)
				throw (new ValidationException("no <screenshot> in <panel>"));
			
			if (panel.getGrid() == null)
				throw (new ValidationException("no <grid> in <panel>"));
		}
		
		// Applications, restrictable, animated and each restrictable section are optional; only
		// the sections present are checked.
		if (this.applications != null) {
			for (XItem item : this.applications) {
				XApplication app = (XApplication)item;
				
				if (app.getPackageName() == null)
					throw (new ValidationException("no <package-name> in <application>"));
				
				if (app.getIcon() == null)
					throw (new ValidationException("no <icon> in <application>"));
				
				if (app.getLabel() == null)
					throw (new ValidationException("no <label> in <application>"));
			}
		}
		
		if (this.restrictable != null) {
			XRestrictableServices restrictableServices = this.restrictable.getServices();
			XRestrictableItems restrictableItems = this.restrictable.getItems();
			
			if (restrictableServices != null) {
				for (XItem item : restrictableServices) {
					XRestrictableService service = (XRestrictableService)item;
					
					if (service.getScheme() == null)
						throw (new ValidationException("no <scheme> in <service>"));
					
					if (service.getUrl() == null)
						throw (new ValidationException("no <url> in <service>"));
				}
			}
			
			if (restrictableItems != null) {
				for (XItem item : restrictableItems) {
					XRestrictableItem restrictableItem = (XRestrictableItem)item;
					
					if (restrictableItem.getUri() == null)
						throw (new ValidationException("no <uri> in <item>"));
				}
			}
		}

		if (this.animated != null) {
			for (XItem item : this.animated) {
				XAnimatedIcon aniIcon = (XAnimatedIcon)item;
				
				if (aniIcon.getUri() == null)
					throw (new ValidationException("no <uri> in <icon>"));					
				if (aniIcon.getSize() == null)
					throw (new ValidationException("no <size> in <icon>"));
			}
		}
	}
	
	@Override
	public void marshal(Writer writer, int versionMax) {
		try {
			// The declaration is written even for a cap below the root's tag version 1, e.g. 0,
			// when nothing else follows it.
			writer.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>");
			
			//write the current version
			String tempOriginVersion = this.version;
			// While the element is written, version holds the cap: with stored "12" and versionMax
			// 14 the output shows <version>14</version>, and getVersion() returns "12" again
			// afterwards.
			this.version = String.valueOf(versionMax);
			
			super.marshal(writer, versionMax);
			
			this.version = tempOriginVersion;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public String marshalToString(int versionMax) {
		StringWriter writer = new StringWriter();
		
		marshal(writer, versionMax);

		return writer.toString();
	}

	public void unmarshal(String param) throws XmlPullParserException {
		// Each call makes a new parser; parse errors surface from unmarshal(XmlPullParser)
		// unwrapped.
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(param));

		unmarshal(parser);
	}

	public void visit(XFenrevioVisitor visitor){
		visit(this, visitor);
	}
	
	// Each item gets at most one call, from the first matching test in this chain, so an item that
	// passes several tests is reported only by the earliest one. An item that matches no test gets
	// no call, but if it is a container its children are still visited, after their parent.
	private static void visit(XItem item, XFenrevioVisitor visitor) {
		if (item instanceof XFenrevio) {
			visitor.visitFenrevio((XFenrevio)item);
		} else if (item instanceof XWorkspace) {
			visitor.visitWorkspace((XWorkspace)item);
		} else if (item instanceof XDesktop) {
			visitor.visitDesktop((XDesktop)item);
		} else if (item instanceof XPanel) {
			visitor.visitPanel((XPanel)item);
		} else if (item instanceof XFolder) {
			visitor.visitFolder((XFolder)item);
		} else if (item instanceof XShortcut) {
			visitor.visitShortcut((XShortcut)item);
		} else if (item instanceof XBuiltInWidget) {
			visitor.visitBuiltInWidget((XBuiltInWidget)item);
		} else if (item instanceof XWidget) {
			visitor.visitWidget((XWidget)item);
		} else if (item instanceof XDock) {
			visitor.visitDock((XDock)item);
		} else if (item instanceof XDisplayOptions) {
			visitor.visitDisplayOptions((XDisplayOptions)item);
		} else if (item instanceof XApplications) {
			visitor.visitApplications((XApplications)item);
		} else if (item instanceof XApplication) {
			visitor.visitApplication((XApplication)item);
		} else if (item instanceof XRestrictable) {
			visitor.visitRestrictable((XRestrictable)item);
		} else if (item instanceof XRestrictableServices) {
			visitor.visitRestrictableServices((XRestrictableServices)item);
		} else if (item instanceof XRestrictableService) {
			visitor.visitRestrictableService((XRestrictableService)item);
		} else if (item instanceof XRestrictableItems) {
			visitor.visitRestrictableItems((XRestrictableItems)item);
		} else if (item instanceof XRestrictableItem) {
			visitor.visitRestrictableItem((XRestrictableItem)item);
		} else if (item instanceof XAnimated) {
			visitor.visitAnimated((XAnimated)item);
		} else if (item instanceof XAnimatedIcon) {
			visitor.visitAnimatedIcon((XAnimatedIcon)item);
		}
		
		if (item instanceof XItemContainer) {
			XItemContainer container = (XItemContainer)item;
			for (XItem child : container) {
				visit(child, visitor);
			}
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original exception object is thrown as it is;
		// callers write throw sneakyThrow(e) so that the compiler treats the statement as ending
		// there.
		throw (T) thrown;
	}
	
	// Implementers must supply every method or extend XFenrevioVisitorAdapter.
	public static interface XFenrevioVisitor{
		void visitFenrevio(XFenrevio data);
		void visitWorkspace(XWorkspace data);
		void visitDesktop(XDesktop desktop);
		void visitPanel(XPanel panel);
		void visitFolder(XFolder folder);
		void visitShortcut(XShortcut shortcut);
		void visitBuiltInWidget(XBuiltInWidget widget);
		void visitWidget(XWidget widget);
		void visitDock(XDock dock);
		void visitDisplayOptions(XDisplayOptions options);
		void visitApplications(XApplications apps);
		void visitApplication(XApplication application);
		void visitRestrictable(XRestrictable restrictable);
		void visitRestrictableServices(XRestrictableServices services);
		void visitRestrictableService(XRestrictableService service);
		void visitRestrictableItems(XRestrictableItems items);
		void visitRestrictableItem(XRestrictableItem item);
		void visitAnimated(XAnimated animated);
		void visitAnimatedIcon(XAnimatedIcon icon);
	}
	
	// Every method is empty, so a subclass overrides only the item types it needs.
	public static class XFenrevioVisitorAdapter implements XFenrevioVisitor{
		@Override
		public void visitFenrevio(XFenrevio data) { }
		@Override
		public void visitWorkspace(XWorkspace data) { }
		@Override
		public void visitDesktop(XDesktop desktop) { }
		@Override
		public void visitPanel(XPanel panel) { }
		@Override
		public void visitFolder(XFolder folder) { }
		@Override
		public void visitShortcut(XShortcut shortcut) { }
		@Override
		public void visitBuiltInWidget(XBuiltInWidget widget) { }
		@Override
		public void visitWidget(XWidget widget) { }
		@Override
		public void visitDock(XDock dock) { }
		@Override
		public void visitDisplayOptions(XDisplayOptions options) { }
		@Override
		public void visitApplications(XApplications apps) { }
		@Override
		public void visitApplication(XApplication application) { }
		@Override
		public void visitRestrictable(XRestrictable restrictable) { }
		@Override
		public void visitRestrictableServices(XRestrictableServices services) { }
		@Override
		public void visitRestrictableService(XRestrictableService service) { }
		@Override
		public void visitRestrictableItems(XRestrictableItems items) { }
		@Override
		public void visitRestrictableItem(XRestrictableItem item) { }
		@Override
		public void visitAnimated(XAnimated animated) { }
		@Override
		public void visitAnimatedIcon(XAnimatedIcon icon) { }
	}
	
	// Checked exception from validate whose message names the element that is missing or bad.
	public static class ValidationException extends Exception {
		private static final long serialVersionUID = 1L;

		public ValidationException(String reason) {
			super(reason);
		}
	};
}
