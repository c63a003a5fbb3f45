// Stand-in for Google Play services' ApiException (com.google.android.gms:play-services-base): a failed call with its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super(status.getStatusMessage());
    }
}
