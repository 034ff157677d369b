/*
 * Runs CoreDataParser.pedidoBuscando on a background thread, ignores any arguments passed to
 * execute(), and returns its string, while the UI-thread hooks are empty.
 */
package bramero.com.br.ncorepassageiro.net.request;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

public class VerificaPedidoBuscando extends AsyncTask<String, Void, String> {

    private CoreDataParser dataParser;

    protected VerificaPedidoBuscando(Context cxt){
        dataParser = new CoreDataParser(cxt);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        return dataParser.pedidoBuscando();
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
