/*
 * Builds three dialogs on Utils.createDialog: an address search form whose submit button sends the
 * fields to the map page through MapUtils.geocodeStringAddress, an exit confirmation that finishes
 * the calling activity, and a non-cancelable loading dialog returned unshown. The first two show
 * themselves, and a failing show() is printed and swallowed, so callers are not told when a dialog
 * did not appear.
 */
package bramero.com.br.ncorepassageiro.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bramero.com.br.ncorepassageiro.R;

public class DialogUtils {

    /**
     * The four strings only prefill the form; the user may edit them before submitting.
     */
    public static void dialogBuscarEndereco(final Activity reference, final WebView webview, String street, String number, String neighborhood, String city){
        final Dialog dialog_endereco =
        Utils. createDialog(reference, R.layout.custom_layout_endereco_box, true, "Buscar endereço");
        LinearLayout btn_submit_buscar_endereco = (LinearLayout) dialog_endereco. findViewById(R.id.btn_submit_buscar_endereco);
        final EditText edit_buscar_endereco                 = (EditText)  dialog_endereco.findViewById(R.id.edit_buscar_endereco);
        final EditText edit_buscar_numero                   = (EditText)  dialog_endereco.findViewById(R.id.edit_buscar_numero);
        final EditText edit_buscar_bairro                   = (EditText)  dialog_endereco.findViewById(R.id.edit_buscar_bairro);
        final EditText edit_buscar_cidade                   = (EditText)  dialog_endereco.findViewById(R.id.edit_buscar_cidade);

        edit_buscar_endereco.setText(street);
        edit_buscar_numero.setText(number);
        edit_buscar_bairro.setText(neighborhood);
        edit_buscar_cidade.setText(city);

        btn_submit_buscar_endereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the fields with single spaces in street, number, neighborhood, city order;
                // a blank field still keeps its separator, so "A", "", "B", "C" gives "A  B C".
                String endereco_completo =
                        edit_buscar_endereco.getText().toString() + " " +
                                edit_buscar_numero.getText().toString() + " " +
                                edit_buscar_bairro.getText().toString() + " " +
                                edit_buscar_cidade.getText().toString();
                // The number also goes on its own as a second argument; quoting for the page is
                // done inside MapUtils.
                MapUtils.geocodeStringAddress(webview, endereco_completo,
                        edit_buscar_numero.getText().toString());
                dialog_endereco.dismiss();
            }
        });
        // show() can throw when the activity's window is gone, for example while it finishes; the
        // error is only printed.
        try { dialog_endereco.show(); } catch (Exception e){ e.printStackTrace(); }
    }

    public static void dialogExit(final Activity reference){
        final Dialog dialog_close_app = Utils.createDialog(reference, R.layout.custom_layout_close_app, true, "Aviso");
        LinearLayout btn_dialog_sim = (LinearLayout)  dialog_close_app.findViewById(R.id.btn_dialog_sim);
        LinearLayout btn_dialog_nao = (LinearLayout)  dialog_close_app.findViewById(R.id.btn_dialog_nao);
        TextView text_message_user = (TextView)       dialog_close_app.findViewById(R.id.text_message_user);

        text_message_user.setText(reference.getString(R.string.default_string_confirmacao_sair_aplicacao));

        btn_dialog_nao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_close_app.dismiss();
            }
        });
        btn_dialog_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish keeps the dialog from outliving the window it is
                // attached to.
                dialog_close_app.dismiss();
                reference.finish();
            }
        });
        try { dialog_close_app.show(); } catch (Exception e){ e.printStackTrace(); }
    }

    public static Dialog dialogLoading(Activity reference){
        // Returned unshown and not cancelable by the user, so only code such as Loading.hide
        // closes it.
        return Utils.createDialog(reference, R.layout.custom_layout_loading, false, "Aguarde ...");
    }
}
