/*
 * Sets up the app's main menu screen and its start-up dialogs. onCreate makes this activity the
 * click listener of every ENTRY_IDS button, registers for statistics-cache updates and draws the
 * statistics; only a fresh launcher start goes on to showStartDialog. Every QIP dialog opened here
 * gets the one NagScreenHandler, which reads the dialog id and the pressed button's action from
 * the view's tag. The statistics panel is rebuilt from scratch each time the cache manager reports
 * it has finished.
 */
package com.brimelor.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.statistics.StatisticsKey;
import com.android.diabetesmodel.updates.SeedModel;
import com.brimelor.diabetes.support.QIP;
import com.brimelor.diabetes.support.StatisticsCacheManager;
import com.brimelor.diabetes.support.UserProfile;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * The main menu, the app's start: leads to the screens that nothing else reaches, shows the main menu
 * statistics and, on a start, the one start-up dialog that is due.
 */
public class MenuActivity extends MyActivity implements View.OnClickListener, StatisticsCacheManager.StatisticsCacheFinishedListener
{
    /**
     * Each id here gets this activity as its click listener in onCreate; a button does something
     * only if onClick has a matching case.
     */
    private static final int[] ENTRY_IDS = {R.id.menu_timeline_btn, R.id.menu_new_entry_btn, R.id.menu_graphs_btn,
            R.id.menu_reminders_btn, R.id.menu_tools_btn, R.id.menu_settings_btn, R.id.menu_rate_us_btn};

    /** handles the buttons of the menu's dialogs */
    private class NagScreenHandler implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The tag tells which dialog the button belongs to and which button it is; an action
            // that no case below matches does nothing.
            QIP.DialogOptions.TagBase tag = (QIP.DialogOptions.TagBase) v.getTag();
            switch (tag.dialogId)
            {
                case QIP.ID_TIMELINE_ON_DRAFT_EXISTS:
                    switch (tag.action)
                    {
                        // Action 1 opens the form with the existing draft kept, and action 2
                        // clears the draft first.
                        case 1:
                            addNewForm();
                            break;
                        case 2:
                            getMyApp().getModelManager().getModel().clearDraft();
                            addNewForm();
                            break;
                    }
                    break;
                case QIP.ID_DEFAULT_UNIT:
                    if (tag.action == 1 || tag.action == 2)
                    {
                        // Action 1 picks metric units and action 2 imperial; any other action
                        // leaves the units as they are.
                        setPreferedQuantities(tag.action == 1 ? SeedModel.RefQuantities.metric : SeedModel.RefQuantities.imperial);
                    }
                    break;
                case QIP.ID_UPDATE_ENG:
                    if (tag.action == 2)
                    {
                        startActivity(new Intent(MenuActivity.this, ChangeLogActivity.class));
                    }
                    break;
                case QIP.ID_DATABASE_CRASH_ENG:
                    if (tag.action == 2)
                    {
                        mModelManager.sendUsTheLastFewCrashDatabases();
                    }
                    break;
                case QIP.ID_ASK_PERSONAL_DATA:
                    if (tag.action == 1)
                    {
                        // Only this dialog's tag is cast to FormTag. fields[0] is the name and
                        // fields[1] the e-mail, in the same order as the input values that
                        // showStartDialog passes in.
                        EditText[] fields = ((QIP.FormBackPressedDialog.FormTag) tag).owner.inputFields;
                        getMyApp().getEmailLocalManager().setName(fields[0].getText().toString());
                        getMyApp().getEmailLocalManager().addLastEmailAddress(UserProfile.TYPE_PROFILE, fields[1].getText().toString());
                    }
                    break;
                case QIP.ID_ABOUT_US:
                    if (tag.action == 2)
                    {
                        getMyApp().getEmailLocalManager().sendEmail(UserProfile.TYPE_FEEDBACK, null, null);
                    }
                    break;
            }
        }
    }

    /**
     * One handler is shared by all dialogs of this activity, so their buttons all end in
     * NagScreenHandler.onClick.
     */
    private final NagScreenHandler mNagScreenHandler = new NagScreenHandler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        initToolbar();
        setToolbarTitle(getMyApp().getAppLongName());
        for (int id : ENTRY_IDS)
        {
            findViewById(id).setOnClickListener(this);
        }
        // The listener is registered before the first drawing, so statistics that finish later
        // redraw the panel through onStatisticsCacheFinished.
        getMyApp().getStatisticsAppManager().setStatisticsCacheFinishedListener(this);
        showStatistics();
        // A null saved state rules out recreation, for example after a rotation, and ACTION_MAIN
        // rules out starts by other intents. Together they keep the start dialog to one per
        // launcher start.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction()))
        {
            showStartDialog();
        }
    }

    /**
     * On a start from the launcher, shows the first due of: the database crash notice, the default unit on the
     * first start, the update notes, the personal data dialog, the rating ask.
     */
    private void showStartDialog()
    {
        // Both flags are read before the chain, so they are queried on every launcher start,
        // whichever dialog wins.
        boolean firstStart = mMyApp.getAndSetFalseFirstStart();
        boolean updated = mMyApp.wasUpdate();
        UserProfile profile = mMyApp.getEmailLocalManager();
        // The else-if chain shows at most one dialog, in this order of priority. The flag is
        // cleared so the crash notice appears on one start only.
        if (mMyApp.mInitialModelNotLoaded)
        {
            mMyApp.mInitialModelNotLoaded = false;
            showQipDialog(QIP.ID_DATABASE_CRASH_ENG, null);
        } else if (firstStart)
        {
            showQipDialog(QIP.ID_DEFAULT_UNIT, getString(R.string.menu_default_unit_text));
        } else if (updated && mSharedPreferences.getBoolean(mMyApp.mKeyPreferencesIsShowNextUpdate, true))
        {
            String[] notes = ChangeLogActivity.getUpdateTitleAndText(this, mMyApp.getVersionCurr());
            // getUpdateTitleAndText may give null; the dialog then has no message. Otherwise the
            // title and text are separated by a blank line.
            showQipDialog(QIP.ID_UPDATE_ENG, notes == null ? null : notes[0] + "\n\n" + notes[1]);
        } else if (profile.isProfileUpdateNeeded())
        {
            // The stored name and profile e-mail fill the dialog's two input fields in advance.
            showQipDialog(QIP.ID_ASK_PERSONAL_DATA, null, profile.getName(), profile.getLastEmailAddress(UserProfile.TYPE_PROFILE));
        } else if (mMyApp.isOfferRating() && !profile.getNoRatingPopup())
        {
            startActivity(new Intent(this, RateUsActivity.class).putExtra(RateUsActivity.INTENT_KEY_MODE, RateUsActivity.MODE_RECURRING));
        }
    }

    private void showQipDialog(int id, String message, String... inputValues)
    {
        // inputValues is passed on as given, and is empty when a caller supplies none.
        QIP.getOrCreate(this, id, new QIP.FormBackPressedDialog.FormArgs(mNagScreenHandler, 0, true, message, true, inputValues));
    }

    /**
     * Sets the preferred units; a change re-seeds the unit probabilities as the settings do.
     */
    private void setPreferedQuantities(SeedModel.RefQuantities quantities)
    {
        // Choosing the units already in use writes nothing and skips the re-seeding.
        if (quantities != mMyApp.getMyPreferedQuantities())
        {
            // commit() writes the preferences before it returns, so both values are stored by the
            // time seedIfNeeded runs.
            mSharedPreferences.edit().putString(mMyApp.mKeyPreferencesPreferedQuantities, quantities.toString())
                    .putBoolean(getString(R.string.key_preferences_developper_seed_quantity_probabilities_only), true).commit();
            mModelManager.seedIfNeeded();
        }
    }

    @Override
    public void onStatisticsCacheFinished()
    {
        showStatistics();
    }

    /** one line a statistic of the main menu group: its name and its values */
    private void showStatistics()
    {
        LinearLayout panel = (LinearLayout) findViewById(R.id.menu_statistics_ll);
        // Old lines are removed first; otherwise each cache update would append a second copy of
        // every statistic.
        panel.removeAllViews();
        // "0.#" keeps at most one decimal: 7.46 becomes "7.5" and 7.0 becomes "7".
        DecimalFormat format = new DecimalFormat("0.#");
        for (StatisticsCacheManager.StatisticsCacheResult result : getMyApp().getStatisticsAppManager().getChacheOrStatistics(StatisticsEntity.Groups.mainMenu).values())
        {
            // A TreeMap orders the values by key name, so the line is printed the same way each
            // time, for example "name: {a=7.5, b=9}".
            Map<String, String> values = new TreeMap<String, String>();
            for (Map.Entry<StatisticsKey, Double> value : result.values.entrySet())
            {
                // Missing values and keys carrying the highLow descriptor are left out of the
                // line.
                if (value.getValue() != null && !value.getKey().contains(StatisticsEntity.Descriptor.highLow))
                {
                    values.put(value.getKey().toString(), format.format(value.getValue()));
                }
            }
            TextView line = new TextView(this);
            line.setText(result.entity.name().get() + ": " + values);
            adjustTextSizeHelper(line);
            panel.addView(line);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A handled item returns true to consume the selection; any other item is passed to the
        // superclass.
        switch (item.getItemId())
        {
            case R.id.menu_about_us_item:
                showQipDialog(QIP.ID_ABOUT_US, null);
                return true;
            case R.id.menu_feedback_item:
                getMyApp().getEmailLocalManager().sendEmail(UserProfile.TYPE_FEEDBACK, null, null);
                return true;
            case R.id.menu_share_item:
                getMyApp().getEmailLocalManager().sendEmail(UserProfile.TYPE_SHARE_APP, null, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.menu_timeline_btn:
                startActivity(new Intent(this, TimeLineActivity.class));
                break;
            case R.id.menu_new_entry_btn:
                // If a draft exists, the user is asked first, and NagScreenHandler then opens the
                // form or clears the draft.
                if (mModelManager.getModel().hasDraft())
                {
                    QIP.getOrCreate(this, QIP.ID_TIMELINE_ON_DRAFT_EXISTS, new QIP.FormBackPressedDialog.FormArgs(mNagScreenHandler, 0, true, null, true));
                } else
                {
                    addNewForm();
                }
                break;
            case R.id.menu_graphs_btn:
                startActivity(new Intent(this, GraphMainMenuActivity.class));
                break;
            case R.id.menu_reminders_btn:
                startActivity(new Intent(this, PendingNotificationsActivity.class));
                break;
            case R.id.menu_tools_btn:
                startActivity(new Intent(this, ToolsListActivity.class));
                break;
            case R.id.menu_settings_btn:
                startActivity(new Intent(this, PreferenceUpdateActivity.class));
                break;
            case R.id.menu_rate_us_btn:
                startActivity(new Intent(this, RateUsActivity.class).putExtra(RateUsActivity.INTENT_KEY_MODE, RateUsActivity.MODE_SINGLE));
                break;
        }
    }

    private void addNewForm()
    {
        startActivityForResult(new Intent(this, FormActivity.class), 0);
    }
}
