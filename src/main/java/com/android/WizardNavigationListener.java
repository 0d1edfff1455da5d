/*
 * Receives wizard finish and abort reports, plus the step now shown after a back or jump move.
 */
package com.android;

public interface WizardNavigationListener 
{
	void onFinishWizard(WizardNavigationBuilder narigationBuilder, 
                        WizardFragment wizardfragment);
  
	void onAbortWizard(WizardNavigationBuilder narigationBuilder,
			           WizardFragment wizardfragment);

	void onChangeWizardFragment(WizardFragment wizardfragment);
}
