/*
 * Declares the operations a pull-to-refresh widget offers over a wrapped view of type T:
 * registering refresh and pull listeners, querying mode and state, starting and completing a
 * refresh, and setting labels, loading drawable, scroll interpolator and touch and scroll options.
 * Mode, State and the listener types are nested in PullToRefreshBase. Several setters come in
 * pairs, one with an extra PullToRefreshBase.Mode argument and one without.
 */
package com.garrilor.sdk.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

public interface IPullToRefresh<T extends View> {

     /**
      * Both refresh-listener overloads are typed to the same T that getRefreshableView returns.
      */
     void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<T> refreshListener);
     
     void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> refreshListener);
     
     void setOnPullEventListener(PullToRefreshBase.OnPullEventListener<T> listener);
     
     PullToRefreshBase.Mode getCurrentMode();
     
     boolean getFilterTouchEvents();
     
     PullToRefreshBase.Mode getMode();
     
     T getRefreshableView();
     
     boolean getShowViewWhileRefreshing();
     
     PullToRefreshBase.State getState();
     
     boolean isPullToRefreshEnabled();
     
     boolean isPullToRefreshOverScrollEnabled();
     
     boolean isRefreshing();
     
     boolean isDisableScrollingWhileRefreshing();
     
     void onRefreshComplete();
     
     void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);
     
     void setFilterTouchEvents(boolean filterEvents);
     
     void setLastUpdatedLabel(CharSequence label);
     
     void setLoadingDrawable(Drawable drawable);
     
     /**
      * The Mode overloads here and on the label setters take a mode to go with the value; the
      * plain forms take none.
      */
     void setLoadingDrawable(Drawable drawable, PullToRefreshBase.Mode mode);
    
     void setMode(PullToRefreshBase.Mode mode);
     
     void setPullLabel(CharSequence pullLabel);
     
     void setPullLabel(CharSequence pullLabel, PullToRefreshBase.Mode mode);
     
     void setPullToRefreshOverScrollEnabled(boolean enabled);
     
     void setRefreshing();
     
     void setRefreshing(boolean doScroll);
     
     void setRefreshingLabel(CharSequence refreshingLabel);

     void setRefreshingLabel(CharSequence refreshingLabel, PullToRefreshBase.Mode mode);

     void setReleaseLabel(CharSequence releaseLabel);

     void setReleaseLabel(CharSequence releaseLabel, PullToRefreshBase.Mode mode);
     
     void setScrollAnimationInterpolator(Interpolator interpolator);
     
     void setShowViewWhileRefreshing(boolean showView);
}
