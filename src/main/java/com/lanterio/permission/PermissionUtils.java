/*
 * Runs one runtime permission request at a time for an Activity that also implements
 * PermissionResultCallback. check_permission stores the permission list, dialog text and request
 * code, then asks the system only for the names not yet granted; if none are missing it reports a
 * grant at once. The Activity must forward its own onRequestPermissionsResult here. That handler
 * checks the answers against the missing names saved by the last request and reports granted,
 * denied, partial or never-ask-again, sometimes after an OK/Cancel dialog. Static helpers check
 * permissions and create two notification channels.
 */
package com.lanterio.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hk.com.pelvelor.supertalk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionUtils
{
    /**
     * The request code passed to check_permission reaches the system and comes back as
     * requestCode, where it chooses the branch of onRequestPermissionsResult; 97, 98 and 100 have
     * branches.
     */
    public static final int PERMISSION_REQUESTONCE_CODE = 97;
    public static final int PERMISSION_REQUEST_CODE = 98;
    public static final int PERMISSION_REQUEST_CODE_SETTING = 99;
    public static final int PERMISSION_REQUEST_CODE_PER_ASKING = 100;
    public static final String CHANNEL_ID_HIGH = "supertalk_sms_notification_channel";
    public static final String CHANNEL_ID_LOW = "supertalk_other_notification_channel";

    /**
     * State from the latest check_permission call is read later by the result handler and by
     * dialog clicks, so a new request replaces what an earlier, unanswered one saved.
     */
    private ArrayList<String> permission_list = new ArrayList<>();
    /**
     * Holds only the names that were not granted when the request was made; the result handler
     * walks this list, not every name returned.
     */
    private ArrayList<String> listPermissionsNeeded = new ArrayList<>();
    private String dialog_content = "";
    private int req_code;

    private Context context;
    private Activity current_activity;
    private PermissionResultCallback permissionResultCallback;

    /**
     * The context must be an Activity that implements PermissionResultCallback; otherwise one of
     * the casts throws ClassCastException here.
     */
    public PermissionUtils(Context context)
    {
        this.context = context;
        this.current_activity = (Activity) context;
        permissionResultCallback = (PermissionResultCallback) context;
    }

    /**
     * Example: with list [CAMERA, RECORD_AUDIO] and CAMERA already granted, only RECORD_AUDIO is
     * requested and the outcome arrives later through onRequestPermissionsResult.
     */
    public void check_permission(ArrayList<String> permission_list,
                                        String dialog_content, int req_code)
    {
        this.permission_list = permission_list;
        this.dialog_content = dialog_content;
        this.req_code = req_code;

        // A true result means nothing had to be asked for, so the grant is reported at once
        // without a system dialog.
        if (checkAndRequestPermissions(permission_list, req_code))
        {
            Log.e("permission","answer granted");
            permissionResultCallback.PermissionGranted(req_code);
        }
    }

    /**
     * Returns true when the list is empty or every name is granted; otherwise it starts an
     * asynchronous request for the missing names and returns false.
     */
    private boolean checkAndRequestPermissions(ArrayList<String> permission_list, int req_code)
    {
        if(permission_list.size()>0)
        {
            // Replaced only when the list is non-empty, so an empty list keeps the missing names
            // saved by the previous request.
            listPermissionsNeeded = new ArrayList<>();

            for(int i=0;i<permission_list.size();i++)
            {
                int hasPermission = ContextCompat.checkSelfPermission(current_activity,permission_list.get(i));

                if(hasPermission != PackageManager.PERMISSION_GRANTED)
                {
                    listPermissionsNeeded.add(permission_list.get(i));
                }
            }

            if(!listPermissionsNeeded.isEmpty())
            {
                ActivityCompat.requestPermissions(current_activity,listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]),req_code);
                return false;
            }
        }

        return true;
    }

    /**
     * Each branch that reports uses the req_code stored by check_permission; requestCode only
     * picks the branch.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSION_REQUESTONCE_CODE:
            {
                // Rechecks the current grant state of the returned names instead of reading
                // grantResults. An interrupted request returns no names and counts as denied.
                if (permissions.length > 0 && hasPermissions(context, permissions))
                {
                    permissionResultCallback.PermissionGranted(req_code);
                }else
                {
                    permissionResultCallback.PermissionDenied(req_code);
                }

            }
            break;
            case PERMISSION_REQUEST_CODE:
            {
                // Empty results mean the request was interrupted, and this branch then reports
                // nothing at all.
                if(grantResults.length>0)
                {
                    Map<String, Integer> perms = new HashMap<>();

                    // Fill with actual results
                    for (int i = 0; i < permissions.length; i++)
                    {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    ArrayList<String> pending_permissions = new ArrayList<>();

                    // The first refused name that may no longer be prompted for ends the whole
                    // pass with NeverAskAgain, even if later names were refused only this time.
                    for (int i = 0; i < listPermissionsNeeded.size(); i++)
                    {
                        int value = perms.get(listPermissionsNeeded.get(i));

                        if(value != PackageManager.PERMISSION_GRANTED)
                        {
                            // The platform returns false here once prompts for this name are
                            // blocked, so the user can only grant it in system settings.
                            if(!ActivityCompat.shouldShowRequestPermissionRationale(current_activity,listPermissionsNeeded.get(i)))
                            {
                                permissionResultCallback.NeverAskAgain(req_code);
                                Toast.makeText(current_activity,"Go to settings and enable permissions", Toast.LENGTH_LONG).show();

                                return;
                            }
                            pending_permissions.add(listPermissionsNeeded.get(i));
                        }
                    }

                    // Refused names that can still be asked again lead to the explanatory dialog
                    // instead of an immediate result.
                    if(pending_permissions.size()>0)
                    {
                        showMessageOKCancel(dialog_content, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(which==DialogInterface.BUTTON_NEGATIVE)
                                {
                                    // Example: three names requested, one granted and two refused
                                    // gives 2 of 3 pending, so PartialPermissionGranted receives
                                    // the two refused names; with all 3 refused it is
                                    // PermissionDenied.
                                    if(permission_list.size()==pending_permissions.size())
                                    {
                                        permissionResultCallback.PermissionDenied(req_code);
                                    }else
                                    {
                                        permissionResultCallback.PartialPermissionGranted(req_code,pending_permissions);
                                    }
                                }else if(which==DialogInterface.BUTTON_POSITIVE)
                                {
                                    // Ask again for the whole permission list
                                    check_permission(permission_list,dialog_content,req_code);
                                }
                            }
                        });
                    }else
                    {
                        Log.i("PERMISSION", "permissions granted");
                        Log.i("PERMISSION", "to next step");
                        permissionResultCallback.PermissionGranted(req_code);
                    }
                }
            }
            break;
            case PERMISSION_REQUEST_CODE_PER_ASKING:
            {
                // Reached when check_permission was given code 100; the checks match the branch
                // above, but the dialog cannot lead to a new request.
                if(grantResults.length>0)
                {
                    Map<String,Integer> received_results = new HashMap<>();

                    // Fill with actual results from user
                    for(int i=0;i<permissions.length;i++)
                    {
                        received_results.put(permissions[i],grantResults[i]);
                    }

                    ArrayList<String> pending_permissions = new ArrayList<>();
                    for (int i = 0; i < listPermissionsNeeded.size(); i++)
                    {
                        int value = received_results.get(listPermissionsNeeded.get(i));
                        if(value != PackageManager.PERMISSION_GRANTED)
                        {
                            if(!ActivityCompat.shouldShowRequestPermissionRationale(current_activity,listPermissionsNeeded.get(i)))
                            {
                                permissionResultCallback.NeverAskAgain(req_code);
                                Toast.makeText(current_activity,"Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                                return;
                            }
                            pending_permissions.add(listPermissionsNeeded.get(i));
                        }
                    }

                    if(pending_permissions.size()>0)
                    {
                        showMessageOKCancel(dialog_content, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Either button, OK or Cancel, reports a denial.
                                permissionResultCallback.PermissionDenied(req_code);
                            }
                        });
                    }else
                    {
                        Log.i("PERMISSION", "permissions granted");
                        Log.i("PERMISSION", "to next step");
                        permissionResultCallback.PermissionGranted(req_code);
                    }
                }
            }
        }
    }

    /**
     * Below API 23 (Android M), or with a null context or null array, this returns true because no
     * check is done; runtime grants only exist from API 23.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener)
    {
        // OK and Cancel both go to the listener, which tells them apart by BUTTON_POSITIVE and
        // BUTTON_NEGATIVE.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(context.getString(R.string.string_button_ok), onClickListener)
                .setNegativeButton(context.getString(R.string.string_button_cancel), onClickListener).create().show();

    }


    /**
     * NotificationChannel exists only from API 26, so callers need that level; the high-importance
     * channel is the one notifications use to be shown prominently.
     */
    public static final void createChannelHigh(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_HIGH, "SMS Channel", NotificationManager.IMPORTANCE_HIGH);
        // Configure the notification channel.
        notificationChannel.setDescription("All included");
        notificationChannel.setShowBadge(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
    }
    /**
     * Same setup as createChannelHigh, but under the low-importance ID, so its notifications do
     * not interrupt the user.
     */
    public static final void createChannelLow(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_LOW, "Other Channel", NotificationManager.IMPORTANCE_LOW);
        // Configure the notification channel.
        notificationChannel.setDescription("All included");
        notificationChannel.setShowBadge(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
    }

}
