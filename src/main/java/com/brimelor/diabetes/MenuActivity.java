package com.brimelor.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brimelor.diabetes.support.QIP;

/**
 * The main menu, the app's start: leads to the screens that nothing else reaches.
 */
public class MenuActivity extends MyActivity implements View.OnClickListener
{
    private static final int[] ENTRY_IDS = {R.id.menu_timeline_btn, R.id.menu_new_entry_btn, R.id.menu_graphs_btn,
            R.id.menu_reminders_btn, R.id.menu_tools_btn, R.id.menu_settings_btn, R.id.menu_rate_us_btn};

    /** handles the buttons of the draft exists dialog */
    private class NagScreenHandler implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            QIP.DialogOptions.TagBase tag = (QIP.DialogOptions.TagBase) v.getTag();
            if (tag.dialogId == QIP.ID_TIMELINE_ON_DRAFT_EXISTS)
            {
                switch (tag.action)
                {
                    case 1:
                        addNewForm();
                        break;
                    case 2:
                        getMyApp().getModelManager().getModel().clearDraft();
                        addNewForm();
                        break;
                }
            }
        }
    }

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
