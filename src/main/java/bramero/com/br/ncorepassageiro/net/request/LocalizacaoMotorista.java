/*
 * Queries CoreDataParser.localizacaoMotorista with the first argument off the UI thread. As with
 * any AsyncTask, an instance can be executed once, so each request needs a new object.
 */
package bramero.com.br.ncorepassageiro.net.request;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

public class LocalizacaoMotorista extends AsyncTask<String, Void, String> {

    private CoreDataParser dataParser;

    protected LocalizacaoMotorista(Context cxt){
        dataParser = new CoreDataParser(cxt);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        return dataParser.localizacaoMotorista(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
