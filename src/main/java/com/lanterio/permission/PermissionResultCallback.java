/*
 * Methods a permission-requesting Activity implements to hear, by request code, how a runtime
 * permission request ended.
 */
package com.lanterio.permission;

import java.util.ArrayList;

public interface PermissionResultCallback {
    void PermissionGranted(int request_code);
    void PartialPermissionGranted(int request_code, ArrayList<String> grantedPermissions);
    void PermissionDenied(int request_code);
    void NeverAskAgain(int request_code);
}
