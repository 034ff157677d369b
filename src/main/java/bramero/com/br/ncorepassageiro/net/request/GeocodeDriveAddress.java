/*
 * Hands the first argument to the parser's geocoding method on a background thread and returns the
 * string it produces, while the empty hooks add no UI-thread work.
 */
package bramero.com.br.ncorepassageiro.net.request;

import android.content.Context;
import android.os.AsyncTask;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;

public class GeocodeDriveAddress extends AsyncTask<String, Void, String> {

    private CoreDataParser dataParser;

    protected GeocodeDriveAddress(Context cxt){
        dataParser = new CoreDataParser(cxt);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        return dataParser.geocodeNokia(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
