/*
 * Finds icon images among the app's assets, decodes them and puts them into ImageViews or onto a
 * Canvas, keeping decoded color bitmaps in a memory-bounded LRU cache. getLoadedImages reads
 * List.txt index files once to build a category-sorted map of IconInfo, which IconPickerManager
 * pages through. Paths come from buildIconPath, and loadBitmap turns them into bitmaps through the
 * cache. loadIntoView falls back to a placeholder drawable when loading fails. As a Translator it
 * turns category keys into display names by stripping prefixes and underscores.
 */
package com.brimelor.diabetes.support;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.util.CategoryComparator;
import com.android.diabetesmodel.datapoints.IconInfo;
import com.android.diabetesmodel.datapoints.Translator;
import com.android.utils.TextFileReader;
import com.google.common.base.Joiner;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ImageManager implements Translator {
	public static final String LIST_FILE = "List.txt";

	public static final String IMAGES_DIR = "images";
	MyApplication app;
	HashMap<ImageEntity.Types, TreeMap<String, List<IconInfo>>> loadedImagesByType = new HashMap<ImageEntity.Types, TreeMap<String, List<IconInfo>>>();

	private LruCache<String, Bitmap> bitmapCache;

	int maxCacheSize;
	private final Pattern cleanPattern;

	ArrayList<String> noTranslationFound = new ArrayList<String>();

	public ImageManager(MyApplication app) {

		this.app = app;
		// sizeOf counts entries in kilobytes, so this limit is compared against the summed
		// kilobytes of the cached bitmaps.
		maxCacheSize = app.mMaxMemory / 8;
		bitmapCache = new LruCache<String, Bitmap>(maxCacheSize) {
			@Override
			protected int sizeOf(String pRef, Bitmap pBitmap) {
				return pBitmap.getByteCount() / 1024;

			}
		};
		// Case-insensitive; tFirst replaces each match with a space, so "I_Cat_Food_Drinks"
		// becomes "Food Drinks" after trimming, because the i_cat_ alternative is tried before i_
		// at the same position.
		cleanPattern = Pattern.compile("(?i)(i[_]cat[_])|(i[_])|[_]");

	}

	private int dpToPx(int pDp) {
		DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
		// Rounds rather than truncates, so 33 dp at density 1.5 gives 50 px.
		int px = Math.round(displayMetrics.density * pDp);
		return px;
	}

	/**
	 * Scales the image of the view to fit into a square of the given size,
	 * retaining the aspect ratio of the image.
	 */
	private void scaleImageView(ImageView imageview, int p) {
		Drawable drawing = imageview.getDrawable();
		if (drawing == null) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

		// Get current dimensions

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) p) / width;
		float scaleHeight = ((float) p) / height;
		// The smaller factor keeps both sides within p: a 200x100 bitmap with p 50 scales by 0.25
		// to 50x25.
		float scaleFactor = scaleWidth <= scaleHeight ? scaleWidth : scaleHeight;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		matrix.postScale(scaleFactor, scaleFactor);
		// "RECREATE" THE NEW BITMAP
		Bitmap d = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		int newWidth = d.getWidth();
		int newHeight = d.getHeight();
		imageview.setImageDrawable(new BitmapDrawable(d));
		// The view's layout params must be LinearLayout params for this cast; the view is resized
		// to the scaled bitmap.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageview.getLayoutParams();
		layoutParams.width = newWidth;
		layoutParams.height = newHeight;
		imageview.setLayoutParams(layoutParams);

	}

	/**
	 * Loads the specified cleaned path into the specified ImageView. if path is
	 * null or cannot be loaded, then R.drawable.nopic (or R.drawable.nopic_add)
	 * is loaded in.
	 * 
	 * @param view
	 * @param iconPath
	 *            can be null for no image.
	 * @param p
	 *            NULL does not set any size.
	 * @param g
	 *            load the image in grayscale
	 * @param first
	 *            use the "add" placeholder instead of the plain one
	 */
	private void loadIntoView(ImageView view, String iconPath, Integer p, boolean g, boolean first) {

		int nopic = R.drawable.nopic;
		if (first)
			nopic = R.drawable.nopic_add;

		if (iconPath == null) {
			view.setImageResource(nopic);
		} else {
			try {
				if (p != null) {
					// The size is set before loading, so the view keeps it even when the
					// placeholder ends up shown.
					view.getLayoutParams().height = p;
					view.getLayoutParams().width = p;
				}

				// p reaches loadBitmap only as part of the cache key; the bitmap itself is not
				// resized here.
				view.setImageBitmap(loadBitmap(iconPath, p, g));
			} catch (FileNotFoundException e) {
				view.setImageResource(nopic);
			} catch (IOException e) {
				view.setImageResource(nopic);
			} catch (Exception e) {
				// Any other failure also shows the placeholder instead of propagating.
				view.setImageResource(nopic);
			}

		}
	}

	Bitmap loadBitmap(String iconPath, Integer p, boolean g) throws IOException {
		// Path, size and grayscale flag are joined with null written as n, e.g.
		// images/food/128/apple.png_48_false, so the same path at another size gets its own cache
		// entry.
		String id = Joiner.on("_").useForNull("n").join(iconPath, p, g);
		Bitmap bitmap = getBitmapFromMemCache(id);
		if (bitmap == null) {

			InputStream inputStream = app.getAssets().open(iconPath);

			// grayscale bitmaps are not cached
			if (g) {
				// Grayscale versions are decoded and converted again on every call.
				bitmap = BitmapFactory.decodeStream(inputStream);
				bitmap = toGrayscale(bitmap);
			}

			else {
				bitmap = BitmapFactory.decodeStream(inputStream);
				addBitmapToMemoryCache(id, bitmap);
			}
			inputStream.close();
		}

		return bitmap;
	}

	String getIconPath(ImageEntity image) {
		return buildIconPath(IconInfo.create(image.sourceFile().get()));
	}

	String buildIconPath(IconInfo iconInfo) {
		String subProject = "";

		switch (iconInfo.type) {
		case icon:
			subProject = "128";
			break;
		default:
			break;
		}

		// Only icons get the 128 size folder; e.g. category folder food and file apple give
		// images/food/128/apple.png, while other types get an empty folder segment.
		return IMAGES_DIR + File.separator + iconInfo.categoryFolder + File.separator + subProject + File.separator + iconInfo.fileName + ".png";
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing bitmap for the key is kept, not replaced.
		if (getBitmapFromMemCache(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	public void drawIcon(Canvas canvas, Point coord, ImageEntity image, Integer p, boolean g, boolean first) {

		String iconPath = getIconPath(image);

		if (iconPath != null) {

			try {
				Rect dstRect = new Rect();
				// The bitmap is stretched over a p by p square with its top-left corner at coord;
				// a null p or a failed load is swallowed and nothing is drawn.
				dstRect.set(0, 0, p, p);
				dstRect.offsetTo(coord.x, coord.y);
				// Decode the file from the asset folder so it doesn't have to
				// be decoded every pass.
				Bitmap src = loadBitmap(iconPath, p, g);
				canvas.drawBitmap(src, null, dstRect, null);
			} catch (Exception e) {
				// do nothing
			}
		}

	}

	@Override
	public ArrayList<String> getAllNoTranslationFound() {
		// Returns the field itself, so callers see later changes to it.
		return noTranslationFound;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return bitmapCache.get(key);
	}

	public TreeMap<String, List<IconInfo>> getLoadedImages(ImageEntity.Types type) {
		boolean loadFailed = false;
		AssetManager ag = app.getResources().getAssets();
		HashMap<String, List<String>> hm = new HashMap<String, List<String>>();
		HashMap<String, List<IconInfo>> imagesByCategory = new HashMap<String, List<IconInfo>>();
		String filteredPath = null;
		String subproject = "";
		String prefix = "";
		switch (type) {
		case icon:
			prefix = "i";
			subproject = "128";
			break;
		default:
			break;
		}
		Log.d("START", "Imagemanager getLoaded crawling category paths ");
		// Assets are read only while nothing is stored; after that, calls return what is stored
		// for the type asked, even if reading failed and the stored map is empty.
		if (loadedImagesByType.isEmpty()) {
			File file = new File(IMAGES_DIR, LIST_FILE);
			try {

				InputStream stream = ag.open(file.toString());
				TextFileReader reader = new TextFileReader(stream);
				String[] images = reader.readAsArray();
				// entries without an extension are category folders
				for (int j = 0; j < images.length; j++) {
					// Top-level index lines without a dot are category folder names; lines with
					// one are skipped.
					if (images[j].contains("."))
						;
					else {
						hm.put(images[j], new ArrayList<String>());
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			Set<String> categories = hm.keySet();
			Log.d("END", "Imagemanager getLoaded crawling category paths ");
			Log.d("image", "getasset filenames started ");
			for (String category : categories) {
				filteredPath = IMAGES_DIR + File.separator + category + File.separator + subproject;
				List<IconInfo> list = new ArrayList<IconInfo>();
				try {

					InputStream stream = ag.open(new File(filteredPath, LIST_FILE).toString());
					TextFileReader reader = new TextFileReader(stream);
					String[] images = reader.readAsArray();
					List<String> imageList = new ArrayList<String>();
					for (int j = 0; j < images.length; j++) {
						if (images[j].contains(".")) {

							imageList.add(filteredPath + File.separator + images[j]);
							String dddd[] = images[j].split("\\.");

							if (!images[j].equalsIgnoreCase(LIST_FILE)) {
								String name = dddd[0];
								// Each file other than the index itself becomes an IconInfo named
								// from prefix, category and the text before the first dot: prefix
								// i, category food and apple.png give i__s__food__apple.
								IconInfo createIconInfo = IconInfo.create(prefix + "__s__" + category + "__" + name, this);
								list.add(createIconInfo);
							}
						}
					}
					hm.put(category, imageList);

				} catch (IOException e) {
					// A category whose index cannot be read still gets an entry, with an empty
					// icon list.
					loadFailed = true;
					e.printStackTrace();
				}

				// Categories are keyed by their translated display name.
				String key = tFirst(IconInfo.createCategoryStringKey(category));
				imagesByCategory.put(key, list);
			}
			Log.d("image", "getasset filenames finished ");
			// CategoryComparator fixes the category order that IconPickerManager lays out.
			TreeMap<String, List<IconInfo>> temptree = new TreeMap<String, List<IconInfo>>(new CategoryComparator());
			temptree.putAll(imagesByCategory);
			loadedImagesByType.put(type, temptree);
			return temptree;
		}
		return loadedImagesByType.get(type);

	}

	public void setIcon(ImageView pIcon, EntryEntity entry, Integer p) {

		List<ImageEntity> mainAttribute = entry.getAttribute().getParent().getImages();
		List<ImageEntity> minorImages = entry.getAttribute().getImages();

		// The entry's own attribute images win; the parent's are used only when it has none.
		if (!minorImages.isEmpty()) {
			setIcon(pIcon, minorImages, p, false, false);
		} else {
			setIcon(pIcon, mainAttribute, p, false, false);
		}

	}

	public void setIcon(ImageView pIcon, IconInfo info, int p, boolean g, boolean first) {
		String iconPath = null;
		// A null info leaves a null path, which loadIntoView shows as the placeholder.
		if (info != null) {
			iconPath = buildIconPath(info);
		}

		loadIntoView(pIcon, iconPath, p, g, first);

	}

	/**
	 * Sets the icon for a list of images. Only the first image is used.
	 */
	public void setIcon(ImageView imageView, List<ImageEntity> images, Integer p, boolean g, boolean first) {
		String iconPath = null;
		// A null or empty list shows the placeholder.
		if (images != null && !images.isEmpty()) {
			iconPath = getIconPath(images.get(0));
		}
		loadIntoView(imageView, iconPath, p, g, first);
	}

	@Override
	public List<String> tAll(String key) {
		List<String> status = new ArrayList<String>();
		// Always a new empty list, whatever the key.
		return status;
	}

	@Override
	public String tFirst(String key) {

		String status = null;
		if (status == null) {
			if (key.equals("_"))
				status = "";
			else {
				status = cleanPattern.matcher(key).replaceAll(" ").trim();
			}
		}
		return status;

	}

	public Bitmap toGrayscale(Bitmap bmpOriginal) {
		int height;
		height = bmpOriginal.getHeight();

		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 makes every pixel gray; the copy is always ARGB_8888.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		// The original is recycled, so callers must not use the bitmap they passed in afterwards.
		bmpOriginal.recycle();
		return bmpGrayscale;
	}

}
