/*
 * Static helpers for parsing SOAP login data and building common UI pieces. parseLogin fills the
 * shared Statement singleton from a login response: it resets it, copies the user fields, keeps
 * the password already stored, and adds one Cuenta per child of the "Cuentas" property. The
 * safeGet helpers turn a missing or mistyped property into null or "", so parsing continues past
 * absent fields. The remaining helpers build the progress-wheel dialog, a coloured Snackbar, and a
 * drawable looked up by name with a fallback; printLog writes tagged lines to standard output.
 */
package com.brirolio.brirolioMovil.Objects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.serialization.SoapObject;

public class Helper {

    public static final String USERNAME = "username";
    public static final String USERPICK = "userpick";

    public static void parseLogin(SoapObject response){

        Statement myAccount = Statement.getInstance();
        String pwCopy = myAccount.Contrasenia;
        myAccount.reset();
        myAccount.Id = safeGetPropertyAsString(response, "Id");
        myAccount.Nombre = safeGetPropertyAsString(response, "Nombre");
        myAccount.CodigoPostal = safeGetPropertyAsString(response, "CodigoPostal");
        myAccount.RFC = safeGetPropertyAsString(response, "RFC");
        myAccount.Telefono = safeGetPropertyAsString(response, "Telefono");
        myAccount.Celular = safeGetPropertyAsString(response, "Celular");
        myAccount.Email = safeGetPropertyAsString(response, "Email");
        myAccount.Usuario = safeGetPropertyAsString(response,"Usuario");
        myAccount.Contrasenia = pwCopy;
        myAccount.Genero = safeGetPropertyAsString(response, "Sexo");
        myAccount.FechaNacimiento = safeGetPropertyAsString(response, "FechaDeNacimiento");
        myAccount.Sesion = safeGetPropertyAsString(response, "Sesion");
        // Null when "Cuentas" is absent or not a SoapObject; the method then returns with the user
        // fields set and no accounts added.
        SoapObject soapArray = safeGetPropertyAsSoapObject(response, "Cuentas");

        if (soapArray == null){
            return;
        }

        for (int i = 0; i < soapArray.getPropertyCount(); i++) {
            Cuenta cuenta = new Cuenta();

            // Each child is cast to SoapObject, so a child of another type throws
            // ClassCastException out of parseLogin.
            SoapObject cuentaSoap = (SoapObject) soapArray.getProperty(i);
            cuenta.NumTarjeta = safeGetPropertyAsString(cuentaSoap, "NumTarjeta");
            cuenta.NumCuenta = safeGetPropertyAsString(cuentaSoap, "NumCuenta");
            // Keeps the characters from index 13 on; for the 16-character "1234567890123456" that
            // gives "456". A shorter or missing number ("" from the safe getter) throws
            // StringIndexOutOfBoundsException.
            cuenta.NumTerminacion = cuenta.NumTarjeta.substring(13);
            cuenta.NombreCuenta = safeGetPropertyAsString(cuentaSoap, "NombreCuenta");
            cuenta.TipoCuenta = safeGetPropertyAsString(cuentaSoap, "TipoCuenta");
            cuenta.CodigoProducto = safeGetPropertyAsString(cuentaSoap, "Prod");
            // The K160 relabel applies only when the app type is UBERCARD, while the K166 relabel
            // below applies for every app type.
            if(Constants.appType == Constants.APPTYPE.UBERCARD && cuenta.CodigoProducto.equalsIgnoreCase("K160"))
                cuenta.TipoCuenta = "UBER CARD";
            if(cuenta.CodigoProducto.equalsIgnoreCase("K166"))
                cuenta.TipoCuenta = "MYO Club";
            cuenta.DisponeCredito = safeGetPropertyAsString(cuentaSoap, "DisponeCredito");
            // True only for the exact lowercase text "true"; a missing property reads as "" and
            // gives false.
            cuenta.RecibeTransferencia = safeGetPropertyAsString(cuentaSoap, "RecibeTransferencia").equals("true");
            cuenta.TransfiereOnline = safeGetPropertyAsString(cuentaSoap, "TransfiereOnline").equals("true");
            cuenta.CambiaNIP = safeGetPropertyAsString(cuentaSoap, "CambiaNIP").equals("true");
            cuenta.TipoProd = safeGetPropertyAsString(cuentaSoap, "TipoProd");
            // ksoap2 renders an empty element as the text "anyType{}", which is mapped to "";
            // otherwise the property is read a second time and stored as is.
            cuenta.Alias = (safeGetPropertyAsString(cuentaSoap, "Alias").equalsIgnoreCase("anyType{}"))?"":safeGetPropertyAsString(cuentaSoap, "Alias");
            cuenta.Clabe = (safeGetPropertyAsString(cuentaSoap, "CLABE").equalsIgnoreCase("anyType{}"))?"":safeGetPropertyAsString(cuentaSoap,"CLABE");
            System.out.println("Helper~~"+safeGetPropertyAsString(cuentaSoap, "CLABE"));
            System.out.println(cuenta.Clabe);

            // These balance and payment fields are not read from the response; each account gets
            // the same fixed strings.
            cuenta.DiaCorte = "0";
            cuenta.PagoMinimo = "0";
            cuenta.FechaLimitePago = "2014-12-12";
            cuenta.LimiteCredito = "0";
            cuenta.CreditoDisp = "0";
            cuenta.SaldoActual = "0";
            myAccount.addCuenta(cuenta);
        }

    }

    /**
     * Prints "full.class.Name~~message" as one line; debugger must be non-null because getClass()
     * is called on it.
     */
    public static void printLog(Object debugger, Object message){
        System.out.print(debugger.getClass().getName()+"~~");
        System.out.println(message);
    }

    public static SoapObject safeGetPropertyAsSoapObject(SoapObject root, String property){
        try {
            // A missing property or a value that is not a SoapObject both end in the catch and
            // yield null.
            return (SoapObject) root.getProperty(property);
        } catch (Exception e){
            return null;
        }
    }

    public static String safeGetPropertyAsString(SoapObject root, String property){
        try{
            // Any exception yields "", so a missing field reads as empty text rather than stopping
            // the parse.
            return root.getPropertyAsString(property);
        } catch (Exception e){
            return "";
        }
    }

    /**
     * Returned without being shown, so the caller must call show() and later dismiss(); tapping
     * outside it does not close it.
     */
    public static Dialog makeWaitingDialog(Context context){
        Dialog waitingDialog = new Dialog(context);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitingDialog.setContentView(R.layout.progress_wheel);
        waitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return waitingDialog;
    }

    public static Snackbar makeTextSnackbar(View targetView, String message, int duration){
        Snackbar snack = Snackbar.make(targetView, message, duration);
        View view = snack.getView();
        // Replaces the snackbar's default background with the app colour color_general.
        view.setBackgroundColor(targetView.getResources().getColor(R.color.color_general));
        // Looks up the message view inside the snackbar so its text can be made white.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        return snack;
    }

    public static Drawable getCardDrawable(Activity context, String imageName){

        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable matches the lowercased name; for example
        // "CardA" looks up "carda", and an unknown name falls back to ico_card.
        int resourceId = res.getIdentifier(imageName.toLowerCase() , "drawable", context.getPackageName());
        return (resourceId!=0)?
                ContextCompat.getDrawable(context, resourceId):
                ContextCompat.getDrawable(context, R.drawable.ico_card);
    }

    /**
     * An instance method, unlike the others; any view that is not a TextView is left unchanged.
     */
    public void setFont(View view, TypefaceProvider tyProvider, Context context){
        if (view instanceof TextView){
            ((TextView)view).setTypeface(tyProvider.getTypeface("light",context));
        }
    }

}
