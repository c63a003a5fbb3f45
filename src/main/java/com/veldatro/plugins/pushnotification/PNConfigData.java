package com.veldatro.plugins.pushnotification;

import com.google.gson.Gson;

/**
 * The notification time window and reschedule gap, stored as JSON by saveNotificationConfigData.
 * Fields missing from that JSON stay 0, which getNotificationConfigData replaces with its
 * defaults.
 */
public class PNConfigData {
    /**
     * The field names are the stored JSON keys; renaming one makes saved data read back as 0.
     */
    public int shouldAppearAfterInHours;
    public int shouldAppearBeforeInHours;
    public int rescheduleTimeGapInMinutes;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
