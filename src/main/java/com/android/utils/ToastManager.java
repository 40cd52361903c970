package com.android.utils;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brimelor.diabetes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that manages toast messages.
 */
public class ToastManager
{
	//Shows the notification toast
	public static final int TYPE_NOTIFICATION		= 1;

	public static final int TYPE_WARNING			= 2;

	//Shows the error toast
	public static final int TYPE_ERROR				= 3;

	//Only display this one if no other toast is displayed
	public static final int TYPE_UNIQUE				= 4;

	
	protected final int notificationRootId			= R.id.toast_root_notification;
	protected final int imageId						= R.id.toast_img;
	protected final int notificationLayoutId		= R.layout.toast_notification;
	protected final int errorLayoutId	 			= R.layout.toast_error;
	protected final int textViewId					= R.id.toast_text;
	protected LayoutInflater inflater				= null;
	
	@SuppressWarnings("unused")
	private float density;

	private Context context;
	
	private List<ToastEntry> activeToasts			= new ArrayList<ToastEntry>();
	private List<Toast> cancelledToasts				= new ArrayList<Toast>();
	private Float textScale							= 1.0f;
	
	/**
	 * A class for the toast list. This holds the toast, its text and the time at which this 
	 * toast entry was created.
	 */
	private class ToastEntry
	{
		public Toast toast;
		public Long shownAt;
		public String text;
		
		public ToastEntry(Toast toast, String text)
		{
			super();
			this.toast = toast;
			this.shownAt = System.currentTimeMillis();
			this.text = text;
		}
	}
	
	/**
	 * Returns a toast entry for the given view
	 * 
	 * @param view - A toast view
	 * @return the matching entry or null if there is none
	 */
	private ToastEntry getEntryForView(View view)
	{
		for (ToastEntry toastEntry: activeToasts)
		{
			if (toastEntry.toast.getView() == view)
			{
				return toastEntry;
			}
		}
		
		return null;
	}
	
	/**
	 * Takes the toast entry and adds it to the queue of presented toasts.
	 * This method doesn't setup the toast or call any methods on the toast
	 * 
	 * @param toastEntry
	 * @return null if the toast spam threshold was passed
	 */
	private ToastEntry queueToast(ToastEntry toastEntry)
	{
		ToastEntry previous = null;
		if (activeToasts.size() > 2)
		{
			previous = activeToasts.get(activeToasts.size() - 2);	
		}

		if ((previous != null) && (previous.text.equals(toastEntry.text)) && (previous.shownAt > System.currentTimeMillis() - 4000))
		{
			toastEntry = null;
		}
		else
		{
			activeToasts.add(toastEntry);
		}
		
		return toastEntry;
	}
	
	/**
	 * Cancels all active toasts and keeps the toast lists from growing too large
	 */
	private void trimToasts()
	{
		for (ToastEntry toastEntry: activeToasts)
		{
			toastEntry.toast.cancel();
			
			if (!cancelledToasts.contains(toastEntry.toast))
			{
				cancelledToasts.add(toastEntry.toast);
			}
		}
		
		if (activeToasts.size() > 40)
		{
			for (int i = 20; i > 0; --i)
			{
				activeToasts.remove(i);
			}
		}
		
		if (cancelledToasts.size() > 40)
		{
			for (int i = 20; i > 0; --i)
			{
				cancelledToasts.remove(i);
			}
		}
	}
	
	/**
	 * Returns true if the toast was already cancelled, false otherwise
	 * 
	 * @param toast
	 * @return true if the toast was cancelled
	 */
	private boolean isCancelled(Toast toast)
	{
		return cancelledToasts.contains(toast); 
	}
	
	/**
	 * A constructor for the toast manager
	 * 
	 * @param context
	 * @param textScale - The scale applied to the toast text size
	 */
	public ToastManager(Context context, Float textScale)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textScale = textScale;
		
		this.density = context.getResources().getDisplayMetrics().density;
	}

	private final int shortDelay = 3500;
	private final int longDelay = 2500;
	private Long requestCounter   = (long) 0;   //The number of toast requests
	private Long lastLongRequest  = (long) 0; //The request number of the last long toast
	
	/**
	 * Returns true if any toast has been shown in the last 3.5 seconds
	 * 
	 * @return
	 */
	public boolean isToastShown()
	{
		for (ToastEntry toastEntry : activeToasts)
		{
			if ((System.currentTimeMillis() - toastEntry.shownAt) < shortDelay)
			{
				return true;
			}
		}
	
		return false;
	}
	
    /**
     * Shows a message text.
     *
     * @param text Message text to show.
     * @param type the toast type, use the toast types defined above
     */
	public final void showToast(String text, Integer type)
    {
		//A unique toast is dropped while another toast is shown, otherwise it is shown as a notification
		if (type == TYPE_UNIQUE)
		{
			if (isToastShown())
			{
				return;
			}
			else
			{
				type = TYPE_NOTIFICATION;
			}
		}
		
		requestCounter++;
		View toastView = null;
        switch(type)
        {
        	case TYPE_NOTIFICATION: toastView = inflater.inflate(notificationLayoutId, null); break;
        	case TYPE_ERROR: toastView = inflater.inflate(errorLayoutId, null); break;
        	default: toastView = inflater.inflate(notificationLayoutId, null); break;
        }
 
        toastView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{ 
    			try
    			{
	    			ToastEntry toast = getEntryForView(v);
	    			if (!cancelledToasts.contains(toast.toast))
	    			{
	    				cancelledToasts.add(toast.toast);
	    			}
	    			toast.toast.cancel();
    			}
    			catch (Exception e)
    			{
    				
    			}
			}      	
        });

        if(toastView != null)
        {
    		TextView toastText = ((TextView) toastView.findViewById(textViewId));
    		toastText.setText(text);
            toastText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastText.getTextSize() * this.textScale);
            toastText.setClickable(false);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            
            final ToastEntry toastEntry = new ToastEntry(toast, text);
            
            trimToasts();
            final ToastEntry toastEntryQueued = queueToast(toastEntry);
   
            if (toastEntryQueued != null)
            {
            	toastEntryQueued.toast.setView(toastView);
            	
            	if (toastText.length() > 35)
	    		{
                   	toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    Long requestTest = requestCounter;
                    lastLongRequest = requestTest;
                    final Handler handler = new Handler();
                    final Toast delayedToast = toast;
                    //Shows long texts a second time unless the toast was cancelled meanwhile
                    handler.postDelayed(new Runnable() 
                    {
						@Override
						public void run() 
						{
							if (!isCancelled(delayedToast))							
							{
								delayedToast.setDuration(Toast.LENGTH_SHORT);
								delayedToast.show();											
							}
							else
							{
								try
								{
									cancelledToasts.remove(delayedToast);
								}
								catch (Exception e)
								{
									
								}
							}
						}
                    	}, shortDelay);
					}
					else if (toastText.length() > 20)
					{
	                   	toast.setDuration(Toast.LENGTH_LONG);
	                    toast.show();
	                    return;
					}
					else
					{
	                    toast.setDuration(Toast.LENGTH_SHORT);
	                    toast.show();
					}
            	}
        }
    }
}
