/*
 * Refreshes ConnectionUtil.CONECTADO on each broadcast it gets; the returned value is dropped
 * because the static flag keeps it.
 */
package bramero.com.br.ncorepassageiro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternetConnectivityReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionUtil.isConnected(context);
    }
}
