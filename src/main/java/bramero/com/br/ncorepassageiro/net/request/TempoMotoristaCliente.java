/*
 * Calls CoreDataParser.tempoDistanciaMotoristaCliente with the first two arguments on a background
 * thread and returns its string, while the hooks are empty.
 */
package bramero.com.br.ncorepassageiro.net.request;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

public class TempoMotoristaCliente extends AsyncTask<String, Void, String> {

    private CoreDataParser dataParser;

    protected TempoMotoristaCliente(Context cxt){
        dataParser = new CoreDataParser(cxt);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Both params[0] and params[1] are required, and they are passed on in the order given to
        // execute().
        return dataParser.tempoDistanciaMotoristaCliente(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
