/*
 * A horizontal strip of five value buttons and a help icon that shows suggested values for an
 * entry and applies the one tapped. update gives each value from the ValueProbability's ordered
 * map its own button. It colours the button from the end of the palette, marks mode, last-entered
 * and solid-mode values, and hides unused buttons. It hides the whole strip when the entry is
 * manual or the prediction is not useful. onClick writes a tapped value into the entry as manual
 * and notifies the FormEntity, so setFormEntity must come first. The help icon opens a dialog
 * whose checked result records that help was shown.
 */
package com.android.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.interfaces.ValueProbability;
import com.android.diabetesmodel.statistics.NumberUtils;
import com.android.mydroid.form.FormEntity;
import com.brimelor.diabetes.FormActivity;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.support.QIP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * Displays values ordered by their probability. Shows a help icon when needed.
 *
 */
public class ValuePicker extends LinearLayout implements View.OnClickListener {
	private MyActivity mContext;
	private boolean mIsShowHelp;
	/**
	 * Filled in the constructor from value_tv_0 to value_tv_4; index i lines up with mColors.
	 */
	private List<TextView> valueTvs = new ArrayList<TextView>();	
	/**
	 * Colours hot_palette_0 to hot_palette_4, resolved once in the constructor.
	 */
	private List<Integer> mColors = new ArrayList<Integer>();	
	private FormEntity formEntity;
	private LinearLayout mainLo;
	ImageView mHelpIc;
	public static class NewValueEntry {
		public final EntryEntity ee;
		public final Double value;
		
		public NewValueEntry (EntryEntity ee, Double value) {
			this.ee = ee;
			this.value = value;
		}
	}	
	
	/**
	 * Only casts the context: nothing is inflated, and the button and colour lists stay empty.
	 */
	public ValuePicker(Context context) {
		super(context);
		mContext = (MyActivity) context;
	}
	public ValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (MyActivity) context;
		
		// Help is offered only while the stored flag is false, which is also the default when the
		// key is absent.
		mIsShowHelp = !mContext.getMyApp().getSharedPreferences().getBoolean(context.getResources().getString(R.string.key_preferences_is_value_suggestion_help_shown), false);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(mContext);
		mainLo = (LinearLayout) inflater.inflate(R.layout.value_picker, this, true);
		mHelpIc = (ImageView) mainLo.findViewById(R.id.icon);
		
		for (int i = 0; i < 5; i++) {
			int resId = mContext.getResources().getIdentifier("value_tv_" + Integer.toString(i), "id", context.getPackageName());
			View v = mainLo.findViewById(resId);
			valueTvs.add ((TextView)mainLo.findViewById(resId));
			// A cleared tag makes onClick ignore the button until update gives it a NewValueEntry.
			v.setTag(null);
			v.setOnClickListener(this);

			int colorId = mContext.getResources().getIdentifier("hot_palette_" + Integer.toString(i), "color", context.getPackageName());
			mColors.add(mContext.getResources().getColor(colorId));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof NewValueEntry) {
			final NewValueEntry newValue = (NewValueEntry)v.getTag();
			// Marking the value manual means the next update sees isManual() and hides the strip.
			newValue.ee.value().setManual(newValue.value);
			formEntity.valueChanged(newValue.ee, false);			
		} else if (v.getId() == R.id.icon) {		
			if (mContext instanceof FormActivity) {
				((FormActivity)mContext).mFormKeyboardAndFocusManager.saveStates(4, null);
			}
			
			// Passes this as the listener, and the HelpDialogTag branch below handles the view it
			// gets back.
			QIP.HelpDialog.HelpDialogArgs args = new QIP.HelpDialog.HelpDialogArgs(-1, "values_suggestion", mContext.getResources().getString(R.string.value_suggestion_help_ck), this);
			QIP.getOrCreate(mContext, 1004, args);
		
		} else if (v.getTag() instanceof QIP.HelpDialog.HelpDialogTag) {
			if (mContext instanceof FormActivity) {
				((FormActivity)mContext).mFormKeyboardAndFocusManager.returnedToState(4);
			}
      
			QIP.HelpDialog.HelpDialogTag tag = (QIP.HelpDialog.HelpDialogTag)v.getTag();
			// Only a checked box is stored; mIsShowHelp in this instance is not changed, so the
			// icon keeps showing until a new picker is built.
			if (tag.checked) {
				SharedPreferences.Editor ed = mContext.getMyApp().getSharedPreferences().edit();
				ed.putBoolean(mContext.getResources().getString(R.string.key_preferences_is_value_suggestion_help_shown), tag.checked);
				ed.commit();			
			}
		}
	}

	public void setFormEntity(FormEntity formEntity) {
		this.formEntity = formEntity;
	}	
	
	
	public boolean update(ValueProbability vp, EntryEntity ee, final FormEntity.ValueRow vr) {
		boolean isPredictionFilled = false;	
		TreeMap<Double, Integer> valueProb = vp.getOrderedValuesWithProbability();	
		// the last colors of the palette are used, one per shown value
		List<Integer> colors = mColors.subList(mColors.size()-valueProb.entrySet().size(), mColors.size());
		
		int i = 0; // TODO: this is declared manually in xml only 5 items. 
		
		for (Map.Entry<Double, Integer> e : valueProb.entrySet()) {
			TextView v = valueTvs.get(i);
			String valueStr = "";
			String solidRibbonStr = "";
			
			if (NumberUtils.dEqual(e.getKey(), vp.getModeValue())) {
				valueStr = "*";
			}
			
			// A value that is both the mode and the last entered ends up marked " la", because
			// this overwrites the "*".
			if (NumberUtils.dEqual(e.getKey(), vp.getLastEnteredValue())) {
				valueStr = " la"; // lastly
			}
			
			// " fi" is added only when a solid mode exists and this value is the mode.
			if (vp.getSolidMode() != null && NumberUtils.dEqual(e.getKey(), vp.getModeValue())) {
				solidRibbonStr = " fi"; // one solid
			}
			
			v.setBackgroundColor(colors.get(e.getValue()));
			v.setText(NumberUtils.roundToDigits(e.getKey(), 2) + valueStr + solidRibbonStr);
			// The tag carries both the entry and this key, so onClick can apply it without looking
			// anything up.
			v.setTag(new NewValueEntry(ee, e.getKey()));
			v.setVisibility(View.VISIBLE);
			i++;
		}
		
		// Hides the buttons left over: with three values, buttons 3 and 4 become GONE.
		for (; i < valueTvs.size(); i++)  {
			TextView v = valueTvs.get(i);
			v.setVisibility(View.GONE);
		}
		
		// The icon appears only when help is still wanted and at least one value is shown.
		if (mIsShowHelp && !valueProb.entrySet().isEmpty()) { 
			mHelpIc.setVisibility(View.VISIBLE);
			mHelpIc.setOnClickListener(this);
		} else {
			mHelpIc.setVisibility(View.GONE);
		}
		
		Double lastValue = vp.getLastEnteredValue();	
		// Returns true when the strip is hidden. The row's last value is shown only when it is
		// non-null and not NaN.
		if (ee.value().isManual() || !vp.isUseful()) {
			mainLo.setVisibility(View.GONE);
			if (lastValue != null && !lastValue.isNaN()) {
				vr.mLastValueWrapper.setVisibility(View.VISIBLE);
				vr.mLastValueTv.setText(lastValue.toString());
			}			
			isPredictionFilled = true;
		} else {
			mainLo.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the last-value space in the row's layout.
			vr.mLastValueWrapper.setVisibility(View.INVISIBLE);
		}			
		
		return isPredictionFilled;
	}

}
