/*
 * Holds one loading dialog from DialogUtils for a screen to show and hide; errors from either call
 * are printed and never passed to the caller.
 */
package bramero.com.br.ncorepassageiro.util;

import android.app.Activity;
import android.app.Dialog;

public class Loading {

    Dialog loading;
    public Loading(Activity reference){
        loading = DialogUtils.dialogLoading(reference);
    }

    public void show(){
        try { loading.show(); } catch (Exception e){ e.printStackTrace(); }
    }
    public void hide(){
        try { loading.dismiss(); } catch (Exception e){ e.printStackTrace(); }
    }
}
