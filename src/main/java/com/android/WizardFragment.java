/*
 * Base class for wizard steps. Each step holds the navigator that created it and forwards next,
 * back, jump, abort and finish requests to it. Subclasses use isAllowBack to decide whether a back
 * move without force may leave them. They also receive the builder's shared tag object through
 * setTagObject.
 */
package com.android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class WizardFragment extends Fragment 
{
	//declare
    private IWizardNavigation wizardNavigator;
    /**
     * The builder sets this to the step's class name, which is also the step's cache key, fragment
     * tag and back stack name.
     */
    private String tagName = "";
    public String getTagName() {		return tagName;	}  
    public void setTagName(String val) 
    {
		this.tagName = val;
	}
  
	//set Navigation
	public void setWizardNavigator(IWizardNavigation wizardNavigator)  
    { this.wizardNavigator = wizardNavigator;  }  

	//implementation
	public void goNextWizard(
			Class<? extends WizardFragment> nextWizardFragmentClass, Bundle args) 
	{
		wizardNavigator.goNextWizard(nextWizardFragmentClass, args);
	}

	public boolean goPreviousWizard(boolean force) 
	{
		return	wizardNavigator.goPreviousWizard(force);
	}

	public boolean goSpecificWizard(
			Class<? extends WizardFragment> specificWizardFragmentClass,
			boolean force) 
	{
		return wizardNavigator.goSpecificWizard(specificWizardFragmentClass, force);
	}  

    public void abortWizard() 
    {
    	// Passes itself so the listener learns which step ended the wizard.
    	wizardNavigator.abortWizard(this);
    }
    
    public void finishWizard() 
    {
    	wizardNavigator.finishWizard(this);    
    }
    
    public WizardFragment()
    {
    	
    }
 
    //Method
    public abstract boolean isAllowBack(); 
	public abstract void setTagObject(Object tagObject); 
	
    @Override
    public String toString() 
    { return super.toString(); }  
}
