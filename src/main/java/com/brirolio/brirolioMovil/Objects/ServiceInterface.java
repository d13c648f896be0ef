/*
 * Callbacks that SVCTask and ServiceTask call on the UI thread with their ServiceType once a
 * request ends.
 */
package com.brirolio.brirolioMovil.Objects;

import org.ksoap2.serialization.SoapObject;

public interface ServiceInterface {
    void onSuccess(SoapObject response, ServiceType id);
    void onFailure(Long aLong, ServiceType id);
}
