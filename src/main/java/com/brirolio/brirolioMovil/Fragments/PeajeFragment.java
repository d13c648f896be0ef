/*
 * Shows a rotating encrypted QR code for one card after enrolling the device with a SOAP service.
 * comenzarCiclo opens a progress dialog and sends the Alta call with the user, card number,
 * account number and ANDROID_ID. onSuccess stores the returned enrollment id, asks GPSTracker for
 * a location and starts a 100 ms ticker on the main-thread Handler. Each location fix builds a
 * pipe-separated text of millisecond, timestamp, device id, enrollment id and coordinates,
 * encrypts it and draws it as a QR bitmap. isPaused keeps the ticker idle until a code is shown;
 * then 300 ticks fill the progress bar and trigger a new location request, which redraws the code.
 * Handler callbacks are removed on pause and reposted on resume once an enrollment id exists.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.CryptLib;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.GPSTracker;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.LocationInterface;
import com.brirolio.brirolioMovil.Objects.SVCTask;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class PeajeFragment extends Fragment implements ServiceInterface, LocationInterface {

    /**
     * Index into Statement's accounts, read from the "tarjetaId" argument. Bundle.getInt yields 0
     * when the key is absent.
     */
    private int         tarjetaId;
    private TypefaceProvider typefaceProvider;
    private ImageView   imageQR;
    private QRCodeWriter writer;
    private GPSTracker  tracker;
    /**
     * Last fix from the tracker. It stays null until finishedTracking runs, and generateAndDisplay
     * then encodes 0,0.
     */
    private Location    location;
    private int         finishedActivities;
    /**
     * Blocking progress dialog shown in comenzarCiclo and again at each regeneration, and
     * dismissed once a code is drawn or on a failure callback.
     */
    private ProgressDialog alerta;
    private Handler     handler;
    private ProgressBar progressBar;
    /**
     * Ticks since the last regeneration, counted from 0 up to 300, where it is reset.
     */
    private int         timeCounter;
    /**
     * While true, timerTick returns at once. It is set in comenzarCiclo and cleared only by
     * generateAndDisplay.
     */
    private boolean     isPaused;
    /**
     * Null until the Alta call answers, and an empty value means enrollment failed. onResume
     * restarts the ticker only when it is non-empty.
     */
    private String      idEnrolamiento;

    private Spinner spinnerTarjeta;

    public PeajeFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.typefaceProvider  = TypefaceProvider.getInstance();
        this.location          = null;
        this.finishedActivities= 0;
        this.writer            = new QRCodeWriter();
        // The tracker reports back through this fragment's LocationInterface methods,
        // finishedTracking and trackingFailed.
        this.tracker           = new GPSTracker(getActivity(), this);
        // The no-argument Handler binds to the current thread's Looper, so ticker runnables run on
        // the UI thread and may touch views.
        this.handler           = new Handler();
        this.timeCounter       = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        View        verticalFrame = inflater.inflate(R.layout.qr_layout, container, false);
        TextView    titulo        = (TextView)verticalFrame.findViewById(R.id.qr_titulo);
        this.imageQR        = (ImageView)verticalFrame.findViewById(R.id.qr_image);
        this.progressBar    = (ProgressBar)verticalFrame.findViewById(R.id.qr_progress_bar);

        titulo.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));


        // The argument must be set by whoever creates this fragment; the account lookup in
        // comenzarCiclo depends on it.
        this.tarjetaId = getArguments().getInt("tarjetaId");

        // iniciar ciclo de generacion de QR

        comenzarCiclo();
        return verticalFrame;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops the self-reposting ticker so it cannot fire after destruction, then closes the
        // dialog and stops GPS.
        this.handler.removeCallbacksAndMessages(null);
        this.alerta.dismiss();
        this.tracker.stopGPS();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops the ticker while hidden. timeCounter keeps its value, so the countdown continues
        // from there on resume.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume(){
        super.onResume();
        // the QR cycle stopped at pause starts again once the card is enrolled
        if ( this.idEnrolamiento != null && this.idEnrolamiento.length() > 0 ){
            // Removes pending callbacks first so a resume never leaves two ticker chains running,
            // which would count twice as fast.
            this.handler.removeCallbacksAndMessages(null);
            this.startGeneration();
        }
    }

    /**
     * Encrypts the payload with CryptLib. On any exception it shows a toast and returns "", and
     * that empty text is passed on to the QR step.
     */
    private String encodeString(String strCode) {
        try {
            CryptLib cryptLib = new CryptLib();
            return cryptLib.encrypt(strCode, "YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_IV");

        } catch (Exception e) {
            Toast.makeText(getActivity(),  "Error al encriptar código.", Toast.LENGTH_SHORT).show();
            return "";
        }
    }



    public void generateAndDisplay(){
        Calendar c = Calendar.getInstance();
        // MILLISECOND is 0 to 999 and is not zero-padded, so 7 becomes "7".
        String miliseconds = String.valueOf(c.get(Calendar.MILLISECOND));


        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fechaHora = timeStampFormat.format(c.getTime());


        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);



        double latitude  = 0;
        double longitude = 0;

        if ( this.location != null ){
            latitude  = this.location.getLatitude();
            longitude = this.location.getLongitude();
        }

        // Doubles concatenate with a decimal point, so with no fix this yields "0.0,0.0".
        String ubicacion = latitude + "," + longitude;
        String texto = miliseconds + "|" + fechaHora + "|" + android_id + "|" + this.idEnrolamiento + "|" +  ubicacion;
        String textoEncriptado = this.encodeString(texto);
        // Removes any CR or LF from the encrypted text so the QR carries a single unbroken line.
        textoEncriptado = textoEncriptado.replace("\n", "");
        textoEncriptado = textoEncriptado.replace("\r", "");
        Helper.printLog(this, textoEncriptado);

        Bitmap bitmap = generateBitmap(textoEncriptado);
        this.imageQR.setImageBitmap(bitmap);

        Helper.printLog(this, textoEncriptado);

        // Clearing the pause lets timerTick resume counting toward the next regeneration.
        this.isPaused = false;
        this.alerta.dismiss();
    }


    /**
     * Encodes with the highest error-correction level (H) at a requested 256×256 and copies each
     * module to a pixel, black or white. If encoding fails it shows a toast and returns a blank
     * 400×400 bitmap instead.
     */
    public Bitmap generateBitmap( String content){
        Helper.printLog(this, "generating bitmap "+ content );
        int mDesiredWidth = 400;
        int mDesiredHeight = 400;
        Bitmap classBitmap = Bitmap.createBitmap(mDesiredWidth, mDesiredHeight, Bitmap.Config.ARGB_8888);

        try {
            /* Setting Error Correction Level */
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            QRCodeWriter writerLocal = new QRCodeWriter();
            BitMatrix result = writerLocal.encode(content, BarcodeFormat.QR_CODE, 256, 256, hints);
            // Only the width is read and used for both sides. A 256-wide matrix means 256×256 =
            // 65,536 setPixel calls.
            int width = result.getWidth();
            Bitmap bmp = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < width; x++) {
                    bmp.setPixel(x, y, result.get(y, x) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (Exception e) {
            Toast.makeText(this.getActivity(), "Falló la generación de QR", Toast.LENGTH_SHORT).show();
        }
        return classBitmap;
    }


    @Override
    public void finishedTracking(Location location) {
        Helper.printLog(this, "encontró ubicación");
        this.location = location;
        this.generateAndDisplay();
    }

    @Override
    public void trackingFailed(int error) {
        // isPaused is left unchanged here, so if it was true the countdown does not restart from
        // this path.
        this.alerta.dismiss();

        Toast.makeText(this.getActivity(), "Error al obtener ubicación. Compruebe que el dispositivo de ubicación se encuentre habilitado", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Long code, ServiceType type) {
        // getActivity() is null once the fragment has been detached, so the toast and dialog calls
        // are skipped.
        if ( this.getActivity() == null ) return; // the screen was left before the answer
        Toast.makeText(this.getActivity(), "Error de conexión.", Toast.LENGTH_SHORT).show();
        this.alerta.dismiss();
    }

    @Override
    public void onSuccess(SoapObject object, ServiceType type) {
        if ( this.getActivity() == null ) return; // the screen was left before the answer
        this.idEnrolamiento  = Helper.safeGetPropertyAsString(object, "AltaResult");
        // A result with no characters is treated as a failed enrollment. The dialog closes and no
        // location request or ticker follows.
        if ( this.idEnrolamiento.length() < 1 ){
            Toast.makeText(this.getActivity(), "Error al realizar enrolamiento", Toast.LENGTH_SHORT).show();
            this.alerta.dismiss();
            return;
        }else{
            Toast.makeText(this.getActivity(), "Enrolamiento exitoso!", Toast.LENGTH_SHORT).show();
        }

        // The location is requested before the ticker starts; the ticker stays idle under isPaused
        // until the first fix draws a code.
        this.tracker.requestLocation();

        this.startGeneration();
    }


    public void comenzarCiclo() {
        // The dialog is indeterminate, and it is stored in alerta so later callbacks can dismiss
        // it.
        this.alerta = ProgressDialog.show(this.getActivity(), "", "Generando código. Por favor espere.", true);



        this.isPaused = true;
        // The SOAP action, method and interface name the Alta operation. The endpoint comes from
        // the system property enrolamiento.url, with a built-in fallback.
        SVCTask task = new SVCTask("http://tempuri.org/IEnrolamiento/Alta", "Alta", "IEnrolamiento",
                System.getProperty("enrolamiento.url", "http://192.168.75.220:9043/Enrolamiento.svc"), ServiceType.ALTA, this);

        Statement statement   = Statement.getInstance();
        Cuenta cuenta   = statement.getCuentaFromIndex(this.tarjetaId);
        String  androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The four arguments are sent as tem:-prefixed fields: user, card number, account number
        // and device id.
        task.execute(new Argument("tem:usuario", statement.Usuario ), new Argument("tem:tarjeta", cuenta.NumTarjeta), new Argument("tem:cuenta", cuenta.NumCuenta),  new Argument("tem:identificador", androidId));
    }


    public void startGeneration(){

        // The runnable reposts itself every 100 ms, so the chain runs until
        // removeCallbacksAndMessages clears it.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PeajeFragment.this.timerTick();
                PeajeFragment.this.handler.postDelayed(this, 100);
            }
        }, 100);
    }

    public void timerTick(){

        if ( this.isPaused ){
            return;
        }

        timeCounter++;
        // Maps ticks to percent, for example 150 ticks give 150*100/300 = 50.
        this.progressBar.setProgress((timeCounter * 100) / 300);
        // 300 ticks at 100 ms each is about 30 seconds per code.
        if ( this.timeCounter >= 300 ){
            this.timeCounter = 0;


            // Swaps in a fresh dialog. isPaused is not set here, so counting restarts from 0 while
            // the new fix is awaited.
            this.alerta.dismiss();
            this.alerta = ProgressDialog.show(this.getActivity(), "", "Generando código. Por favor espere.", true);

            this.tracker.requestLocation();
        }
    }
}
