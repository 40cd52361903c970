/*
 * Sets up and drives the toolbar shared by the app's screens, using views from the host activity's
 * layout. init must run first, after the layout is set, since every other method uses the views it
 * finds. Its progress bar is also given to the activity's model manager, so both share one
 * spinner. The search bar shows only on the timeline screen, which receives its query events.
 */
package com.brimelor.diabetes.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.brimelor.diabetes.GraphMainMenuActivity;
import com.brimelor.diabetes.MenuActivity;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.TimeLineActivity;

public class ActionBarController {

    private View findViewById(int id) {
        return activity.findViewById(id);
    }

    /**
     * Resolves a fully qualified name such as "android:id/search_button" to an id, so the package
     * and type arguments can be null; this reaches SearchView's internal framework children.
     */
    private View findViewByName(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, null, null));
    }

    public Toolbar toolbar;
    private ImageView headerIcon;
    private MyActivity activity;
    private SearchView searchView;
    public ProgressBar progressBar;
    protected TextView subHeader = null;
    protected TextView titleView = null;

    public ActionBarController(MyActivity activity) {
        this.activity = activity;
    }

    private void openMenu() {
        activity.openOptionsMenu();
    }

    public String getSearchText() {
        return searchView.getQuery().toString();
    }

    /**
     * Expects the layout to hold every view looked up here, since the cast results are used
     * without null checks.
     */
    public void init() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle("test");

	    subHeader = (TextView) findViewById(R.id.sub_header);
        progressBar = (ProgressBar) findViewById(R.id.save_pb);
        activity.getModelManager().progressBar = progressBar;
        searchView = (SearchView) findViewById(R.id.search_bar);
        searchView.setVisibility(View.GONE);

        // If any internal lookup fails, the exception is printed and the remaining styling is
        // skipped, while init carries on.
        try {

            ((ImageView) findViewByName(searchView, "android:id/search_button")).setImageResource(R.drawable.ic_btn_search_white);
            ((ImageView) findViewByName(searchView, "android:id/search_mag_icon")).setImageResource(R.drawable.ic_btn_search_white_small);
            ((ImageView) findViewByName(searchView, "android:id/search_close_btn")).setImageResource(R.drawable.ic_suggestions_delete_whitemod);

            EditText searchTextEdit = (EditText) findViewByName(searchView, "android:id/search_src_text");
            searchTextEdit.setTextColor(Color.WHITE);
            searchTextEdit.setHintTextColor(Color.LTGRAY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        headerIcon = (ImageView) findViewById(R.id.header);
	    headerIcon.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    Intent intent = new Intent(activity, MenuActivity.class);
			    // Clearing the top returns to an existing menu instance in the task and drops the
			    // screens above it, instead of stacking a new menu.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    activity.startActivity(intent);
		    }
	    });
        progressBar.setVisibility(View.GONE);

        // Scales the current pixel size, e.g. 20 px with a factor of 1.5 becomes 30 px; a second
        // call would scale it again.
        subHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeader.getTextSize() * activity.mTextScaleFact);
	    if(activity instanceof GraphMainMenuActivity) {
		    toolbar.hideOverflowMenu();
		    toolbar.canShowOverflowMenu();

	    }


	    if(activity instanceof TimeLineActivity) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setFocusable(true);
            // The cast holds because of the instanceof check; that activity gets the query text
            // callbacks.
            searchView.setOnQueryTextListener((TimeLineActivity) activity);
        }
    }

    public void setSearchText(String query) {
        // Expands the field before setting text; false sets the query without submitting it.
        searchView.performClick();
        searchView.setIconified(false);
        searchView.requestFocus();
        searchView.setQuery(query, false);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Writes to the sub-header view, not the toolbar's own title.
     */
    public void setTitle(String title) {
        subHeader.setText(title);
    }

    public void startSpinner() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopSpinner() {
        progressBar.setVisibility(View.GONE);
    }
}
