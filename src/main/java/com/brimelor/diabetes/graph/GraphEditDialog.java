/*
 * Builds the graph editing dialog: the graph's name, type button and date range on top, then one
 * row per series (entry filter) with a colour line, colour picker, name field, delete button and
 * three combo boxes. Each row is a SeriesContainer that writes user edits straight into its entry
 * filter and then calls the dialog's refreshGraph. refreshGraph asks GraphModelManager for
 * colours, repaints rows and recalculates series data. mSerieContainers and the graph's entry
 * filter list are kept in step by position, and both deleteSeries and refreshGraph depend on that.
 * initialize places the window and takes focus off the name field, using mWindow set by the
 * constructor.
 */
package com.brimelor.diabetes.graph;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.widgets.CustomEditText;
import com.android.widgets.StartEndDateWithDefault;
import com.android.widgets.colorpicker.AmbilWarnaDialogFragment;
import com.android.widgets.colorpicker.OnAmbilWarnaListener;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.GraphViewWatchEditActivity;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.adapters.ComboboxSmartEntityListAdapter;

import java.util.ArrayList;

public class GraphEditDialog extends Dialog implements
		android.text.TextWatcher, View.OnClickListener {

	/**
	 * One series row: binds an entry filter to its views and listens for name edits and delete
	 * clicks, while onAmbilWarnaListener handles colour picks. As an inner class it uses the
	 * dialog's mInflater, refreshGraph and deleteSeries.
	 */
	public class SeriesContainer implements android.text.TextWatcher,
			View.OnClickListener {
		EntryFilterEntity mEntryFilter;
		LinearLayout mWrapper; // row holding the color line, color picker,
								// name field, delete button and spinners.
		LinearLayout mColorLine;
		Button mColorPicker;
		CustomEditText mNameEt;
		final int mDeleteBtnId = R.id.graph_series_delete_btn;
		ImageButton mDeleteBtn;
		ComboBoxView mContextsCb;
		ComboBoxView mCategoriesCb;
		ComboBoxView mSubCategoriesCb;
		private int mColor;
		private MyActivity mContext;
		/**
		 * Set just before the code itself fills mNameEt, so the next afterTextChanged knows the
		 * change did not come from the user.
		 */
		boolean isTextSetAuto = false;

		/**
		 * Colour picker callback: OK stores the picked colour int as a manual double on the
		 * filter, flags it changed and refreshes, which calls setColor to repaint this row; cancel
		 * only logs.
		 */
		final OnAmbilWarnaListener onAmbilWarnaListener = new OnAmbilWarnaListener() {

			@Override
			public void onCancel(AmbilWarnaDialogFragment dialog) {
				Log.d("TAG", "onCancel()");
			}

			@Override
			public void onOk(AmbilWarnaDialogFragment dialog, int color) {
				Log.d("TAG", "onOk(). Color: " + color);
				mEntryFilter.color().setManual((double) color);
				mEntryFilter.isChanged().setAutomatic(true);

				refreshGraph();
			}
		};

		/**
		 * A user edit that empties the field hands the name back to automatic mode with an empty
		 * value; any other text becomes a manual name. Either way the filter is flagged changed
		 * and the graph refreshed.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// Swallows the one change caused by setText(); the flag is one-shot, so the next
			// change counts as the user's.
			if (this.isTextSetAuto) {
				this.isTextSetAuto = false;
			} else {
				// user edit
				if (s.toString().equals("")) {
					// set automatic text
					mEntryFilter.name().setAutomatic(s.toString());
				} else {
					mEntryFilter.name().setManual(s.toString());
				}

				mEntryFilter.isChanged().setAutomatic(true);
				refreshGraph();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public SeriesContainer(MyActivity context,
				EntryFilterEntity aEntryFilter, LayoutInflater inflater) {
			mContext = context;

			mEntryFilter = aEntryFilter;
			// Inflated with the dialog's mInflater, not the inflater argument; the row is attached
			// to mGraphSeriesLo later by addSeriesToViewAndModel.
			mWrapper = (LinearLayout) mInflater.inflate(
					R.layout.graph_edit_dialog_row, null);
			mColorLine = (LinearLayout) mWrapper
					.findViewById(R.id.graph_series_color_line);
			mColorPicker = (Button) mWrapper
					.findViewById(R.id.graph_series_color_picker);

			mNameEt = (CustomEditText) mWrapper
					.findViewById(R.id.graph_series_name_et);
			// SRC_ATOP draws the fixed colour only where the background is drawn, so the field
			// keeps its shape.
			mNameEt.getBackground().setColorFilter(0xFF0000FF,
					PorterDuff.Mode.SRC_ATOP);

			mNameEt.addTextChangedListener(this);

			mDeleteBtn = (ImageButton) mWrapper
					.findViewById(R.id.graph_series_delete_btn);
			// The filter rides on the button as its tag; onClick reads it back to know which
			// series to delete.
			mDeleteBtn.setTag(mEntryFilter);
			mDeleteBtn.setOnClickListener(this);

			// contexts
			mContextsCb = (ComboBoxView) mWrapper
					.findViewById(R.id.graph_series_context_spinner);
			// Each combo box is tagged with its role plus links back to this filter and row.
			mContextsCb.setTag(new GraphEditComboBoxTag(
					GraphEditComboBoxTag.Types.context, mEntryFilter, this));

			SmartEntityList contextTypes = mEntryFilter.getContexts();
			ComboboxSmartEntityListAdapter contextsAdapter = null;
			// Reflective instantiation exceptions are only printed, leaving the adapter null.
			try {
				contextsAdapter = new ComboboxSmartEntityListAdapter(mContext,
						R.layout.my_checkbox_combobox_popup_row, contextTypes);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			mContextsCb.setAdapter(contextsAdapter);

			// categories
			mCategoriesCb = (ComboBoxView) mWrapper
					.findViewById(R.id.graph_series_category_spinner);

			mCategoriesCb.setTag(new GraphEditComboBoxTag(
					GraphEditComboBoxTag.Types.main, mEntryFilter, this));
			// Only the main categories box shows icons in its popup.
			mCategoriesCb.mIsShowIconsPopup = true;

			// Main categories come from the filter, narrowed by GraphEntity.MainCategoriesFilter.
			SmartEntityList notAllowedLevelZeroCategories = mEntryFilter
					.getMainAttributes(new GraphEntity.MainCategoriesFilter());

			ComboboxSmartEntityListAdapter categoriesAdapter = null;
			try {
				categoriesAdapter = new ComboboxSmartEntityListAdapter(mContext,
						R.layout.my_checkbox_combobox_popup_row,
						notAllowedLevelZeroCategories);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			mCategoriesCb.setAdapter(categoriesAdapter);

			// sub categories
			mSubCategoriesCb = (ComboBoxView) mWrapper
					.findViewById(R.id.graph_series_sub_category_spinner);

			mSubCategoriesCb.setTag(new GraphEditComboBoxTag(
					GraphEditComboBoxTag.Types.sub, mEntryFilter, this));
			// filtered sub categories
			SmartEntityList subAttributes = mEntryFilter
					.getFilteredSubAttributes();

			ComboboxSmartEntityListAdapter subCategoriesAdapter = null;
			try {
				subCategoriesAdapter = new ComboboxSmartEntityListAdapter(mContext,
						R.layout.my_checkbox_combobox_popup_row, subAttributes);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			mSubCategoriesCb.setAdapter(subCategoriesAdapter);
			subCategoriesAdapter.setShowParent(true);

			// Runs last, after the listener is attached; isTextSetAuto keeps this fill from being
			// taken as a user edit.
			this.setText();
		}

		public ComboBoxView getCategoriesCb() {
			return mCategoriesCb;
		}

		public ComboBoxView getSubCategoriesCb() {
			return mSubCategoriesCb;
		}

		public LinearLayout getWrapper() {
			return mWrapper;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The tag set in the constructor names the filter to remove.
			case R.id.graph_series_delete_btn:
				EntryFilterEntity entryFilterEntity = (EntryFilterEntity) v
						.getTag();
				deleteSeries(entryFilterEntity);
				break;
			default:
				break;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Stores the colour as an int and paints the colour line and picker button with it; for
		 * example -16777216.0 becomes -16777216. The click listener is reattached on every call
		 * and opens the picker seeded with mColor, so it starts from the last colour set.
		 */
		public void setColor(Double color) {
			mColorPicker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FragmentTransaction fragTransaction = mContext
							.getSupportFragmentManager().beginTransaction();
					AmbilWarnaDialogFragment newFragment = AmbilWarnaDialogFragment
							.newInstance(mColor);
					newFragment.setOnAmbilWarnaListener(onAmbilWarnaListener);
					newFragment.show(fragTransaction, "color_picker_dialog");

				}
			});
			mColor = color.intValue();
			mColorLine.setBackgroundColor(mColor);
			mColorPicker.setBackgroundColor(mColor);

		}

		/**
		 * Only a non-empty manual name is copied into the field; an automatic or empty name leaves
		 * the field untouched.
		 */
		void setText() {
			if (mEntryFilter.name().get() != null
					&& !mEntryFilter.name().get().equals("")) {
				if (mEntryFilter.name().isManual()) {
					// user text
					isTextSetAuto = true;
					mNameEt.setText(mEntryFilter.name().get());
				}
			}
		}

	}

	private final int GraphEditDialogLoId = R.layout.graph_edit_dialog;
	protected static int mDialogStyle = R.style.Round;
	/**
	 * Shared by all dialogs; with both values 0, initialize gives a full-width window at the top
	 * of the screen.
	 */
	protected static int mSideMargins = 0;
	protected static int mFullScreenTopBar = 0;
	private LayoutInflater mInflater;
	private View mDialogLo = null;
	private LinearLayout mFocusGrabberDialog;
	private MyActivity mContext = null;

	private LinearLayout mGraphSeriesLo = null;
	DisplayMetrics mDisplayMetrics;

	private CustomEditText mNameEt = null;
	GraphModelManager mGraphModelManager;

	private Button mTypeBtn = null;
	private final int mTypeBtnId = R.id.graph_type_btn;
	private View mAddSeriesBtn = null;
	private final int mAddSeriesBtnId = R.id.graph_add_series;
	private final int mNameEtId = R.id.graph_name_et;

	private final StartEndDateWithDefault mStartEndDate;

	/**
	 * Rows in the same order as the graph's entry filters: index i here must be the row for entry
	 * filter i.
	 */
	ArrayList<SeriesContainer> mSerieContainers = null;
	ArrayAdapter<String> mTypeSpinnerArrayAdapter;
	private Window mWindow;

	public GraphEditDialog(MyActivity context,
			GraphModelManager aGraphModelManager) {
		super(context, mDialogStyle);
		mContext = context;

		mDisplayMetrics = context.getResources().getDisplayMetrics();
		mGraphModelManager = aGraphModelManager;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setCanceledOnTouchOutside(true);

		mDialogLo = LayoutInflater.from(context).inflate(
				GraphEditDialogLoId, null);

		mGraphSeriesLo = (LinearLayout) mDialogLo
				.findViewById(R.id.graph_series_wrapper);

		mNameEt = (CustomEditText) mDialogLo.findViewById(mNameEtId);
		// The name is filled before the listener is added, so this fill does not write a manual
		// name back to the model.
		mNameEt.setText(mGraphModelManager.getGraph().name().get());
		mNameEt.addTextChangedListener(this);

		mTypeBtn = (Button) mDialogLo.findViewById(mTypeBtnId);
		// Shows the translated type; the type list later passes the translated string to setType.
		mTypeBtn.setText(aGraphModelManager
				.getTranslation(mGraphModelManager.getGraph().type().get()));
		mTypeBtn.setOnClickListener(this);
		mAddSeriesBtn = mDialogLo.findViewById(mAddSeriesBtnId);
		mAddSeriesBtn.setOnClickListener(this);

		mFocusGrabberDialog = (LinearLayout) mDialogLo
				.findViewById(R.id.focus_grabber_graph_dialog);
		mFocusGrabberDialog.setFocusable(true);
		mFocusGrabberDialog.setFocusableInTouchMode(true);

		mStartEndDate = (StartEndDateWithDefault) mDialogLo
				.findViewById(R.id.start_end_date);
		// The date widget reads its range from the model manager and reports changes back to it.
		mStartEndDate.setSartEndDateProvider(mGraphModelManager);
		mStartEndDate.setStartEndDateListener(mGraphModelManager);
		mStartEndDate.setAutomaticDateText(context.getResources().getString(
				R.string.graph_edit_dialog_automatic_date));

		mTypeSpinnerArrayAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_dropdown_item,
				mGraphModelManager.getGraphDataTypesTranslated());

		mWindow = getWindow();
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Content is set before rows are added; rows go into mGraphSeriesLo, which is part of this
		// content.
		this.setContentView(mDialogLo);

		// create model and view data - series
		SmartEntityList<EntryFilterEntity> entryFilters = mGraphModelManager.getGraph()
				.entryFilters();
		// Created before the loop, which appends one row per filter in list order, matching the
		// index rule.
		mSerieContainers = new ArrayList<SeriesContainer>();
		for (Entity ef : entryFilters) {
			addSeriesToViewAndModel((EntryFilterEntity) ef);
		}

		// Colours the new rows and loads series data once every row exists.
		this.refreshGraph();
	}

	/**
	 * Adds only the row and its view; the filter must already be in the model.
	 */
	private void addSeriesToViewAndModel(EntryFilterEntity ef) {
		SeriesContainer newSeries = new SeriesContainer(mContext, ef, mInflater);
		mSerieContainers.add(newSeries);
		mGraphSeriesLo.addView(newSeries.getWrapper());

	}

	/**
	 * Model first: the new filter gets an empty automatic name and is flagged changed, then a row
	 * is appended and the graph refreshed. Rows stay aligned only if addEntryFilter puts the
	 * filter last in the list.
	 */
	private void createSeries() {
		// create series model and view
		EntryFilterEntity ef = mGraphModelManager.getGraph().addEntryFilter();
		Integer newSerieIndex = mGraphModelManager.getGraph().entryFilters()
				.indexOf(ef);
		ef.name().setAutomatic(""); //$NON-NLS-1$
		ef.isChanged().setAutomatic(true);
		addSeriesToViewAndModel(ef);

		refreshGraph();
	}

	/**
	 * The index is looked up before anything is removed, because the row is found at that same
	 * position. The filter must be in the list; indexOf returning -1 would make get throw.
	 */
	private void deleteSeries(EntryFilterEntity entryFilterEntity) {
		// delete serie model and view elements
		Integer serieIndex = mGraphModelManager.getGraph().entryFilters()
				.indexOf(entryFilterEntity);
		mGraphSeriesLo.removeView(mSerieContainers.get(serieIndex).getWrapper());
		// The cast selects List.remove(int); passing the Integer would call remove(Object) and
		// look for an equal element instead.
		mSerieContainers.remove((int) serieIndex);
		mGraphModelManager.getGraph().entryFilters()
				.remove(entryFilterEntity);
		refreshGraph();
	}

	private GraphViewWatchEditActivity getGraphViewWatchEditActivity() {
		return (GraphViewWatchEditActivity) mContext;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, even one that clears the field, stores a manual graph name, then
		// setTitle(false) is called on the model manager.
		mGraphModelManager.getGraph().name().setManual(s.toString()); // edit graph
															// model
		mGraphModelManager.setTitle(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// do nothing
	}

	/**
	 * The focus grabber takes focus so the name field does not start focused. Width is the full
	 * display width less twice a zero margin; y is density times mFullScreenTopBar, so density 2.0
	 * and a value of 24 would give 48 px, while the shown value 0 keeps the window at the top.
	 */
	public void initialize() {
		WindowManager.LayoutParams params = mWindow.getAttributes();

		// move focus away from the name field
		mFocusGrabberDialog.requestFocus();

		// place and size window properly
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.width = mDisplayMetrics.widthPixels - 2 * 0;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.y = (int) (mDisplayMetrics.density * mFullScreenTopBar);
		mWindow.setAttributes(params);
	}

	@Override
	public void onClick(final View v) {
		AlertDialog dialog;
		switch (v.getId()) {
		// Opens a list of translated graph types; picking one writes that text on the button,
		// passes it to setType, then closes the list.
		case mTypeBtnId:
			dialog = new AlertDialog.Builder(mContext)
					.setTitle(
							mContext.getResources().getString(
									R.string.graph_type_prompt))
					.setAdapter(mTypeSpinnerArrayAdapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									String type = mTypeSpinnerArrayAdapter
											.getItem(item);
									((Button) v).setText(type);
									mGraphModelManager.setType(type);
									dialog.dismiss();
								}
							}).create();
			dialog.show();
			break;
		// Adds a new series to the model and a row for it to the dialog.
		case mAddSeriesBtnId:
			// create entry filter
			createSeries();
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * setEntryFilterColor runs first so filters have colours before rows are painted. The loop
	 * walks the filters with a counter into mSerieContainers; a null or -1 colour skips painting
	 * but still advances the counter, keeping positions in step. Series data is then recalculated
	 * from the model.
	 */
	public void refreshGraph() {
		mGraphModelManager.setEntryFilterColor();

		// refresh view colors
		int currentSeriesIndex = 0;
		for (Entity ef : mGraphModelManager.getGraph().entryFilters()) {
			Double color = ((EntryFilterEntity) ef).color().get();
			if (color != null && color.doubleValue() != -1) {
				mSerieContainers.get(currentSeriesIndex).setColor(color);
			}
			currentSeriesIndex++;
		}

		// recalc series data
		mGraphModelManager.refreshSeriesDataFromModel(false, null, null, null);
	}

}
