/*
 * Sends an error report through CoreDataParser.saveErrorLog on an AsyncTask so the caller does not
 * wait on it; the returned string is ignored and a failure to start the task is only printed.
 */
package bramero.com.br.ncorepassageiro.util;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

public class LogErro {

    private CoreDataParser dataParser;

    public LogErro(Context _context){ dataParser = new CoreDataParser(_context); }

    public void send(String error, String activity, String stackTrace){
        try { new SaveErrorLog().execute( error, activity, stackTrace ); } catch (Exception e){ e.printStackTrace(); }
    }

    private class SaveErrorLog extends AsyncTask<String, Void, String > {
        @Override
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(String... params) { return dataParser.saveErrorLog(params[0], params[1], params[2]); }
        @Override
        protected void onPostExecute(String s) {  }
    }
}
