/*
 * Icon abstraction in which each implementation supplies a Drawable from a different source: a
 * transparent colour, a named resource, an import-info resource, a bitmap, a given drawable,
 * cached application data, an image URI, or an animated image URI. Most types build their drawable
 * lazily on the first getDrawable and then return the same cached instance. BitmapIcon builds its
 * drawable in the constructor, and ApplicationIcon returns a new clone on each call. Only
 * TransparentIcon, ResourceIcon, ApplicationIcon and MyIcon override equals, and no type overrides
 * hashCode.
 */
package com.quabevik.aqua.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.aqua.launcher.view.UnmatchingItemDrawable;

import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ResIconError;

public interface Icon {
	
	/**
	 * May return null: ApplicationIcon gives null when it has no data or no icon, and DrawableIcon
	 * and FakeIcon return whatever they were given.
	 */
	public Drawable getDrawable();

	public static class TransparentIcon implements Icon {
		private Drawable drawable;
		
		@Override
		public boolean equals(Object o) {
			// Every TransparentIcon equals every other, whatever drawable each one has cached.
			return o != null && o instanceof TransparentIcon;
		}

		@Override
		public Drawable getDrawable() {
			if (drawable == null)
				drawable = new ColorDrawable(Color.TRANSPARENT);
			return drawable;
		}
		
		public Uri getUri() {
			return ImageUris.transparentUri;
		}
	}

	public static class ResourceIcon implements Icon {
		private final String packageName;
		private final String resourceName;
        /**
         * When true, getDrawable returns the launcher's SD-card error resource. The cached
         * drawable is left alone, so clearing the flag brings the normal drawable back.
         */
        private boolean isSDCardErrorState = false;

		private Drawable drawable;
		
		public ResourceIcon(Intent.ShortcutIconResource icon) {
			this(icon.packageName, icon.resourceName);
		}
		
		public ResourceIcon(Context context, int id) {
			// Turns the id into its full resource name, read from this context's resources, under
			// this context's package.
			this(context.getPackageName(), context.getResources().getResourceName(id));
		}

		public ResourceIcon(String packageName, String resourceName) {
			this.packageName = packageName;
			this.resourceName = resourceName;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof ResourceIcon) {
				ResourceIcon r = (ResourceIcon) o;
				// Equality needs both names to match, and this icon's names must be non-null for
				// the comparison.
				return this.packageName.equals(r.packageName) && this.resourceName.equals(r.resourceName);
			}
			return false;
		}

		@Override
		public Drawable getDrawable() {
            if (isSDCardErrorState == true) {
                // In the error state a new ResIconError is built on every call; it is never
                // cached.
                Context context = LauncherApplication.getInstance2();
                Uri uri = IconUtils.buildResourceUri(context.getPackageName(), context.getResources().getResourceName(R.drawable.ic_sdicon_error));
                return new ResIconError(uri.toString());
            }

            if (drawable == null) {
				// The URI comes from the package and resource name through IconUtils and is
				// wrapped in a ResIconError, which is then cached for later calls.
				Uri uri = IconUtils.buildResourceUri(packageName, resourceName);
				drawable = new ResIconError(uri.toString());
			}
			return drawable;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getResourceName() {
			return resourceName;
		}

        public void setSDCardErrorState(boolean isErrorState) {
            isSDCardErrorState = isErrorState;
        }
	}

	public static class UsedAppImportInfoIcon implements Icon {
		private String packageName;
		private String resourceName;
		
		private Drawable drawable;
		
		public UsedAppImportInfoIcon(String packageName, String resourceName) {
			this.packageName = packageName;
			this.resourceName = resourceName;
		}
		
		public UsedAppImportInfoIcon(Context context, int id) {
			this(context.getPackageName(), context.getResources().getResourceName(id));
		}
		
		@Override
		public Drawable getDrawable() {
			// Works like ResourceIcon but wraps the URI in an UnmatchingItemDrawable and has no
			// SD-card error state.
			if (drawable == null) {
				Uri uri = IconUtils.buildResourceUri(packageName, resourceName);
				drawable = new UnmatchingItemDrawable(uri.toString());
			}
			return drawable;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getResourceName() {
			return resourceName;
		}
	}

	public static class BitmapIcon implements Icon {
		private final Drawable drawable;
		private final Bitmap bitmap;
		
		public BitmapIcon(Bitmap bitmap) {
			this.bitmap = bitmap;
			// The drawable is made once here, so getDrawable always returns this same
			// ScaledBitmapDrawable over the given bitmap.
			this.drawable = new ScaledBitmapDrawable(bitmap);
		}

		@Override
		public Drawable getDrawable() {
			return drawable;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	public static class DrawableIcon implements Icon {
		private Drawable drawable;
		
		public DrawableIcon(Drawable drawable) {
			this.drawable = drawable;
		}

		@Override
		public Drawable getDrawable() {
			return drawable;
		}
	}
	
	public static class ApplicationIcon implements Icon {
		private final ApplicationData applicationData;
		
		public ApplicationIcon(ComponentName cn) {
            // Looks up the component's ApplicationData in the application-wide cache. If that
            // lookup yields null, getDrawable returns null.
            this(LauncherApplication.getInstance2().getApplicationDataCache().get(cn, 0));
		}
		
		public ApplicationIcon(ApplicationData applicationData) {
		    this.applicationData = applicationData;
		}

		@Override
		public boolean equals(Object o) {
            if (o != null && o instanceof ApplicationIcon) {
                ApplicationIcon appIcon = (ApplicationIcon)o;
                // Two icons without data are equal. When this icon has data,
                // ApplicationData.equals decides. When only this icon's data is null, the result
                // is false.
                if (applicationData == null && appIcon.applicationData == null) {
                    return true;
                }
                
                if (applicationData != null) {
                    return applicationData.equals(appIcon.applicationData);
                }
            }
            
			return false;
		}

        @Override
        public Drawable getDrawable() {
            if (applicationData != null) {
                ApplicationData.AppIconDrawable drawable = applicationData.getIcon();
                // Clones the cached icon so that each caller gets its own drawable instance.
                return drawable != null ? (ApplicationData.AppIconDrawable) drawable.clone() : null;
            }
            
            return null;
        }

        public ApplicationData getApplicationData() {
            return applicationData;
        }
	}
	
	public static class MyIcon implements Icon {
		private Uri uri;

		private MyIconErrorDrawable drawable;

		public MyIcon(Uri uri) {
			this.uri = uri;
		}

		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof MyIcon) {
				MyIcon m = (MyIcon) o;
				// Equality is by URI, and this icon's URI must be non-null.
				return uri.equals(m.uri);
			}
			return false;
		}

		@Override
		public Drawable getDrawable() {
			if (drawable == null) {
				drawable = new MyIconErrorDrawable(uri.toString());
			}
			return drawable;
		}

		public Uri getUri() {
			return uri;
		}

		public void setUri(Uri uri) {
			this.uri = uri;
			// Clearing the cache makes the next getDrawable rebuild the drawable from the new URI.
			drawable = null;
		}
	}

	public static class AnimatedIcon implements Icon {
        private Uri uri;
        
        private Drawable drawable;

        public AnimatedIcon(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            if (drawable == null) {
                drawable = new AnimatedIconDrawable(uri.toString());
            }
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            // Unlike MyIcon.setUri, this keeps any drawable already cached, so getDrawable goes on
            // returning the one built from the earlier URI.
            this.uri = uri;
        }
        
        /**
         * The copy gets the same URI. If the source's drawable already holds an AnimatedImage,
         * that same instance is handed to the copy's new drawable through setAnimatedImage with
         * false. Calling getDrawable on both icons here creates their drawables if they do not
         * exist yet.
         */
        public static Icon.AnimatedIcon copyFrom(AnimatedIcon animatedIcon) {
            Icon.AnimatedIcon newAnimatedIcon = new Icon.AnimatedIcon(animatedIcon.getUri());

            if (animatedIcon.getDrawable() instanceof AnimatedIconDrawable) {
                AnimatedImage animatedImage = ((AnimatedIconDrawable)animatedIcon.getDrawable()).animatedImage;
                if (animatedImage != null) {
                    ((AnimatedIconDrawable)newAnimatedIcon.getDrawable()).setAnimatedImage(animatedImage, false);
                }
            }
            
            return newAnimatedIcon;
        }
	}
    
    public static class FakeIcon implements Icon {
        private final Drawable drawable;
        
        public FakeIcon(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }
}
