/*
 * Callbacks that mark the start and end of each network quality test: UDP delay, plus upstream and
 * downstream jitter and bandwidth. Each end callback carries the TestResult, which can be null.
 */
package com.u2.dataqualitytest.listener;

import com.u2.data.quality.test.TestResult;

public interface DataQualityTestListener {

    void onUDPDelayTestStart();
    void onUDPDelayTestComplete(TestResult result);
    void onJitterUpStart();
    void onJitterUpComplete(TestResult result);
    void onBandwidthUpStart();
    void onBandwidthUpComplete(TestResult result);
    void onJitterDownStart();
    void onJitterDownComplete(TestResult result);
    void onBandwidthDownStart();
    void onBandwidthDownComplete(TestResult result);

}
