/*
 * A FrameLayout container that wraps one DravivanBannerAd for a placement, forwards loads with a
 * copy of the local extras plus a can_close_ad flag, and relays that implementation's AdCallbacks
 * to a BannerAdListener. When a load completes with a view, the previous content view is torn
 * down, the new view is stored in mCurrentContentView, the container takes on its width and height
 * and hosts it, and the listener's ready callbacks fire. Show errors, user closes, destroy() and
 * window detach each may tear down or clear that content, depending on the source and on banner
 * settings. Exceptions thrown from listener calls are caught and never reach the SDK callback.
 */
package com.dravivan.sdk.ad.banner;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.ads.banner.DravivanBannerAd;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.callbacks.AdCallbacks;
import com.vallania.sdk.flow.components.BannerBaseComponent;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerAd extends FrameLayout implements View.OnAttachStateChangeListener {

    /**
     * Shared by all instances and incremented once per load outcome: on onAdComplete(ids, view)
     * and on onAdError, whether or not a listener is set. The single-argument onAdComplete does
     * not count.
     */
    public static AtomicInteger bannerAdCount = new AtomicInteger();

    private final BannerAdOptions mAdOptions;
    private final DravivanBannerAd mBannerImp;

    private BannerAdListener mListener;
    private Map<String, Object> mLocalExtra = null;
    /**
     * The view last delivered by onAdComplete. It is the only view destroyContext is applied to,
     * from destroy(), a new completion, a show error or a close.
     */
    private View mCurrentContentView;

    public BannerAd(Context context, BannerAdOptions adOptions) {
        // Java requires super() first, so the null check can only follow it; getSafeContext
        // tolerates null so that super() does not fail with its own exception before the explicit
        // one below.
        super(getSafeContext(context));
        if (context == null || adOptions == null) {
            throw new NullPointerException("context or adOptions is null");
        }
        mAdOptions = adOptions;
        mBannerImp = new DravivanBannerAd(adOptions.getPlacementId());
        setBackgroundColor(Color.WHITE);
        // bannerAdCallBacks is an instance field initializer, which runs after super() and before
        // this body, so it is already non-null here.
        mBannerImp.setAdCallbacks(bannerAdCallBacks);
        // Registering itself is what routes window detach to onViewDetachedFromWindow.
        addOnAttachStateChangeListener(this);
    }

    /**
     * Any view that is not a VisibilityTrackingView, null included, is ignored. Destroying and
     * detaching from the parent each have their own try, so a failure in destroyWithSource still
     * lets the view be removed. The sources used are "dev", "sdk_ad_complete", "show_error" and
     * "user".
     */
    private void destroyContext(View view, String source) {
        // Only destroy VisibilityTrackingView instances
        if (view != null && view instanceof VisibilityTrackingView) {
            try {
                ((VisibilityTrackingView) view).destroyWithSource(source);
            } catch (Exception e) {}
            
            // Remove the view from its parent
            try {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            } catch (Exception e) {}
        }
    }


    /**
     * The view holds the application context of the given context; a null context falls back to
     * the SDK-wide holder.
     */
    private static Context getSafeContext(Context context) {
        if (context == null) {
            return SdkContextHolder.getInstance().getContext();
        } else {
            return context.getApplicationContext();
        }
    }


    /**
     * Destroys the current ad content view and the underlying {@link DravivanBannerAd}
     * on the task executor. The {@link #mListener} is set to null.
     */
    public void destroy() {
        // Teardown runs as an executor task, but mListener is cleared at once on the calling
        // thread, so callbacks arriving after destroy() find no listener even before the task
        // runs.
        AdTaskExecutor.callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                destroyContext(mCurrentContentView, "dev");
                mCurrentContentView = null;

                if (mBannerImp != null) {
                    mBannerImp.destroy();
                }
            }
        });
        mListener = null;
    }

    /**
     * Returns the ad price; always 0.
     */
    public float getAdPrice() {
       return 0f;
    }

    /**
     * Loads an ad.
     */
    public void loadAd() {
        // Copying keeps the put below off the map passed to setLocalExtra. For example, extras
        // {"k":1} with isCanCloseAd() true send {"k":1, "can_close_ad":true}; a caller's own
        // "can_close_ad" key is overwritten.
        Map<String, Object> localExtra = mLocalExtra == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(mLocalExtra);
        if (mAdOptions != null) {
            localExtra.put("can_close_ad", mAdOptions.isCanCloseAd());
        }
        if (mBannerImp != null) {
            mBannerImp.load(localExtra);
        }
    }

    /**
     * loadByBid
     *
     * @param bid
     */
    public void loadAd(String bid) {
        // Same extras handling as loadAd(), with the bid passed to loadByBid.
        Map<String, Object> localExtra = mLocalExtra == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(mLocalExtra);
        if (mAdOptions != null) {
            localExtra.put("can_close_ad", mAdOptions.isCanCloseAd());
        }
        if (mBannerImp != null) {
            mBannerImp.loadByBid(bid, localExtra);
        }
    }

    /**
     * Each callback reads mListener into a local once, so a concurrent setAdListener(null) or
     * destroy() cannot null it between the check and the calls. Most notify both the unit-id
     * overload and the DravivanIds overload of the listener method.
     */
    AdCallbacks bannerAdCallBacks = new AdCallbacks() {
        public void onAdStart(DravivanIds ids) {

        }

        @Override
        public void onAdComplete(DravivanIds ids) {
            // Do nothing
        }

        @Override
        public void onAdComplete(DravivanIds ids, View view) {
            bannerAdCount.incrementAndGet();
            try {
                // Clean up previous ad context before setting new one
                destroyContext(mCurrentContentView, "sdk_ad_complete");
                mCurrentContentView = view;
                
                BannerAdListener listener = mListener;
                if (listener != null && view != null) {
                    // Add the view to this container if it has no parent yet
                    if (view.getParent() == null) {
                        // The container copies the ad view's size. For example, an ad view with
                        // params 320 by 50 gives this container width 320 and height 50. Existing
                        // params are mutated rather than replaced, which keeps their other fields.
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        ViewGroup.LayoutParams bannerLayoutParams = getLayoutParams();
                        if (bannerLayoutParams == null) {
                            setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height));
                        } else {
                            bannerLayoutParams.width = layoutParams.width;
                            bannerLayoutParams.height = layoutParams.height;
                            setLayoutParams(bannerLayoutParams);
                        }

                        // Clears any earlier child, including views that destroyContext skipped
                        // because they are not VisibilityTrackingView.
                        removeAllViews();
                        addView(view);
                        // All three overloads are called in turn for the same completion.
                        listener.onBannerAdReady(ids.getUnitId(), BannerAd.this);
                        listener.onBannerAdReady(ids, BannerAd.this);
                        listener.onBannerAdReady(ids);
                    }
                }
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed on onAdComplete in BannerAd", t);
            }

        }

        @Override
        public void onAdError(DravivanIds ids, ComponentError error) {
            bannerAdCount.incrementAndGet();
            try {
                BannerAdListener listener = mListener;
                if (listener != null) {
                    Error listenerError = null;
                    if (error != null) {
                        // A null ComponentError gives a null Error to the first overload, while
                        // the second overload receives the raw null.
                        listenerError = new Error(error.getErrorCode(), error.getMessage());
                    }
                    String unitId = "";
                    if (ids != null) {
                        unitId = ids.getUnitId();
                    }
                    listener.onBannerAdFailed(unitId, listenerError);
                    listener.onBannerAdFailed(ids, error);
                }
            } catch (Throwable t) {
            }

        }

        @Override
        public void onShowError(DravivanIds ids, ComponentError error) {
            try {
                // Mode 1 tears down the current content before the listener hears of the error;
                // any other mode leaves it in place. The tracking event carries the mode in either
                // case.
                int showErrorMode = AdTypeSettingHolder.INSTANCE.getBannerSetting().showErrorMode;

                // This inner try keeps a tracking failure to a log line, so teardown and
                // notification still happen.
                try {
                    TrackEventData bannerTrack = new TrackEventData(null, "show_error_recycleview");
                    bannerTrack.addExtra("show_error_recycleview", showErrorMode);
                    TrackManager.getInstance().postEvent(bannerTrack);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("    >> [BannerTrackerHelper] trackShowErrorRecycleView Failed: ", e));
                }

                if (showErrorMode == 1) {
                    destroyContext(mCurrentContentView, "show_error");
                }

                BannerAdListener listener = mListener;
                if (listener != null) {
                    Error listenerError = null;
                    if (error != null) {
                        listenerError = new Error(error.getErrorCode(), error.getMessage());
                    }
                    String unitId = "";
                    if (ids != null) {
                        unitId = ids.getUnitId();
                    }
                    listener.onBannerAdShowFailed(unitId, listenerError);
                    listener.onBannerAdShowFailed(ids, error);
                }
            } catch (Throwable t) {
            }
        }

        @Override
        public void onAdShow(DravivanIds ids) {
            try {
                BannerAdListener listener = mListener;
                if (listener != null) {
                    String unitId = "";
                    if (ids != null) {
                        unitId = ids.getUnitId();
                    }
                    listener.onBannerAdShow(unitId);
                    listener.onBannerAdShow(ids);
                }
            } catch (Throwable t) {

            }

        }

        @Override
        public void onAdClick(DravivanIds ids) {
            try {
                BannerAdListener listener = mListener;
                if (listener != null) {
                    String unitId = "";
                    if (ids != null) {
                        unitId = ids.getUnitId();
                    }
                    listener.onBannerAdClicked(unitId);
                    listener.onBannerAdClicked(ids);
                }
            } catch (Throwable t) {

            }
        }

        @Override
        public void onAdClose(DravivanIds ids) {
            try {
                BannerAdListener listener = mListener;
                if (listener != null) {
                    String unitId = "";
                    if (ids != null) {
                        unitId = ids.getUnitId();
                    }
                    listener.onBannerAdClosed(unitId);
                    listener.onBannerAdClosed(ids);
                }
                // Runs after the listener is notified, and also when no listener is set.
                destroyContext(mCurrentContentView, "user");
            } catch (Throwable t) {

            }

        }

        @Override
        public void onLeaveApp(DravivanIds ids) {
            try {
                BannerAdListener listener = mListener;
                if (listener != null) {
                    // Only the DravivanIds overload exists for this event; no unit-id string is
                    // passed.
                    listener.onBannerAdLeaveApp(ids);
                }
            } catch (Throwable t) {

            }

        }


    };

    /**
     * Sets the listener for banner ad events.
     *
     * @param listener the listener
     */
    public void setAdListener(BannerAdListener listener) {
        this.mListener = listener;
    }

    /**
     * Sets the local extra parameters used when loading.
     *
     * @param localExtra
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        // The reference is stored as given; the copy is made at each load, so changes made to this
        // map before loadAd are seen.
        this.mLocalExtra = localExtra;
    }


    @Override
    public void onViewAttachedToWindow(View v) {
  
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
     
        // The component context is cleared only when the content is a VisibilityTrackingView whose
        // tag is a BannerBaseComponent and detachAction is 1. The view itself stays in this
        // container, and any exception is ignored.
        View view = mCurrentContentView;
        if (view != null && view instanceof VisibilityTrackingView) {
            try {
                Object tag = ((VisibilityTrackingView) view).getDravivanTag();
                if (tag instanceof BannerBaseComponent) {
                    BannerBaseComponent component = (BannerBaseComponent) tag;
                    int detachAction = AdTypeSettingHolder.INSTANCE.getBannerSetting().detachAction;
                    if (detachAction == 1) {
                        ComponentContext context = component.context;
                        if (context != null) {
                            AdUtils.clearContext(context);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
       
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {

    
    }

}
