/*
 * Runs a wizard of fragment steps inside one container view. It creates each step class once,
 * caches it by class name, and shows it with a fragment replace. startWizardNavigation places the
 * first step without a back stack entry, and goNextWizard pushes later steps under their class
 * name, so back moves pop that stack. Steps call back in through IWizardNavigation, and the
 * optional listener hears about step changes, finish and abort.
 */
package com.android;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

public class WizardNavigationBuilder implements IWizardNavigation
{ 
	//Type
	private static final String TAGS = WizardNavigationBuilder.class.getName();
    
    //Variable
	private HashMap<String, WizardFragment> wizardFragmentMap;
	private FragmentManager fragmentManager;
	private WizardNavigationListener listener;  
	private Object tagObject;
	private int viewId;

	//create instance
	public WizardNavigationBuilder(int viewId, FragmentManager fragmentManager,
			WizardNavigationListener listener)
	{
		//set parameter
		this.viewId = viewId;
		this.fragmentManager = fragmentManager;
		this.listener = listener;
		
		//create map
		wizardFragmentMap = new HashMap<String, WizardFragment>();
	}  
	
	//Method
	public void setTagObject(Object tagObject)
	{
		this.tagObject = tagObject;
	}
	
	public int getViewId()
	{	return viewId;	}

	public void startWizardNavigation(
		      Class<? extends WizardFragment> appsWizardFragmentClass, Bundle   args)
	{			
		//cek back stack => see isAllowBack() method
        if(fragmentManager.getBackStackEntryCount()>0) return;

		//create wizard fragment
		WizardFragment wizardFragment = wizardFragmentMap.get(appsWizardFragmentClass.getName());
		if(wizardFragment==null)
		{
			try 
			{
				wizardFragment = appsWizardFragmentClass.newInstance();
	    		wizardFragment.setWizardNavigator(this);
	    		wizardFragment.setTagName(appsWizardFragmentClass.getName());
	    		wizardFragmentMap.put(appsWizardFragmentClass.getName(), wizardFragment);
			}
			catch (InstantiationException e) 
	    	{
				Log.e(TAGS, e.toString(), e);
	    	}
	    	catch (IllegalAccessException e) 
	    	{
				Log.e(TAGS, e.toString(), e);
	    	}
		}
		
		//show fragment
		wizardFragment.setArguments(args);
		wizardFragment.setTagObject(tagObject);
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// No addToBackStack here, so the first step can never be popped, and
		// getWizardFragmentAtTopStack returns null while it is the only step shown.
		ft.replace(viewId, wizardFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
	}
	
	/**
	 * Returns false while only the first step is shown, because it has no back stack entry.
	 */
	public boolean isAllowBack()
	{
		WizardFragment wizardFragment = getWizardFragmentAtTopStack();
		if(wizardFragment!=null)
		{  return wizardFragment.isAllowBack(); }
		
		return false;
	}

	@Override
	public boolean goNextWizard(
			Class<? extends WizardFragment> nextWizardFragmentClass, Bundle args) 
	{
		try
		{
			//create wizard fragment
			WizardFragment wizardFragment = wizardFragmentMap.get(nextWizardFragmentClass.getName());
			if(wizardFragment==null)
			{
				wizardFragment = nextWizardFragmentClass.newInstance();
	    		wizardFragment.setWizardNavigator(this);
	    		wizardFragment.setTagName(nextWizardFragmentClass.getName());
	    		wizardFragmentMap.put(nextWizardFragmentClass.getName(), wizardFragment);
			}
			
			//show fragment
			wizardFragment.setArguments(args);
			wizardFragment.setTagObject(tagObject);
			
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Using the class name as both the tag and the back stack name lets
			// getWizardFragmentAtTopStack find the fragment from an entry name, and lets
			// goSpecificWizard pop back to it.
			ft.replace(viewId, wizardFragment, nextWizardFragmentClass.getName());
		    ft.addToBackStack(nextWizardFragmentClass.getName());
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ft.commit();
		}
		catch (InstantiationException e)
		{
    		Log.e(TAGS, e.toString(), e);
    		return false;
    	}
    	catch (IllegalAccessException e) 
    	{
    		Log.e(TAGS, e.toString(), e);
    		return false;
    	}
		
		return true;
	}
	
	public WizardFragment getWizardFragmentAtTopStack()
	{
		WizardFragment wizardFragment = null;
		if(fragmentManager.getBackStackEntryCount()>0)
		{
			// Example: with entries B then C, the count is 2, so entry 1 is read; its name is C's
			// class name, which is also C's tag.
			String entryName = fragmentManager.getBackStackEntryAt(
					      fragmentManager.getBackStackEntryCount()-1).getName();
			wizardFragment = (WizardFragment)fragmentManager.findFragmentByTag(entryName);
		}
		
		return wizardFragment;
	}
	
	@Override
	public boolean goPreviousWizard(boolean force) 
	{
		WizardFragment topPreviousFragment = getWizardFragmentAtTopStack();
		if(topPreviousFragment ==null) return false;
		// Force skips the top step's isAllowBack veto.
		if(!force && !topPreviousFragment.isAllowBack()) return false;
		
		// Undoes exactly one goNextWizard replace, so the step beneath it is shown again.
		fragmentManager.popBackStackImmediate();
		
		//notify listener
		if(listener!=null)
		{
			// The pop has run, so the container shows the step now notified (the first step
			// has no back stack entry).
			topPreviousFragment = (WizardFragment) fragmentManager.findFragmentById(viewId);
			
			if(topPreviousFragment!=null)
			{ listener.onChangeWizardFragment(topPreviousFragment); }
		}
		
		return true;
	} 

	@Override
	public boolean goSpecificWizard(
			Class<? extends WizardFragment> specificWizardFragmentClass,
			boolean force) 
	{
 		//get prev. fragment
		WizardFragment topPreviousFragment = getWizardFragmentAtTopStack();
		if(topPreviousFragment ==null) return false;
		if(!force && !topPreviousFragment.isAllowBack()) return false;
		
		WizardFragment wizardFragment = (WizardFragment) fragmentManager.findFragmentByTag(
				                               specificWizardFragmentClass.getName());	
		// The target must still be on the stack under its class-name tag; otherwise nothing
		// changes and false is returned.
		if(wizardFragment ==null) return false;
		
		// Flag 0 pops the entries above the named one and keeps that one on top. Example: with B,
		// C, D stacked, asking for C removes D. This pop is queued rather than run at once, so the
		// listener below is called before it runs.
		fragmentManager.popBackStack(specificWizardFragmentClass.getName(), 0);
	        
		//notify listener
		if(listener!=null && wizardFragment!=null)
		{ listener.onChangeWizardFragment(wizardFragment); }
		
		return true;
	}

	/**
	 * Abort and finish only notify the listener and leave the back stack as it is; closing the
	 * wizard is up to the listener.
	 */
	@Override
	public void abortWizard(WizardFragment currentWizardFragment)
	{
		//notify listener
		if(listener!=null)
		{ listener.onAbortWizard(this, currentWizardFragment); }
	}

	@Override
	public void finishWizard(WizardFragment currentWizardFragment)
	{
		//notify listener
		if(listener!=null)
		{ listener.onFinishWizard(this, currentWizardFragment); }
	} 
}
