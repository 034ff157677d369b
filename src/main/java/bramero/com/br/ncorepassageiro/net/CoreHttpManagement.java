/*
 * Sends HTTP requests and returns the whole response body as one string. request posts URL-encoded
 * form fields to the company server under a path prefixed by the system name given at
 * construction, while outgetRequest sends a plain GET to any full URL. Both create a new client
 * for each call and shut its connection manager down afterwards. Both log the URL and the body,
 * and both return null when the request or the read fails.
 */
package bramero.com.br.ncorepassageiro.net;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CoreHttpManagement {
    private Context context;
    /**
     * Path segment placed between the fixed base address and each request path.
     */
    private String sistema;

    public CoreHttpManagement(Context _context, String _sistema) {
        context = _context;
        sistema = _sistema;
    }

    /**
     * Método utilizado para realizar requests em geral com o servidor.
     * @param url - Url que irá se chamada
     * @param nameValuePairs - Lista de parâmetros que serão enviados para o servidor
     * @return String - Retorno do servidor
     */
    public String request(String url, List<NameValuePair> nameValuePairs) {

        // E.g. sistema "sicooptaxi" and url "/loginBorai" give the base followed by
        // "sicooptaxi/loginBorai", so url arguments must start with a slash.
        String url_complete = "https://ws06.example/" + sistema + url;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url_complete);
        HttpResponse response = null;
        String stringReturn = null;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // If this fails, response stays null; the read below then throws, is caught, and the
            // method returns null.
            response = httpclient.execute(httppost);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            
            while (true) {
                String ln = bufferedReader.readLine();
                if (ln == null) {
                    break;
                }
                // Lines are joined with "\n" and the last line break is dropped, e.g. a body
                // "ok\nfim\n" becomes "ok\nfim". An empty body leaves the result null rather than
                // "".
                stringReturn = stringReturn == null ? ln : stringReturn + "\n" + ln;
            }

            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The client is created for each call, so shutting it down here releases its connections;
        // nothing is pooled between requests.
        httpclient.getConnectionManager().shutdown();

        try{
            Log.e("", "HttpManagement :: Url :: " + url_complete);
            Log.e("", "HttpManagement :: Return :: " + stringReturn);
        } catch(Exception e){e.printStackTrace();}

        return stringReturn;
    }
    
    
    /**
     * Reads, logs and returns null on failure just as request does, but the URL is used exactly as
     * given, with no base or system prefix.
     */
    public String outgetRequest(String url_complete, List<NameValuePair> nameValuePairs) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url_complete);
        HttpResponse response = null;
        String stringReturn = null;
        try {
            response = httpclient.execute(httpget);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            
            while (true) {
                String ln = bufferedReader.readLine();
                if (ln == null) {
                    break;
                }
                stringReturn = stringReturn == null ? ln : stringReturn + "\n" + ln;
            }

            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpclient.getConnectionManager().shutdown();

        try{
            Log.e("", "HttpManagement :: Url :: " + url_complete);
            Log.e("", "HttpManagement :: Return :: " + stringReturn);
        } catch(Exception e){e.printStackTrace();}

        return stringReturn;
    }
}
