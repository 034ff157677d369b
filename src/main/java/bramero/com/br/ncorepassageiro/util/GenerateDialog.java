/*
 * Two dialog helpers in the cust_dialog style that, unlike Utils.createDialog, show the dialog
 * immediately: create returns the shown dialog for the caller to fill and close, and message puts
 * the given text in a cancelable notice whose button closes it.
 */
package bramero.com.br.ncorepassageiro.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bramero.com.br.ncorepassageiro.R;

public class GenerateDialog {
    public static Dialog create(Context _context, int layout, boolean cancelable, String title){
        Dialog dialog = new Dialog(_context, R.style.cust_dialog);
        dialog.setContentView(layout);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void message(Context _context, String message){
        final Dialog dialog = new Dialog(_context, R.style.cust_dialog);
        dialog.setContentView(R.layout.custom_layout_message_box);
        dialog.setTitle("Aviso");
        dialog.setCancelable(true);
        dialog.show();
        // The views already exist after setContentView, so looking them up after show() still
        // finds them.
        LinearLayout btn_close_message = (LinearLayout)dialog.findViewById(R.id.btn_close_message);
        TextView text_message_user = (TextView)dialog.findViewById(R.id.text_message_user);
        text_message_user.setText(message);

        btn_close_message.setOnClickListener(new View.OnClickListener() {
            // Dismiss failures, such as a window already gone, are printed instead of thrown.
            @Override public void onClick(View v) { try { dialog.dismiss(); } catch (Exception e){ e.printStackTrace(); } }
        });
    }
}
