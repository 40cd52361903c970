package com.android.graph;

public interface Animation2 {
    //This can be called concurrently, so it needs to be synchronized
    // also even if this returns true, the animator class might have another animation in front of it.
    boolean isActive();
    //If active is true, the calculations were done assuming milliseconds since lastTimeDrawingFinished
    void update(GraphCallbacks callbacks, long ms_since_last_draw);
    // This gets activated now
    void activate();
    //activate must have been called before this will work
    void cancel();
    // returns when this was last drawn
    long getLastTimeDrawingFinished();
    void setLastTimeDrawingFinished();
    // if two of me slam together, should I try to cancel my twin?
    boolean onlyOneInstanceOfMe();
   String getName();
}
