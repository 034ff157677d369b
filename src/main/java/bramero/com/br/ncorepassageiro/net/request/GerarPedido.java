/*
 * Runs the order request off the main thread: the task hands its fifteen string arguments to
 * CoreDataParser.efetuarPedido in the background and makes the parser's string answer the task
 * result.
 */
package bramero.com.br.ncorepassageiro.net.request;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

/**
 * Runs efetuarPedido off the main thread; onPostExecute is empty, so callers read the result via
 * get() or a subclass.
 */
public class GerarPedido extends AsyncTask<String, Void, String> {

    /**
     * Built once per task from the constructor's context and used only in doInBackground.
     */
    private CoreDataParser dataParser;

    /**
     * Protected, so tasks are made from this package or by a subclass, and each task owns a new
     * parser.
     */
    protected GerarPedido(Context cxt){
        dataParser = new CoreDataParser(cxt);
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Fewer than fifteen params makes params[14] throw ArrayIndexOutOfBoundsException on the
     * worker thread, and any extra values are ignored.
     */
    @Override
    protected String doInBackground(String... params) {
        // execute() needs the fifteen values in efetuarPedido's order.
        return dataParser.efetuarPedido(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params[13], params[14]);
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
