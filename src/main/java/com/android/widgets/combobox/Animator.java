/*
 * Runs named animations on a background thread: play registers an Animation under its name,
 * replacing and cancelling any earlier one with that name, activates it and wakes the thread.
 * While any registered animation is active, run calls update on each active one with the
 * milliseconds since its last drawing finished, stamps a new finish time, then sleeps about 30 ms.
 * When none is active it waits on the monitor until play, cancelName or finish calls notifyAll,
 * and finish stops the loop.
 */
package com.android.widgets.combobox;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Animator extends Thread
{
    private ComboboxAdapter view;

    /**
     * Keyed by Animation.getName(), so each name holds at most one animation and play replaces the
     * older entry.
     */
    private HashMap<String, Animation> animation;

    private boolean running;

    public static int MIN_DRAWING_INTERVALL = 30;

    public static final String FLASH_ITEM_ANIMATION = "flash_item_animation";

    public Animator(ComboboxAdapter comboboxAdapter, String string)
    {
        super(string);

        animation = new HashMap<String, Animation>();

        running = false;

        view = comboboxAdapter;


    }

    /**
     * Stops at the first active entry; an empty map gives false.
     */
    private synchronized boolean hasActiveNonNull()
    {
        boolean hasActive = false;

        Iterator<Map.Entry<String, Animation>> anim = animation.entrySet().iterator();

        while( anim.hasNext() )
        {
            Map.Entry<String, Animation> stringAnimationEntry = anim.next();

            hasActive = isActiveNonNull(stringAnimationEntry.getKey());
            if( hasActive == true )
            {
                break;
            }
        }

        return hasActive;
    }

    private boolean isActiveNonNull(String s)
    {
        // A missing name or a null value counts as inactive.
        return ( animation.get(s) != null) ? animation.get(s).isActive() : false;
    }

    private boolean isOnlyOneInstanceOfMe(String s)
    {
        return ( animation.get(s) != null) ? animation.get(s).onlyOneInstanceOfMe() : false;
    }

    /**
     * Not synchronized itself; play calls it while holding the lock, so the 1 ms sleep holds the
     * lock too, and an interrupt is only printed.
     */
    public void activateName(String s)
    {
        if( animation.get(s) != null )
        {
            animation.get(s).activate();
            try
            {
                Thread.sleep(1);
            }
            catch( InterruptedException ie )
            {
                ie.printStackTrace();
            }
        }
    }

    public synchronized void cancelName(String s)
    {
        if( animation.get(s) != null )
        {
            animation.get(s).cancel();
        }

        // Wakes run if it is waiting, so it checks the map again.
        notifyAll();
    }

    /**
     * Removes entries through the iterator, which avoids a ConcurrentModificationException, and
     * notifyAll wakes a waiting run so it sees running is false and returns.
     */
    public synchronized void finish()
    {
        running = false;
        Log.d("Animator", "Finish called");

        Iterator<Map.Entry<String, Animation>> anim = animation.entrySet().iterator();

        while( anim.hasNext() )
        {
            Map.Entry<String, Animation> stringAnimationEntry = anim.next();

            if(stringAnimationEntry.getValue() != null)
            {
                stringAnimationEntry.getValue().cancel();
            }

            anim.remove();
        }

        notifyAll();
    }

    public synchronized void play(Animation who)
    {
        String name = who.getName();

        // An active or single-instance animation of the same name is cancelled before being
        // replaced.
        if( isActiveNonNull(name) || isOnlyOneInstanceOfMe(name) )
        {
            cancelName(name);
        }

        animation.put(name, who);

        activateName(name);

        // Wakes run out of wait so the new animation starts.
        notifyAll();

    }

    @Override
    public void run()
    {
        running = true;

        while( running )
        {
            while( hasActiveNonNull() )
            {
                // One timestamp per pass, shared by every animation.
                long currentTime = System.currentTimeMillis();

                synchronized( this )
                {
                    Iterator<Map.Entry<String, Animation>> anim = animation.entrySet().iterator();

                    while( anim.hasNext() )
                    {
                        Map.Entry<String, Animation> stringAnimationEntry = anim.next();

                        if( isActiveNonNull(stringAnimationEntry.getKey()) )
                        {
                            // Example: drawing last finished at 1000 ms and currentTime is 1030,
                            // so update receives 30.
                            Long durationSinceLastDraw = currentTime - stringAnimationEntry.getValue().getLastTimeDrawingFinished();

                            stringAnimationEntry.getValue().update(durationSinceLastDraw);

                        }
                    }

                    // Stamped in a separate pass after every update, so the next delta includes
                    // the time spent updating.
                    anim = animation.entrySet().iterator();

                    while( anim.hasNext() )
                    {
                        Map.Entry<String, Animation> stringAnimationEntry = anim.next();

                        if( isActiveNonNull(stringAnimationEntry.getKey()) )
                        {
                            stringAnimationEntry.getValue().setLastTimeDrawingFinished();
                        }
                    }
                }

                while( hasActiveNonNull() )
                {
                    try
                    {
                        // The break leaves this inner loop after one sleep and returns to the next
                        // frame.
                        sleep(30);

                        break;
                    }
                    catch( InterruptedException e )
                    {
                        // An interrupt cancels every active animation, which ends the outer
                        // drawing loop.
                        synchronized( this )
                        {
                            Iterator<Map.Entry<String, Animation>> anim = animation.entrySet().iterator();
                            while( anim.hasNext() )
                            {
                                Map.Entry<String, Animation> stringAnimationEntry = anim.next();

                                if(isActiveNonNull(stringAnimationEntry.getKey()))
                                {
                                    stringAnimationEntry.getValue().cancel();
                                }
                            }
                        }
                    }
                }
            }

            synchronized( this )
            {
                // Checked again under the lock so a notifyAll sent after the loop ended is not
                // missed; an interrupted wait just loops back.
                if( running && !hasActiveNonNull() )
                {
                    try
                    {
                        wait();
                    }
                    catch( InterruptedException ie )
                    {
                    }
                }
            }


        }
    }
}
