/*
 * Holds the options of the request being prepared in its own private SharedPreferences file: a
 * protocol, a payment method, three boolean flags and a latitude/longitude pair. Every setter
 * stages one key on the shared editor and applies it at once, so getters reflect it immediately.
 * initSessionPedido resets the payment method and the three flags to the same values their getters
 * return when unset, and leaves the protocol and coordinates untouched.
 */
package bramero.com.br.ncorepassageiro.session;

import android.content.Context;
import android.content.SharedPreferences;

import bramero.com.br.ncorepassageiro.util.ConfigVariables;

public class CorePedidoSessao {

    /**** ATRIBUTOS ****/
    // Shared preferences
    private SharedPreferences pref;
    // Editor for Shared preferences
    private SharedPreferences.Editor editor;
    // Shared pref mode
    private final int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private final String PREF_NAME = "app_pedido_session";
    // All Shared Preferences Keys
    private static final String KEY_PROTOCOLO = "pedido_protocolo";
    private static final String KEY_FORMA_PAGAMENTO = "pedido_forma_pagamento";
    private static final String KEY_ADAPTACAO_CADEIRANTE = "pedido_adaptacao_cadeirante";
    private static final String KEY_AR_CONDICIONADO = "pedido_ar_condicionado";
    private static final String KEY_PORTA_MALAS_LIVRE = "pedido_porta_malas_livre";
    private static final String KEY_LATITUDE = "pedido_latitude";
    private static final String KEY_LONGITUDE = "pedido_longitude";
    private static final String KEY_MOTORISTA_FOTO = "pedido_motorista_foto";
    private static final String KEY_MOTORISTA_NOME = "pedido_motorista_nome";

    /**** CONSTRUTOR ****/
    public CorePedidoSessao(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    // Protocolo do pedido
    public void setProtocolo(String pedido_protocolo) {
        editor.putString(KEY_PROTOCOLO, pedido_protocolo);
        editor.apply();
    }

    public String getProtocolo() {
        // Absence shows as an empty string rather than null, both before any protocol is set and
        // after removeProtocolo deletes the key.
        return pref.getString(KEY_PROTOCOLO, "");
    }

    public void removeProtocolo(){
        editor.remove(KEY_PROTOCOLO);
        editor.apply();
    }

    // Forma de Pagamento
    public void setFormaPagamento(String formaPagamento) {
        editor.putString(KEY_FORMA_PAGAMENTO, formaPagamento);
        editor.apply();
    }

    public String getFormaPagamento() {
        // The fallback equals the value initSessionPedido writes, so a payment method that was
        // never set and one that was reset read the same.
        return pref.getString(KEY_FORMA_PAGAMENTO, ConfigVariables.TIPO_FORMA_PAGAMENTO_DINHEIRO);
    }

    // Adaptacao cadeirante
    public void setAdaptacaoCadeirante(boolean adaptacaoCadeirante) {
        editor.putBoolean(KEY_ADAPTACAO_CADEIRANTE, adaptacaoCadeirante);
        editor.apply();
    }

    public boolean getAdaptacaoCadeirante() {
        // All three boolean options read false when unset, which matches what initSessionPedido
        // stores for them.
        return pref.getBoolean(KEY_ADAPTACAO_CADEIRANTE, false);
    }

    // Ar condicionado
    public void setArCondicionado(boolean arCondicionado) {
        editor.putBoolean(KEY_AR_CONDICIONADO, arCondicionado);
        editor.apply();
    }

    public boolean getArCondicionado() {
        return pref.getBoolean(KEY_AR_CONDICIONADO, false);
    }

    // Porta-malas livre
    public void setPortaMalasLivre(boolean portaMalasLivre) {
        editor.putBoolean(KEY_PORTA_MALAS_LIVRE, portaMalasLivre);
        editor.apply();
    }

    public boolean getPortaMalasLivre() {
        return pref.getBoolean(KEY_PORTA_MALAS_LIVRE, false);
    }

    // Latitude
    public void setLatitude(String latitude) {
        // Coordinates are kept as text, so callers must parse them. getLatitude and getLongitude
        // return null until set, and no method in this class clears them.
        editor.putString(KEY_LATITUDE, latitude);
        editor.apply();
    }

    public String getLatitude() {
        return pref.getString(KEY_LATITUDE, null);
    }

    // Longitude
    public void setLongitude(String longitude) {
        editor.putString(KEY_LONGITUDE, longitude);
        editor.apply();
    }

    public String getLongitude() {
        return pref.getString(KEY_LONGITUDE, null);
    }

    // Arruma padrão para proxima corrida
    public void initSessionPedido() {
        // Writing explicit values instead of removing the keys gives the same getter results, and
        // all four puts are written together by the single apply() below.
        editor.putString(KEY_FORMA_PAGAMENTO, ConfigVariables.TIPO_FORMA_PAGAMENTO_DINHEIRO);
        editor.putBoolean(KEY_ADAPTACAO_CADEIRANTE, false);
        editor.putBoolean(KEY_AR_CONDICIONADO, false);
        editor.putBoolean(KEY_PORTA_MALAS_LIVRE, false);
        editor.apply();
    }
}
