/*
 * Wraps one Android permission with its display text, required flag and a per-permission "new"
 * flag kept in shared preferences, and answers whether it is granted or may still be requested.
 * The constructors chain so every form sets name and context first and then reads the stored flag,
 * and canAskPermission combines the live grant state, the platform rationale check and that flag.
 */
package com.veldatro.plugins.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.veldatro.plugins.utilities.Util;

public class PermissionInfo {

    /**
     * One preference file is shared by every instance, with a separate key per permission.
     */
    private static final transient String FILE_SHARED_PREF = "rg_permission_values_native";
    private final transient Context context;
    private final String name;
    private String educationMessage;
    /**
     * Snapshot taken in the constructor and refreshed by setIsPermissionNew; getIsPermissionNew
     * reads preferences directly, so this field only feeds toString.
     */
    private boolean isPermissionNew;
    private boolean isRequired;
    private String displayableName;

    public PermissionInfo(Context context, String permissionName) {
        this.name = permissionName;
        this.context = context;
        isPermissionNew = getIsPermissionNew();
    }

    public PermissionInfo(Context context, String permissionName, String educationMessage) {
        this(context, permissionName);
        this.educationMessage = educationMessage;
    }

    public PermissionInfo(Context context, String permissionName, String displayableName, String educationMessage, boolean isRequired) {
        this(context, permissionName, educationMessage);
        this.isRequired = isRequired;
        this.displayableName = displayableName;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public void setIsPermissionNew(boolean isNew) {
        // Stored as 0 while the permission is new, 1 once it has been asked
        Util.putIntInPrefrences(context, FILE_SHARED_PREF, getKeyForIsPermissionNew(), isNew ? 0 : 1);
        isPermissionNew = getIsPermissionNew();
    }

    public String getName() {
        return name;
    }

    public String getEducationMessage() {
        return educationMessage;
    }

    public String getDisplayableName() {
        return displayableName;
    }

    public boolean getIsPermissionNew() {
        // A missing key defaults to 0, so a permission never asked before reads as new, and any
        // nonzero stored value reads as not new.
        return !(Util.getIntFromPrefrences(context, FILE_SHARED_PREF, getKeyForIsPermissionNew(), 0) != 0);
    }

    public boolean isRequired() {
        return isRequired;
    }

    private String getKeyForIsPermissionNew(){
        // For example "android.permission.CAMERA" gives the key
        // "android.permission.CAMERA_IsPermissionNew".
        return getName()+"_IsPermissionNew";
    }

    public boolean isPermissionGranted() {
        return ActivityCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canAskPermission(Activity activity) {
        // True only while ungranted and either a rationale would be shown or the flag still says
        // new; an ungranted permission with its flag cleared and no rationale returns false.
        return !isPermissionGranted() && (activity.shouldShowRequestPermissionRationale(name) || getIsPermissionNew());
    }

    @Override
    public String toString() {
        return "PermissionInfo{" +
                "displayableName='" + displayableName + '\'' +
                ", name='" + name + '\'' +
                ", educationMessage='" + educationMessage + '\'' +
                ", isPermissionNew=" + isPermissionNew +
                ", isRequired=" + isRequired +
                '}';
    }
}
