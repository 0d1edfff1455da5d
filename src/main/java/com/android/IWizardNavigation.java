/*
 * Contract a wizard step uses to move forward, back, jump to an earlier step, or end the wizard.
 */
package com.android;

import android.os.Bundle;

public interface IWizardNavigation
{
	void abortWizard(WizardFragment currentWizardFragment);
	void finishWizard(WizardFragment currentWizardFragment);
	boolean goPreviousWizard(boolean force);
	boolean goNextWizard(Class<? extends WizardFragment> nextWizardFragmentClass, Bundle args);
	boolean goSpecificWizard(Class<? extends WizardFragment> specificWizardFragmentClass, boolean force);
}
