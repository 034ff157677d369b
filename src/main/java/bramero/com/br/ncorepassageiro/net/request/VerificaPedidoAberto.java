/*
 * Runs CoreDataParser.pedidoAberto on a background thread and returns its string. No arguments are
 * read, so execute() may be called with none.
 */
package bramero.com.br.ncorepassageiro.net.request;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

public class VerificaPedidoAberto extends AsyncTask<String, Void, String> {

    private CoreDataParser dataParser;

    protected VerificaPedidoAberto(Context cxt){
        dataParser = new CoreDataParser(cxt);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        return dataParser.pedidoAberto();
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
