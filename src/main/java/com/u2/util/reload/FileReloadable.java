/*
 * Callback that FileReloadBean invokes with the path of a changed file.
 */
package com.u2.util.reload;

public interface FileReloadable {
	public void onFileReload(String aFilePath);
}
