/*
 * Launch screen that writes the system identifier and two company names into session storage,
 * makes sure GPS is on, starts the location service and then moves to the next screen. onResume
 * either shows a dialog that leads to the location settings or, with GPS on, starts LocationUser
 * if it is not running and posts the navigation runnable 2.5 seconds later. Returning from
 * settings runs onResume again, so GPS is checked again. The runnable opens Tutorial on first
 * access and Map otherwise.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.session.CoreSistemaSessao;
import bramero.com.br.ncorepassageiro.util.LocationUser;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Splash extends Activity {

    private Handler myHandler;
    private Runnable myRunnable;
    private LocationManager locationManager;
    /**
     * These are static, so the values set by the constructor are shared by every instance for the
     * life of the process; layout stays 0 until a constructor has run.
     */
    private static int layout = 0;
    private static String system = null;
    private static String empresa_nome_1 = null;
    private static String empresa_nome_2 = null;

    private CoreGestorSessao gestorSessao;
    private CoreSistemaSessao sistemaSessao;

    public Splash(int _layout, String _system, String _empresa_nome_1, String _empresa_nome_2) {

        layout = _layout;
        system = _system;
        empresa_nome_1 = _empresa_nome_1;
        empresa_nome_2 = _empresa_nome_2;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(layout);

        Utils.loadConfig();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        gestorSessao = new CoreGestorSessao(getApplicationContext());
        sistemaSessao = new CoreSistemaSessao(getApplicationContext());

        // Copies the constructor values into session storage on every creation, before the
        // runnable reads the first-access flag.
        gestorSessao.setSystem(this.system);
        sistemaSessao.setNomeSistema1(this.empresa_nome_1);
        sistemaSessao.setNomeSistema2(this.empresa_nome_2);

        myHandler = new Handler();
        myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Tutorial clears the first-access flag itself, so this branch leads to Map on
                    // later launches.
                    if (!gestorSessao.isFirstAccess()) {
                        startActivity(new Intent(Splash.this, Map.class));
                        finish();
                    } else {
                        startActivity(new Intent(Splash.this, Tutorial.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    @Override
    public void onResume() {

        super.onResume();

        if (!isGPSProviderEnable()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.splash_titulo_popup_gps_desativado));
            // The dialog cannot be dismissed by back or an outside tap, so the only way on is
            // through the settings screen; the check runs again when the user returns.
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.splash_mensagem_popup_gps_desativado));
            alert.setPositiveButton(getString(R.string.splash_botao_popup_gps_desativado), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(gpsOptionsIntent);
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            //INICIA LOCALIZACAO GPS
            if (!serviceLocationIsRunning()) {
                try {
                    Intent i = new Intent(Splash.this, LocationUser.class);
                    startService(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //AGENDA A PROXIMA TELA COM DELAY
            myHandler.postDelayed(myRunnable, 2500);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the navigation again, so a screen that comes back opens the next one once.
        myHandler.removeCallbacks(myRunnable);
    }

    @Override
    public void onDestroy() {

        locationManager = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        try {
            // Removes the pending navigation so backing out does not open Map or Tutorial after
            // this screen has closed.
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();

    }

    private boolean isGPSProviderEnable() {
        // A null manager, for example after onDestroy, counts as GPS off.
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    private boolean serviceLocationIsRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services. The match uses the fully qualified
        // class name text, so moving or renaming LocationUser needs this string changed too.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("bramero.com.br.ncorepassageiro.util.LocationUser".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
