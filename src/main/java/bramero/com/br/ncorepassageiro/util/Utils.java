/*
 * Screen helpers shared by the activities: StrictMode relaxation, a top bar whose action closes
 * the screen, pt-BR money formatting, unshown dialog creation, a looping five-ring radar animation
 * and a readable device name. Most act at once on the calling activity's views by id, so they must
 * run after its layout is set. The radar keeps its state in handler callbacks rather than fields,
 * each cycle scheduling the next.
 */
package bramero.com.br.ncorepassageiro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import bramero.com.br.ncorepassageiro.R;

public class Utils {
    public static final int TEMPO_PROCURA_MOTORISTA                 = 300000;
    public static final int TEMPO_REQUEST_VERIFICA_PEDIDO_ACEITO    = 10000;

    @SuppressLint("NewApi")
    public static void loadConfig(){
        // StrictMode exists from SDK 9; permitAll lifts every thread check, such as network access
        // on the main thread, and only for the calling thread.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static void initTopBar(final Activity reference, String title, int r_title, int r_action){
        // A missing id makes findViewById return null and the following call throw.
        TextView top_menu_title = (TextView) reference.findViewById(r_title);
        top_menu_title.setText(title);
        TextView top_menu_action = (TextView) reference.findViewById(r_action);
        top_menu_action.setOnClickListener(new View.OnClickListener() {
            // Only finishes the activity, so the screen below it in the back stack returns.
            @Override public void onClick(View v) { reference.finish(); }
        });
    }

    /**
     * Parses valor as a float, formats it as pt-BR currency and drops the first two characters of
     * that text. Any failure, including null or unparseable input, returns "0,00".
     */
    public static String formatarValorMonetario(String valor){
        String frmt = "0,00";
        try {
            Locale brasil = new Locale("pt", "BR");
            // Float.valueOf needs a dot as decimal separator, so "10,5" throws and falls back to
            // "0,00" while "10.5" is formatted with a comma.
            frmt = NumberFormat.getCurrencyInstance(brasil).format(Float.valueOf(valor));
            frmt = frmt.substring(2, frmt.length());
        } catch (Exception e){
            e.printStackTrace();
            frmt = "0,00";
        }
        return frmt;
    }

    /**
     * Unlike GenerateDialog.create it leaves showing to the caller, which lets Loading and
     * DialogUtils.dialogLoading hold a dialog and show it later.
     */
    public static Dialog createDialog(Context _context, int layout, boolean cancelable, String title){
        Dialog dialog = new Dialog(_context, R.style.cust_dialog);
        dialog.setContentView(layout);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Fades the five rings in one by one at 800, 1600, 2400, 3200 and 4000 ms, each fade lasting
     * 800 ms, then hides all at 4800 ms and starts a new cycle. Every cycle looks the views up
     * again by id, so the ids must exist in the activity's current layout.
     */
    public static void initRadar(final Activity reference, final int radar_1, final int radar_2, final int radar_3, final int radar_4, final int radar_5){
        final ImageView radar_user_aro_1 = (ImageView) reference.findViewById(radar_1);
        final ImageView radar_user_aro_2 = (ImageView) reference.findViewById(radar_2);
        final ImageView radar_user_aro_3 = (ImageView) reference.findViewById(radar_3);
        final ImageView radar_user_aro_4 = (ImageView) reference.findViewById(radar_4);
        final ImageView radar_user_aro_5 = (ImageView) reference.findViewById(radar_5);

        // new Handler() binds to the calling thread's looper, so initRadar must run on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radar_user_aro_1.setVisibility(View.VISIBLE);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.setRepeatCount(1);
                radar_user_aro_1.setAnimation(animation);
            }
        }, 800);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radar_user_aro_2.setVisibility(View.VISIBLE);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.setRepeatCount(1);
                radar_user_aro_2.setAnimation(animation);
            }
        }, 1600);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radar_user_aro_3.setVisibility(View.VISIBLE);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.setRepeatCount(1);
                radar_user_aro_3.setAnimation(animation);
            }
        }, 2400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radar_user_aro_4.setVisibility(View.VISIBLE);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.setRepeatCount(1);
                radar_user_aro_4.setAnimation(animation);
            }
        }, 3200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radar_user_aro_5.setVisibility(View.VISIBLE);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.setRepeatCount(1);
                radar_user_aro_5.setAnimation(animation);
            }
        }, 4000);
        // Hides every ring and schedules the next cycle, so the radar repeats every 4800 ms while
        // its screen's views stay in their window; a destroyed screen's views leave it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radar_user_aro_1.setVisibility(View.GONE );
                radar_user_aro_2.setVisibility(View.GONE );
                radar_user_aro_3.setVisibility(View.GONE );
                radar_user_aro_4.setVisibility(View.GONE );
                radar_user_aro_5.setVisibility(View.GONE );
                // Restart the radar cycle
                if (radar_user_aro_1.getWindowToken() != null) {
                    // The call only posts six new callbacks and returns, so repeating cycles do
                    // not deepen the stack.
                    initRadar(reference, radar_1, radar_2, radar_3, radar_4, radar_5);
                }
            }
        }, 4800);
    }

    /**
     * Gives the model alone when it already starts with the manufacturer, avoiding a doubled
     * brand; the test is case-sensitive. E.g. manufacturer "abc" and model "abc 5" give "Abc 5",
     * while model "X5" gives "Abc X5".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        // null or empty gives the empty string, and a first character already upper case returns s
        // unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
