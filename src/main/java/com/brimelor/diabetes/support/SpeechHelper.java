package com.brimelor.diabetes.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.brimelor.diabetes.R;

/**
 * Hands a dictation to the system's speech recogniser; its text comes back to the
 * activity's onActivityResult with the request code 54123.
 */
public class SpeechHelper
{
    public static final int REQUEST_CODE_DICTATE = 54123;

    public void run(Activity activity)
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try
        {
            activity.startActivityForResult(intent, REQUEST_CODE_DICTATE);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, R.string.speech_not_available, Toast.LENGTH_LONG).show();
        }
    }
}
