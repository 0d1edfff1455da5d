/*
 * Polls a set of file paths and calls each path's FileReloadable once the file's modification
 * time, in whole seconds, is later than the time recorded in memory for that path. The first poll
 * of a path only records the current time; later polls compare the two and, after a reload, record
 * the time again.
 */
package com.u2.util.reload;

import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileReloadBean {

	/**
	 * Keys are file paths. Both this map and logService must be set before checkForReload runs.
	 */
	private Map<String, FileReloadable> reloadableBeanMap = null;

	/**
	 * Seconds since the epoch at which each path was first seen or last reloaded.
	 */
	private Map<String, Long> lastMemUpdateTimestampMap = null;

	private LogService logService = null;

	public FileReloadBean() {
		lastMemUpdateTimestampMap = new HashMap<String, Long>();
	}

	public void setLogService(LogService logService) {
		this.logService = logService;
	}

	public void setReloadableBeanList(Map<String, FileReloadable> aReloadableBeanList) {
		this.reloadableBeanMap = aReloadableBeanList;
	}

	public void checkForReload() {
		for (String strFilePath : this.reloadableBeanMap.keySet()) {
			File theReloadableFile = new File(strFilePath);
			// File.lastModified returns 0 for a missing file, so a missing file is never newer
			// than the recorded time and is never reloaded.
			long lFileLastUpdateTime = theReloadableFile.lastModified() / 1000;

			Long memLastUpdateTime = lastMemUpdateTimestampMap.get(strFilePath);
			// The current time is recorded rather than the file's time, so an edit made before the
			// first poll causes no reload. For example, a file modified at second 100 and first
			// polled at 105 records 105; an edit at 110 then reloads it.
			if (memLastUpdateTime == null) {
				FileReloadable theFileReload = reloadableBeanMap.get(strFilePath);
				if (theFileReload != null) {
					lastMemUpdateTimestampMap.put(strFilePath, (System.currentTimeMillis() / 1000));
				}

				logService.log("FileReloadBean", LogUtil.LogLevel.DEBUG, "--", "First Time " + strFilePath + " MemoryLastUpdateTime = " + String.valueOf(System.currentTimeMillis() / 1000));
				continue;
			}

			logService.log("FileReloadBean", LogUtil.LogLevel.DEBUG, "--", strFilePath + " FileLastUpdateTime = " + lFileLastUpdateTime + " MemoryLastUpdateTime = " + memLastUpdateTime);
			// The comparison is strict, at one-second resolution, so an edit in the same second as
			// the recording is not detected.
			if (lFileLastUpdateTime > memLastUpdateTime) {
				FileReloadable theFileReload = reloadableBeanMap.get(strFilePath);
				if (theFileReload != null) {

					logService.log("FileReloadBean", LogUtil.LogLevel.DEBUG, "--", "Reload for " + strFilePath);
					theFileReload.onFileReload(strFilePath);

					lastMemUpdateTimestampMap.remove(strFilePath);
					lastMemUpdateTimestampMap.put(strFilePath, (System.currentTimeMillis() / 1000));
				} else {
					logService.logError("FileReloadBean", LogUtil.LogLevel.ERROR, "--", "No FileReloadable bean for " + strFilePath, null);
				}
			}
		}
	}
}
