/*
 * Signs a user in against the wsMobile SOAP service, loads the first account's balances and then
 * opens MainActivity. pressLogin checks the username, shows a progress dialog and calls login. For
 * AON, login first fetches a SecureId; executeLoginService then starts a ServiceTask whose reply
 * comes back to onSuccess, where the ServiceType picks the case. A LOGIN reply fills the shared
 * Statement session and either opens MainActivity at once (no accounts) or chains a
 * GET_SALDO_CUENTA_USUARIO request for account 0. The last username is kept in shared preferences
 * and prefilled on launch, and a change of user clears the stored picture path that MainActivity
 * reads.
 */
package com.brirolio.brirolioMovil.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.AnalyticsApplication;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.BrirolioApiInterface;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends AppCompatActivity implements ServiceInterface {
	
	public EditText editUsuario;
	private EditText editContrasenia;
	private Button buttonLogin;
	private TypefaceProvider typefaceProvider;
    private Tracker tracker;
	/**
	 * Created by mostrarDialogo and dismissed by ocultarDialogo and onFailure, so mostrarDialogo
	 * must run before any reply can arrive.
	 */
	private Dialog dialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        // A "Login" screen view is sent to analytics each time the activity is created, including
        // re-creation.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.setScreenName("Login");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		//Fuente
		typefaceProvider = TypefaceProvider.getInstance();
		//UI
		editUsuario = (EditText) findViewById(R.id.login_etUsuario);
		editUsuario.setTypeface(typefaceProvider.getTypeface("light", this));
		// Keeps the username on a single line that scrolls sideways instead of wrapping.
		editUsuario.setHorizontallyScrolling(true);
        // Prefills the last username saved by registerUserInBackground, or an empty string on
        // first use.
        editUsuario.setText(getUsername(this));
		editContrasenia = (EditText) findViewById(R.id.login_etPassword);
		editContrasenia.setTypeface(typefaceProvider.getTypeface("light", this));
		((TextView)findViewById(R.id.login_btnLogin_text)).setTypeface(typefaceProvider.getTypeface("light", this));
		buttonLogin = (Button) findViewById(R.id.login_btnLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressLogin();
			}
		});
		Button buttonOlvidasteContrasenia = (Button) findViewById(R.id.login_btnOlvidasteContrasenia);
		buttonOlvidasteContrasenia.setTypeface(typefaceProvider.getTypeface("light", this));
		buttonOlvidasteContrasenia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				pressedRecuperarContrasenia();
			}
		});
		// The MEJORAVIT variant only changes the label; the button still opens
		// RecuperarContraseniaActivity.
		if (Constants.appType == Constants.APPTYPE.MEJORAVIT) buttonOlvidasteContrasenia.setText("Recuperar contraseña");
		Button buttonNuevoUsuario = (Button) findViewById(R.id.login_btNuevoUsuario);
		buttonNuevoUsuario.setTypeface(typefaceProvider.getTypeface("light", this));
		buttonNuevoUsuario.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				pressNuevoUsuario();
			}
		});
		View hairline = findViewById(R.id.login_viewHairline2);
		// The MEJORAVIT variant hides sign-up and its separator line, so no path to
		// NuevoUsuarioActivity is shown.
		if (Constants.appType == Constants.APPTYPE.MEJORAVIT) {
			buttonNuevoUsuario.setVisibility(View.GONE);
			hairline.setVisibility(View.GONE);
		}
		colorStatusBar();
	}

	public void pressLogin(){
		// Only the username is checked, and only against the exact empty string: "  " passes, and
		// an empty password is still sent.
		if (editUsuario.getText().toString().equals("")){
			Helper.makeTextSnackbar(findViewById(R.id.login_btnLogin), "Por favor verifique sus datos de acceso.", Snackbar.LENGTH_SHORT).show();
		} else {
			String usuario = editUsuario.getText().toString();
			String contrasenia = editContrasenia.getText().toString();
			// The dialog is shown before any request; every later path ends in ocultarDialogo,
			// onFailure's dismiss or pushNewActivity, which all close it.
			mostrarDialogo();
			login(usuario, contrasenia);
		}
	}
	
	/**
	 * AON first calls BrirolioApiInterface.Login to store a SecureId, then runs the same wsMobile
	 * login as every other app type.
	 */
	public void login(final String usuario, final String contrasenia){

		// AON needs a SecureId in Statement before the shared wsMobile login runs; the other app
		// types go straight to executeLoginService.
		if (Constants.appType == Constants.APPTYPE.AON) {
				BrirolioApiInterface.Login(usuario, contrasenia, new ServiceInterface(){
							@Override
							public void onFailure(Long errorID, ServiceType task) {

								Helper.printLog(this, "cool beans");
								// Only a null id or -2 shows the credentials message; any other
								// error id closes the dialog with no message and does not try the
								// wsMobile login.
								if (errorID == null)
									mostrarSnackbar(
											"El usuario o contraseña son incorrectos");
								else if (errorID == (long) -2)
									mostrarSnackbar(
											"El usuario o contraseña son incorrectos");
								ocultarDialogo();
							}

							@Override
							public void onSuccess(SoapObject result, ServiceType task) {

								Helper.printLog(result, "das cloren answer");
								Helper.printLog(this, "reached das cloren");

								try {
									// The reply carries a JSON string in its "JSONObject"
									// property, and its "Resultado" field becomes the session
									// SecureId.
									JSONObject jsonObject = new JSONObject(
											Helper.safeGetPropertyAsString(
													result, "JSONObject"));
									Statement state = Statement
											.getInstance();
									state.setSecureId(jsonObject
											.getString("Resultado"));
									Helper.printLog(this, "Secure Id: "
											+ state.SecureId);
								} catch (Exception e) {
									// A reply that cannot be parsed shows a message but does not
									// stop the flow below.
									mostrarSnackbar("Error en respuesta. Por favor intente más tarde.");
								}
								// Runs on both the parsed and the unparsed path, with the dialog
								// still open, so the result of the wsMobile login decides what the
								// user sees next.
								executeLoginService(usuario, contrasenia);

							}
				});
		}else{
			executeLoginService(usuario, contrasenia);
		}
				
	}
	
	public void executeLoginService(final String usuario, final String contrasenia){
		Argument argUsuario = new Argument("usuario", usuario);
		Argument argContrasenia = new Argument("contrasenia", contrasenia);
		// The activity receives the reply itself, and ServiceType.LOGIN lets onSuccess route it to
		// the LOGIN case.
		new ServiceTask("wsMobile/Login", "Login", "wsMobile", ServiceType.LOGIN, this, this, false).execute(argUsuario, argContrasenia);
	}
	
	/**
	 * Long-duration snackbar anchored on the login button, used by the AON step.
	 */
	public void mostrarSnackbar(String string){
		Helper.makeTextSnackbar(findViewById(R.id.login_btnLogin), string, Snackbar.LENGTH_LONG).show();
	}
	
	/**
	 * Reads the user id from the shared Statement, so it is only called after a LOGIN reply has
	 * been parsed; the reply is handled in the GET_SALDO_CUENTA_USUARIO case.
	 */
	public void consultarCuenta(String numCuenta){
		Argument argNumCuenta = new Argument("NumCuenta", numCuenta);
		Argument argIdUser = new Argument("IdUser", Statement.getInstance().Id);
		new ServiceTask("wsMobile/GetSaldoCuentaUsuario", "GetSaldoCuentaUsuario", "wsMobile", ServiceType.GET_SALDO_CUENTA_USUARIO, this, this, false).execute(argNumCuenta, argIdUser);
	}

    /**
     * Closes the progress dialog before leaving; this activity is not finished and stays under
     * MainActivity.
     */
    public void pushNewActivity() {
        ocultarDialogo();
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(i);
    }
	
	public void pressedRecuperarContrasenia(){
		Intent i = new Intent(LoginActivity.this, RecuperarContraseniaActivity.class);
		startActivity(i);
	}
	
	public void pressNuevoUsuario(){
		Intent i = new Intent(LoginActivity.this, NuevoUsuarioActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * The shared preferences file keyed by this class's simple name; MainActivity reads the same
     * file.
     */
    private SharedPreferences getLoginPreferences(Context context) {
        return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Saves the username on a background thread and returns the previously saved one, which
     * onPostExecute only logs.
     */
    private void registerUserInBackground(final Context context, final String username){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object... arg0) {
                Helper.printLog(this, "inside AsyncTask");
                SharedPreferences prefs = getLoginPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                String saved_usuario = prefs.getString("username", "");
                Log.e("usuario logeando", saved_usuario);
                Log.e("usuario logeando", username);
                // Comparison is on trimmed values: saved "ana" and new "ana " count as the same
                // user and keep the picture path.
                if(!username.trim().equals(saved_usuario.trim())){
                	Log.e("entra a if ", "si  a if ");
                	Log.e("entra el al if1", prefs.getString("userpick", ""));
                	// Putting null removes "userpick", the picture path MainActivity passes to
                	// FragmentFoto, so a new user does not see the previous user's picture.
                	editor.putString("userpick", null);
                	editor.commit();
                	Log.e("entra el al if2", prefs.getString("userpick", ""));
                }
                // commit() writes synchronously, which is acceptable here because it runs off the
                // main thread.
                editor.putString("username", username);
                Log.e("LoginActivy setUser2", username);
                editor.commit();
                return saved_usuario;
            }
            @Override
            protected void onPostExecute(Object result) {
            	Helper.printLog(this, (String) result);
            }
        }.execute(null, null, null);
    }

	@Override
    public void onFailure(final Long errorID, ServiceType task){
		// Every service failure, LOGIN or balance request, gets the same connection message and
		// closes the dialog.
		Helper.makeTextSnackbar(findViewById(R.id.login_btnLogin), "Error de conexión.", Snackbar.LENGTH_SHORT).show();
		dialog.dismiss();
	}

    private String getUsername(Context context) {
        final SharedPreferences prefs = getLoginPreferences(context);
        // Returns the stored username, or an empty string when none has been saved yet.
        String username = prefs.getString("username", "");
        Log.e("LoginAcFtivity getfot", prefs.getString("userpick", ""));
        if (username.length() == 0) {
            return "";
        }
        return username;
    }

	@Override
	public void onSuccess(SoapObject result, ServiceType task) {
        // A null result is reported like a connection error, and the progress dialog is closed.
        if (result == null) {
            Helper.makeTextSnackbar(findViewById(R.id.login_btnLogin), "Error de conexión.", Snackbar.LENGTH_SHORT).show();
            ocultarDialogo();
        } else {
            switch (task) {
                case LOGIN:
                    // Success must be exactly the string "true"; "True" or "1" is treated as bad
                    // credentials.
                    String success = result.getPropertyAsString("Success");
                    if (success.equals("true")) {
                        Helper.printLog(this, result);
                        // Clears any previous session before parseLogin fills it from UserBrirolio.
                        Statement.getInstance().reset();
                        SoapObject userBrirolio = (SoapObject) result.getProperty("UserBrirolio");
                        // The name stored for the next launch is the server's "Usuario" value, not
                        // the text typed into the field.
                        registerUserInBackground(this, Helper.safeGetPropertyAsString(userBrirolio, "Usuario"));
                        Helper.parseLogin(userBrirolio);
                        // The typed credentials are kept in the session after parseLogin, and the
                        // password field is then cleared on screen.
                        Statement.getInstance().Usuario = editUsuario
                                .getText().toString();
                        Statement.getInstance().Contrasenia = editContrasenia
                                .getText().toString();
                        editContrasenia.setText("");

                        // With no accounts the balance request is skipped and MainActivity opens
                        // at once.
                        if (Statement.getInstance().getNumeroDeCuentas() == 0) {
                            pushNewActivity();
                        } else {
                            // Only the first account's balances are requested; the others keep
                            // whatever parseLogin gave them.
                            String numCuenta = Statement.getInstance()
                                    .getCuentaFromIndex(0).NumCuenta;
                            consultarCuenta(numCuenta);
                        }
                    } else {
                        Helper.makeTextSnackbar(
                                findViewById(R.id.login_btnLogin),
                                "Por favor verifique sus datos de acceso.",
                                Snackbar.LENGTH_SHORT).show();
                        ocultarDialogo();
                    }
                    break;
                case GET_SALDO_CUENTA_USUARIO:
                    Helper.printLog(this, "saldo cuenta usuario");
                    // The account at index 0 is filled in place with the balance fields and then
                    // written back to the same index.
                    Cuenta cuenta = Statement.getInstance().getCuentaFromIndex(0);
                    // Obtienes el objeto resultado del servicio
                    SoapObject saldos = Helper.safeGetPropertyAsSoapObject(result, "Saldos");
                    Helper.printLog(this, "Recibido " + saldos);
                    // Coloca los datos del servicio en el objeto Cuenta
                    cuenta.DisponeCredito = Helper.safeGetPropertyAsString(result, "DisponeCredito");
                    cuenta.DiaCorte = Helper.safeGetPropertyAsString(saldos, "DiaCorte");
                    cuenta.PagoMinimo = Helper.safeGetPropertyAsString(saldos, "PagoMinimo");
                    cuenta.FechaLimitePago = Helper.safeGetPropertyAsString(saldos, "FechaLimitePago");
                    cuenta.LimiteCredito = Helper.safeGetPropertyAsString(saldos, "LimiteCredito");
                    cuenta.CreditoDisp = Helper.safeGetPropertyAsString(saldos, "CreditoDisp");
                    cuenta.SaldoActual = Helper.safeGetPropertyAsString(saldos, "Saldo");
                    // Case-insensitive: "TRUE" or "true" marks the account active; any other text
                    // marks it inactive.
                    cuenta.Activa = Helper.safeGetPropertyAsString(saldos, "EstadoOperativo").equalsIgnoreCase("true");
                    Log.e("Return", cuenta.Activa.toString());
                    // Los agrega al objeto global
                    Statement.getInstance().replaceCuentaAt(cuenta, 0);//TODO: Don't hardcode 0
                    pushNewActivity();
                    break;

            }
        }
	}

    /**
     * Since API 21 the status bar is made opaque and painted a fixed color; older versions keep
     * the default.
     */
    public void colorStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#EDEDED"));
        }
    }

    /**
     * Since API 19 it lets the window draw under the status bar; it is not called from this
     * activity's own code.
     */
    @SuppressLint("NewApi")
    public void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Returns the system status_bar_height dimension in pixels, or 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Each call builds a new untitled dialog that shows the progress_wheel layout and replaces the
     * one in the field.
     */
    private void mostrarDialogo() {
        dialog = new Dialog(this);
        // A touch outside does not close the wheel, so it stays up until a reply arrives.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_wheel);
        // A transparent window background leaves only the wheel layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void ocultarDialogo() {
        dialog.dismiss();
    }
	
}
