/*
 * Stand-in for the AIHelp SDK's "initialised" callback.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
	void onAIHelpInitialized();
}
