package com.services.barralibre.barapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.asynctask.CardListTask;
import com.services.barralibre.barapp.asynctask.DeviceTokenTask;
import com.services.barralibre.barapp.asynctask.RegistrationTask;
import com.services.barralibre.barapp.asynctask.SessionTask;
import com.services.barralibre.barapp.interfaces.OnCardListRetrieved;
import com.services.barralibre.barapp.interfaces.OnRegistrationFinished;
import com.services.barralibre.barapp.interfaces.OnSessionChecked;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta actividad sera la encargada de todo el proceso de autenticación del usuario,
 * a través de Facebook.
 */
public class AuthActivity extends AppCompatActivity
        implements AuthDashboardFragment.OnFragmentInteractionListener,
        SignUpFragment.OnFragmentInteractionListener,
        OnSessionChecked, OnRegistrationFinished, OnCardListRetrieved {


    private AuthActivity auth_activity;

    private static final int SHOPPING_CALL = 2;

    CallbackManager callbackManager;
    private String origin;
    private Tracker mTracker;


    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Llamada a este metodo cuando se crea la actividad.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        auth_activity = this;
        setContentView(R.layout.activity_auth_dashboard);
        // The starting intent must carry extras with "activity_origin". finishAuthDashboard and
        // the dashboard fragment call equals on this value, so a missing key fails there.
        origin = getIntent().getExtras().getString("activity_origin");
        setupActionBar();
        facebookSetup();
        // After a recreation the fragment manager restores the dashboard under its tag. Adding it
        // only when absent avoids stacking a second copy.
        AuthDashboardFragment fragment = (AuthDashboardFragment)
                getSupportFragmentManager().findFragmentByTag(AuthDashboardFragment.TAG);

        // Cuando es la primera vez que hemos creado esta actividad, entonces creamos
        // el fragmento asociado.
        if (fragment == null) {
            AuthDashboardFragment auth_fragment = AuthDashboardFragment.newInstance("", "");
            getSupportFragmentManager().beginTransaction().add(R.id.auth_content,
                    auth_fragment, AuthDashboardFragment.TAG).commit();
        }
    }

    /**
     * Metodo para iniciar el SDK de Facebook, ademas definir los callbacks que se
     * ejecutarán dependiendo de los resultados emitidos por el login de Facebook.
     */
    private void facebookSetup(){

        FacebookSdk.sdkInitialize(getApplicationContext());


        // Must exist before onActivityResult forwards to it. Login results reach the callback
        // below only through this manager.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        showLoadingAnimation(false); // Al devolverse Facebook y que todo salió bien
                        // ocultamos la animación de carga.
                        new SessionTask(auth_activity, loginResult.getAccessToken().getToken().toString()).execute();
                    }

                    @Override
                    public void onCancel() {
                        showLoadingAnimation(false); // Al devolverse el callback, ocultamos la animación de carga.
                        Log.d("onCancel", "");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showLoadingAnimation(false); // Al devolverse el callback ocultamos la pantalla de carga.
                        Log.d("Error", exception.getLocalizedMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login never delivers onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Configura el actionBar de la actividad, sin flecha de retorno y con una vista
     * personalizada que muestra el título de la pantalla en el centro.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);


        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);


        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.titleview, null);

        ((TextView) v.findViewById(R.id.title)).setText("Iniciar Sesión".toUpperCase());
        ((TextView) v.findViewById(R.id.title)).setTypeface(Fonts.goboldRegularFont(this));
        ((TextView) v.findViewById(R.id.title)).setTextSize(14);

        //assign the view to the actionbar
        actionBar.setCustomView(v);

        Toolbar parent = (Toolbar) v.getParent();

        // 10 dp is converted to pixels for this screen's density before it is applied as right
        // padding on the toolbar holding the custom title.
        int padding = ImageHelper.convertDpToPixel(10, this);

        parent.setPadding(0, 0, padding, 0);
    }


    /**
     * Se llama cuando la sesión indica que el usuario es nuevo, con los datos del perfil
     * de Facebook, y abre el fragmento de registro.
     *
     * @param user_data JsonObject con información sobre el usuario.
     */
    public void goToSignUp(JSONObject user_data) throws JSONException {

        SignUpFragment signUpFragment = SignUpFragment.newInstance("", "");

        // Pasando parámetros por el fragmento mediante bundle.
        Bundle bundle_params = new Bundle();
        // "name", "first_name" and "picture.data.url" are required. A missing one throws
        // JSONException, which onSessionChecked catches, and the sign-up screen is not shown.
        // "birthday" and "email" are optional.
        bundle_params.putString("full_name",user_data.getString("name"));
        if (user_data.has("birthday")) {
            bundle_params.putString("fb_birthday",user_data.getString("birthday"));
        }
        if (user_data.has("email")) {
            bundle_params.putString("email",user_data.getString("email"));
        }
        bundle_params.putString("first_name",user_data.getString("first_name"));
        bundle_params.putString("fb_picture",user_data.getJSONObject("picture").getJSONObject("data").getString("url"));
        signUpFragment.setArguments(bundle_params);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.auth_content, signUpFragment);
        // Lets the back button return from sign-up to the dashboard.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();


    }


    /**
     * Este metodo sera llamado por el boton de facebook.
     *
     * @param view referencia al boton.
     */
    public void loginWithFacebook(View view) {

        if (AvailableConnection.internetConnection(this)) {
            showLoadingAnimation(true);
            // The result comes back through onActivityResult into callbackManager. The loading
            // animation stays visible until one of the callbacks hides it.
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("public_profile", "email", "user_birthday","user_likes")
            );
        } else {
            // When offline, no login is attempted and the loading animation is never shown.
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.", this);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Nos retorna a la actividad y fragmento desde donde iniciamos todo el proceso de
     * autenticación, ya sea desde el Carrito de Compras o desde cualquier parte de la app
     * donde nos solicite el inicio de sesión o registro.
     */
    public void finishAuthDashboard() {

        // Only the shopping cart origin gets result code SHOPPING_CALL (2). Other origins finish
        // without setting a result, so the caller sees RESULT_CANCELED.
        if (origin.equals("shopping_cart_origin")) {
            Intent returnIntent = new Intent();
            setResult(SHOPPING_CALL,returnIntent);
        }

        finish();

    }

    @Override
    public void onSessionChecked(boolean isNew_user,JSONObject user_data) {

        if(isNew_user) {

            // Iniciar registro con datos del usuario.
            try {
                goToSignUp(user_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Obtenemos las cartas del usuario.
            // Y despues finalizamos el registro.
            requestUserCards();
        }
    }

    /**
     * Creamos una peticion para obtener las cartas del usuario.
     */
    private void requestUserCards() {
        new CardListTask(this).execute();
    }

    /**
     * Validamos si el tokenFirebase ha llegado o no, y lo mandamos al servidor.
     */
    private void validateSentToken() {

        // The token may still be null if Firebase has not issued one yet. In that case the flow
        // finishes without contacting the server.
        String tokenFirebase = FirebaseInstanceId.getInstance().getToken();

        if (tokenFirebase == null) {
            showLoadingAnimation(false);
            finishAuthDashboard();
        } else {
            sendTokenToServer(tokenFirebase);
        }
    }


    /**
     * View-Control para la animación de carga
     *
     * @param loading falso para esconder y verdadero para mostrar.
     */
    public void showLoadingAnimation(Boolean loading) {
        // loading is unboxed here, so a null argument throws.
        if (loading) {
            findViewById(R.id.auth_dashboard_loading_layout).setVisibility(View.VISIBLE);
            ((LoadingLayout) findViewById(R.id.auth_dashboard_loading_layout)).startLoadingAnimation();
        } else {
            findViewById(R.id.auth_dashboard_loading_layout).setVisibility(View.INVISIBLE);
            ((LoadingLayout) findViewById(R.id.auth_dashboard_loading_layout)).stopAndRemove();
        }
    }

    @Override
    public void onRegistrationFinished() {
        // The analytics event is sent first because validateSentToken ends by finishing the
        // activity.
        trackSignUpAnalytics();
        validateSentToken();
    }



    /**
     * Funciones para poder obtener los datos necesarios do google analytics.
     */

    private void trackSignUpAnalytics() {
        mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("accion_ui")
                .setAction("click_registrar")
                .setLabel(null)
                .build());

    }

    /**
     * Metodo para llamar a la tarea para enviar el token.
     * @param tokenFirebase
     */
    private void sendTokenToServer(String tokenFirebase) {
        // The task runs asynchronously. The activity finishes right after without waiting for its
        // result.
        new DeviceTokenTask(tokenFirebase, "android", this).execute();

        // The first-time sign-up dialog flag is written only on this path. When no token exists,
        // finishing skips it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Constants.SP_FIRST_TIME_DIALOG_SIGN_UP, 1).apply();
        showLoadingAnimation(false);
        finishAuthDashboard();
    }

    @Override
    public void onCardListRetrievedSuccessfully() {
        validateSentToken();
    }

    /**
     * Inicia el registro del usuario con los datos dados y el token de Facebook.
     * @param email
     * @param name
     * @param phone
     * @param country
     */
    public void call_sign_up(String email, String name, String phone, String country) {
        showLoadingAnimation(true);
        // Expiry is formatted as year-month-day, 24-hour time and a numeric zone offset such as
        // -0500.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        // Assumes a Facebook login has already produced a current access token.
        String accessTokenExpiresIn = dateFormatter.format(AccessToken.getCurrentAccessToken().getExpires());


        if(AvailableConnection.internetConnection(this)){
            new RegistrationTask(this,email,phone,country,name, AccessToken.getCurrentAccessToken().getToken(),accessTokenExpiresIn).execute();
        }else{
            showLoadingAnimation(false);
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.",this);
        }
    }

    /**
     * Skipping still goes through finishAuthDashboard, so a shopping cart caller gets its result
     * code.
     */
    public void skip_registration(View view) {
        finishAuthDashboard();
    }

}
