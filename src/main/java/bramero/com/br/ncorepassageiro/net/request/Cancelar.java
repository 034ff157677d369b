/*
 * Wraps CoreDataParser.cancelar in an AsyncTask. The protected constructor limits creation to this
 * package or subclasses, and the empty onPostExecute leaves the result to get() or an override.
 */
package bramero.com.br.ncorepassageiro.net.request;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

public class Cancelar extends AsyncTask<String, Void, String> {

    private CoreDataParser dataParser;

    protected Cancelar(Context cxt){
        dataParser = new CoreDataParser(cxt);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        return dataParser.cancelar(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
