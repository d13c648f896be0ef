/*
 * Calls a SOAP web service through ksoap2 in the background, optionally covering the screen with a
 * progress dialog, and reports to a ServiceInterface. onPreExecute shows the dialog when
 * showDialog is set. doInBackground builds a SoapObject from the Argument array and sends it in a
 * .NET-style SOAP 1.1 envelope. onPostExecute dismisses the dialog, then calls onSuccess with the
 * stored response or onFailure with 1. The URL comes from the wsmobile.url system property, or a
 * built-in address when that property is unset, unless the eight-argument constructor supplies
 * one.
 */
package com.brirolio.brirolioMovil.Objects;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.brirolio.brirolioMovil.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlSerializer;

public class ServiceTask extends AsyncTask<Argument, Integer, Long> {

    protected String SOAP_ACTION;
    protected String METHOD_NAME;
    protected String URL = System.getProperty("wsmobile.url", "https://wsmobile.payments.example/wsMobile.asmx");
    protected String NAMESPACE;
    protected ServiceInterface delegate;
    protected ServiceType ID;
    protected Dialog dialog;
    protected Context context;
    protected boolean showDialog;
    protected SoapObject response;

    public ServiceTask(String SOAP_ACTION, String METHOD_NAME, String NAMESPACE, ServiceType ID, ServiceInterface delegate, Context context, boolean showDialog) {
        this.SOAP_ACTION = SOAP_ACTION;
        this.METHOD_NAME = METHOD_NAME;
        this.NAMESPACE = NAMESPACE;
        this.ID = ID;
        this.delegate = delegate;
        this.context = context;
        this.showDialog = showDialog;
    }

    public ServiceTask(String SOAP_ACTION, String METHOD_NAME, String NAMESPACE, ServiceType ID, ServiceInterface delegate, Context context, boolean showDialog, String URL) {
        this.SOAP_ACTION = SOAP_ACTION;
        this.METHOD_NAME = METHOD_NAME;
        this.NAMESPACE = NAMESPACE;
        this.ID = ID;
        this.delegate = delegate;
        this.context = context;
        this.showDialog = showDialog;
        this.URL = URL;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            // A dialog needs a window-owning context such as an Activity to show.
            dialog = new Dialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress_wheel);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    protected Long doInBackground(Argument... arguments) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        for (Argument a : arguments) {
            // Without a typeClass the value is added as a plain property. Otherwise a PropertyInfo
            // carries the explicit type for the serializer.
            if (a.typeClass == null) {
                request.addProperty(a.argName, a.arg);
            } else {
                PropertyInfo pi = new PropertyInfo();
                pi.setName(a.argName);
                pi.setValue(a.arg);
                pi.setType(a.typeClass);
                request.addProperty(pi);
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // implicitTypes leaves out xsi:type attributes, and dotNet qualifies elements the way .NET
        // services expect.
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // For the token-seed call the envelope is replaced by one that writes an empty header and
        // body, so the request built above is not sent and the replacement lacks the dotNet and
        // implicitTypes settings.
        if (ID == ServiceType.GET_TOKEN_SEED)
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11) {
                @Override
                public void writeBody(XmlSerializer writer) throws IOException {
                }

                @Override
                public void writeHeader(XmlSerializer writer) throws IOException {
                }
            };
        // The timeout is in milliseconds, about 100 seconds.
        HttpTransportSE transporte = new HttpTransportSE(URL, 99999);
        // debug keeps requestDump filled so the catch block can log the exact XML sent.
        transporte.debug = true;
        try {
            transporte.call(SOAP_ACTION, envelope);
            SoapObject result = new SoapObject();
            try {
                result = (SoapObject) envelope.getResponse();
            } catch (ClassCastException cce) {
                //Esto es para los servicios con respuestas primitivas
                result = new SoapObject().addProperty("Success", envelope.getResponse());
                Helper.printLog(this, result);
            }
            response = result;
        } catch (Exception e) {
            System.out.print("ServiceTask~~");
            System.out.println(e.toString());
            Helper.printLog(this, transporte.requestDump);
            e.printStackTrace();
            System.out.println();
            return 1L;
        }
        return 0L;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // The dialog exists only when showDialog was set, so the same flag guards dismiss.
        if (showDialog) {
            dialog.dismiss();
        }
        if (aLong == 0) {
            delegate.onSuccess(response, ID);
        } else {
            delegate.onFailure(aLong, ID);
        }
    }
}
