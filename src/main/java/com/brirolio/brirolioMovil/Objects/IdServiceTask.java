/*
 * Variant of ServiceTask that sends a SOAP call built from Argument name/value pairs to URL with
 * SOAP_ACTION, stores the reply in the inherited response field and tags it with the card id given
 * at construction. The background result is 0 when a response was stored and 1 on any failure. A
 * GET_TOKEN_SEED call swaps in an envelope that writes nothing, so its arguments are not sent.
 */
package com.brirolio.brirolioMovil.Objects;

import android.content.Context;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlSerializer;

public class IdServiceTask extends ServiceTask {

    /**
     * Added to every stored response as the string property "TarjetaId".
     */
    protected int tarjetaId;

    public IdServiceTask(String urlSoap, String soapNamespace, String soapAction, ServiceType serviceType, ServiceInterface delegate, Context context, boolean useProgressDialog, int tarjetaId){
        super(urlSoap, soapNamespace, soapAction, serviceType, delegate, context, useProgressDialog);
        this.tarjetaId = tarjetaId;
    }

    @Override
    protected Long doInBackground(Argument... arguments) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        for (Argument argument : arguments) {
            request.addProperty(argument.argName, argument.arg);

        }

        // dotNet sets .NET-style serialization.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The replacement envelope has empty header and body writers, so the request built above
        // is discarded and nothing is written for either part.
        if (ID == ServiceType.GET_TOKEN_SEED){
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11){
                @Override
                public void writeBody(XmlSerializer writer) throws IOException {
                }

                @Override
                public void writeHeader(XmlSerializer writer) throws IOException {
                }
            };
        }
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.debug = true;
        Helper.printLog(this, "Request " + ID);
        try {
            System.out.println(URL);
            System.out.println(SOAP_ACTION);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Helper.printLog(this, androidHttpTransport.requestDump);
            SoapObject response = new SoapObject();
            try{
                // When the reply is a primitive rather than an object, the cast fails and the
                // value is wrapped in a new SoapObject under "Success".
                response = ((SoapObject) envelope.getResponse());
            } catch (ClassCastException classException){
                response = new SoapObject().addProperty("Success", envelope.getResponse());
                Helper.printLog(this, response);
            }
            this.response = response;
            // Added on both paths; for example, tarjetaId 7 adds TarjetaId "7".
            this.response.addProperty("TarjetaId",tarjetaId+"");
            Helper.printLog(this, this.response);
        } catch (Exception e) {
            System.out.print("ServiceTask~~");
            System.out.println(e.toString());
            Helper.printLog(this, androidHttpTransport.requestDump);
            e.printStackTrace();
            System.out.println();
            // Any failure, including transport errors, returns 1, and this.response keeps whatever
            // it held before.
            return new Long(1);
        }

        return new Long(0);
    }
}
