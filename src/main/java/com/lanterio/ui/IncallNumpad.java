/*
 * In-call numpad that inflates its key layout into itself and passes the DTMF setting and the
 * shared address field down to its keys. The constructor taking a flag calls onFinishInflate
 * itself, because the framework only calls it after XML inflation.
 */
package com.lanterio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hk.com.pelvelor.supertalk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class IncallNumpad extends LinearLayout implements AddressAware {
	
	/**
	 * Stores the flag and reapplies it to every Digit already present.
	 */
	public void setPlayDtmf(boolean playDtmf) {
		mPlayDtmf = playDtmf;
		final Iterator<Digit> iterator = retrieveChildren(this, Digit.class).iterator();
		while (iterator.hasNext()) 
			iterator.next().setPlayDtmf(mPlayDtmf);
		
	}

    /**
     * Numpads built from XML keep this default of true.
     */
    private boolean mPlayDtmf = true;

    
    public IncallNumpad(Context context, boolean playDtmf) {
		super(context);
		// Assigned before inflating, so the explicit onFinishInflate below pushes the caller's
		// value.
		mPlayDtmf = playDtmf;
		inflate(context);
		
		onFinishInflate();
	}
    
    public IncallNumpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context);
	}
    
    private void inflate(final Context context) {
        LayoutInflater.from(context)
        			  .inflate(R.layout.main_incall_numpad, this);
        setLongClickable(true);
    }
    
    @Override
    protected final void onFinishInflate() {
        // Each Digit gets the flag before the superclass completes.
        final Iterator<Digit> iterator = retrieveChildren(this, Digit.class).iterator();
        while (iterator.hasNext()) 
        	iterator.next().setPlayDtmf(mPlayDtmf);
        super.onFinishInflate();
    }
        
        
    @Override
    public void setAddressWidget(AddressText v) {
		// Every AddressAware key ends up sharing the given field.
		Iterator<AddressAware> iterator = retrieveChildren(this, AddressAware.class).iterator();
		while (iterator.hasNext()) 
			iterator.next().setAddressWidget(v);
	}
    
    
	// Recursively collects descendant views of the given type
	private final <T> Collection<T> retrieveChildren(final ViewGroup vg, 
									 final Class<T> klass) {
		
		// Searches depth first. Digits are collected without looking inside them, nested groups
		// are searched recursively, and other views are kept when they are instances of the
		// requested type.
		final Collection<T> result = new ArrayList<T>();
		for (int i = 0; i < vg.getChildCount(); i++) {
			final View child = vg.getChildAt(i);
			if (child instanceof Digit) 
				result.add(klass.cast(child));
			else if (child instanceof ViewGroup)
				result.addAll(retrieveChildren((ViewGroup) child, klass));
            else if (klass.isInstance(child))
                result.add(klass.cast(child));
		}
		return result;
	}
}
