/*
 * Robolectric shadows that pass each listed TabHost and TabSpec method on to the framework's own
 * code, so tabs get real indicator views and content. Each @Implementation method builds a
 * reflector over the real object and calls the matching @Direct method. @Direct runs the framework
 * body rather than looping back into this shadow. Methods not listed here keep ShadowTabHost's
 * behaviour.
 */
package com.lanterio;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and adds no indicator views; the main
 * screen styles its indicators, so its tests run the framework's real TabHost.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {

    /**
     * The TabHost this shadow is attached to, injected by Robolectric.
     */
    @RealObject
    private TabHost tabHost;

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct TabHost.TabSpec newTabSpec(String tag);
        @Direct void addTab(TabHost.TabSpec spec);
        @Direct void setCurrentTab(int index);
        @Direct void setCurrentTabByTag(String tag);
        @Direct int getCurrentTab();
        @Direct String getCurrentTabTag();
        @Direct void setOnTabChangedListener(TabHost.OnTabChangeListener listener);
        @Direct View getCurrentView();
        @Direct TabWidget getTabWidget();
    }

    /**
     * Builds a reflector over the real TabHost on every call.
     */
    private TabHostReflector real() {
        return reflector(TabHostReflector.class, tabHost);
    }

    @Implementation
    protected TabHost.TabSpec newTabSpec(String tag) { return real().newTabSpec(tag); }

    @Implementation
    protected void addTab(TabHost.TabSpec spec) { real().addTab(spec); }

    @Implementation
    protected void setCurrentTab(int index) { real().setCurrentTab(index); }

    @Implementation
    protected void setCurrentTabByTag(String tag) { real().setCurrentTabByTag(tag); }

    @Implementation
    protected int getCurrentTab() { return real().getCurrentTab(); }

    @Implementation
    protected String getCurrentTabTag() { return real().getCurrentTabTag(); }

    @Implementation
    protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) { real().setOnTabChangedListener(listener); }

    @Implementation
    protected View getCurrentView() { return real().getCurrentView(); }

    @Implementation
    protected TabWidget getTabWidget() { return real().getTabWidget(); }

    /** The real TabSpec, so that its indicator view and content reach the real TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec extends ShadowTabHost.ShadowTabSpec {

        /**
         * The TabSpec this shadow is attached to.
         */
        @RealObject
        private TabHost.TabSpec spec;

        /**
         * Only these four TabSpec methods reach the real object, and the two setIndicator
         * overloads keep a view indicator apart from a text label.
         */
        @ForType(TabHost.TabSpec.class)
        interface TabSpecReflector {
            @Direct String getTag();
            @Direct TabHost.TabSpec setIndicator(View view);
            @Direct TabHost.TabSpec setIndicator(CharSequence label);
            @Direct TabHost.TabSpec setContent(int viewId);
        }

        private TabSpecReflector real() {
            return reflector(TabSpecReflector.class, spec);
        }

        @Implementation
        protected String getTag() { return real().getTag(); }

        @Implementation
        protected TabHost.TabSpec setIndicator(View view) { return real().setIndicator(view); }

        @Implementation
        protected TabHost.TabSpec setIndicator(CharSequence label) { return real().setIndicator(label); }

        @Implementation
        protected TabHost.TabSpec setContent(int viewId) { return real().setContent(viewId); }
    }
}
