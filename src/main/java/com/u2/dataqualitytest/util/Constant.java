package com.u2.dataqualitytest.util;

import com.u2.data.quality.server.TestRequest;

/**
 * The test types that the test server runs, as runTest requests name them.
 */
public class Constant {
    public static final String TEST_TYPE_UDP_DELAY = TestRequest.TEST_TYPE_UDP_DELAY;
    public static final String TEST_TYPE_JITTER_UP_STREAM = TestRequest.TEST_TYPE_JITTER_UPSTREAM;
    public static final String TEST_TYPE_JITTER_DOWN_STREAM = TestRequest.TEST_TYPE_JITTER_DOWNSTREM;
    public static final String TEST_TYPE_BANDWIDTH_UP_STREAM = TestRequest.TEST_TYPE_BANDWIDTH_UPSTREAM;
    public static final String TEST_TYPE_BANDWIDTH_DOWN_STREAM = TestRequest.TEST_TYPE_BANDWIDTH_DOWNSTREAM;
}
