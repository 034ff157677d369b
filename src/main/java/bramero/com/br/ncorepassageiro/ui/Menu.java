/*
 * Shows the menu layout, sets the top bar's title, and connects four buttons to four screens
 * through one helper. Each click starts the screen tied to that button, and the activity keeps no
 * state between clicks.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.util.Utils;

/**
 * Menu of a logged-in passenger: orders, scheduled orders, profile and feedback.
 */
public class Menu extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coremenu);

        Utils.initTopBar(this, "MENU", R.id.top_menu_title, R.id.top_menu_action);

        // Each id must exist in coremenu, because findViewById would otherwise return null and
        // setOnClickListener would throw while the menu is being created.
        open(R.id.btn_menu_pedidos, Pedidos.class);
        open(R.id.btn_menu_agendamentos, Agendamentos.class);
        open(R.id.btn_menu_perfil, Perfil.class);
        open(R.id.btn_menu_feedback, Feedback.class);
    }

    /**
     * screen is final because the anonymous listener captures it, and every click builds a new
     * Intent from this activity to that class.
     */
    private void open(int button, final Class<? extends Activity> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, screen));
            }
        });
    }
}
