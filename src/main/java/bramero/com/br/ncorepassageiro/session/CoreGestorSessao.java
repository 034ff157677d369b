/*
 * Keeps the logged-in user's session in a private SharedPreferences file, with one editor opened
 * in the constructor serving every setter. Each setter stages one key and calls apply(), which
 * updates the in-memory preferences at once and writes to disk asynchronously, so getters see new
 * values immediately. setLoggedIn stores a whole profile and the login flag together, while
 * logoutUser removes those keys but keeps the first-access flag and the system value. Getters fall
 * back to defaults when a key is absent: false for both login flags, true for first access and
 * null for the profile strings.
 */
package bramero.com.br.ncorepassageiro.session;

import android.content.Context;
import android.content.SharedPreferences;

public class CoreGestorSessao {

    /**** ATRIBUTOS ****/
    // Shared preferences
    private SharedPreferences pref;
    // Editor for Shared preferences
    private SharedPreferences.Editor editor;
    // Shared pref mode
    private final int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private final String PREF_NAME = "app_session";
    // All Shared Preferences Keys
    private final String KEY_IS_LOGGED_FACEBOOK = "is_logged_facebook";
    private final String KEY_IS_LOGGED_IN = "is_logged_in";
    private final String KEY_IS_FIRST_ACCESS = "is_first_access";
    private final String KEY_NUMERO_PEDIDO = "numero_pedido";
    private final String KEY_ID = "id";
    private final String KEY_MAIL = "email";
    private final String KEY_NAME = "nome";
    private final String KEY_PREFIX_PHONE = "telefone_ddd";
    private final String KEY_PHONE = "telefone";
    private final String KEY_SYSTEM = "system";

    /**** CONSTRUTOR ****/
    public CoreGestorSessao(Context context) {
        // PRIVATE_MODE is Context.MODE_PRIVATE, so only this app can read the file.
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // The single editor is reused for the object's lifetime, so any change staged on it is
        // written by whichever apply() runs next, even one called from a different setter.
        editor = pref.edit();
    }

    /* Update login status.*/
    public void setLoggedIn(String cliente_id, String nome, String mail, String telefone_ddd, String telefone, String numero_pedido) {
        // This flag is not applied on its own here: setLoggedByFacebook on the next line calls
        // apply() on the same editor, which commits it together with that method's false value.
        editor.putBoolean(KEY_IS_LOGGED_IN, true);

        setLoggedByFacebook(false);
        // Each of these setters applies separately, so between calls another thread could briefly
        // see some profile fields already updated and others still holding old values.
        setUserId(cliente_id);
        setUserName(nome);
        setUserMail(mail);
        setTelefoneDdd(telefone_ddd);
        setTelefone(telefone);
        setNumeroPedido(numero_pedido);

        // commit changes
        editor.apply();
    }

    /* Get Login State */
    public boolean isLoggedIn(){
        // Reads false both before any login and after logoutUser, which removes the key rather
        // than writing false.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /* Update Logged In Facebook.*/
    public void setLoggedByFacebook(boolean loggedByFacebook) {
        editor.putBoolean(KEY_IS_LOGGED_FACEBOOK, loggedByFacebook);
        editor.apply();
    }

    /* Get Logged In Facebook*/
    public boolean isLoggedFacebook() {
        return pref.getBoolean(KEY_IS_LOGGED_FACEBOOK, false);
    }

    /* Manage First Access */
    public void setFirstAccess(boolean firstAccess){
        editor.putBoolean(KEY_IS_FIRST_ACCESS, firstAccess);
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install reports first access until setFirstAccess(false) is
     * stored, and logoutUser leaves this key in place.
     */
    public boolean isFirstAccess() { return pref.getBoolean(KEY_IS_FIRST_ACCESS, true); }

    /* Stored Session Data */
    public void setUserId(String user_id) {
        editor.putString(KEY_ID, user_id);
        editor.apply();
    }

    public String getUserId() {
        // Returns null when no user is stored, including right after logoutUser, and the other
        // profile getters behave the same way.
        return pref.getString(KEY_ID, null);
    }

    public void setUserName(String user_name) {
        editor.putString(KEY_NAME, user_name);
        editor.apply();
    }

    public String getUserName() {
        return pref.getString(KEY_NAME, null);
    }

    public void setUserMail(String user_mail) {
        editor.putString(KEY_MAIL, user_mail);
        editor.apply();
    }

    public String getUserMail() {
        return pref.getString(KEY_MAIL, null);
    }

    public void setTelefoneDdd(String telefone_ddd) {
        editor.putString(KEY_PREFIX_PHONE, telefone_ddd);
        editor.apply();
    }

    public String getTelefoneDdd() {
        return pref.getString(KEY_PREFIX_PHONE, null);
    }

    public void setTelefone(String telefone) {
        editor.putString(KEY_PHONE, telefone);
        editor.apply();
    }

    public String getTelefone() {
        return pref.getString(KEY_PHONE, null);
    }

    public void setSystem(String system) {
        editor.putString(KEY_SYSTEM, system);
        editor.apply();
    }

    public String getSystem() {
        // An unset system reads back as "bramero", not null.
        return pref.getString(KEY_SYSTEM, "bramero");
    }

    public void setNumeroPedido(String numeroPedido){
        editor.putString(KEY_NUMERO_PEDIDO, numeroPedido);
        editor.apply();
    }

    public String getNumeroPedido(){
        return pref.getString(KEY_NUMERO_PEDIDO, null);
    }

    /* Clear session FOR NEW USER */
    public void logoutUser() {
        //Limpar shared preferences
        editor.remove(KEY_IS_LOGGED_IN);
        editor.remove(KEY_IS_LOGGED_FACEBOOK);
        editor.remove(KEY_ID);
        editor.remove(KEY_NAME);
        editor.remove(KEY_MAIL);
        editor.remove(KEY_PREFIX_PHONE);
        editor.remove(KEY_PHONE);
        // KEY_IS_FIRST_ACCESS and KEY_SYSTEM are not removed, so after logout isFirstAccess and
        // getSystem still return their stored values.
        editor.remove(KEY_NUMERO_PEDIDO);

        // Commit changes
        editor.apply();
    }
}
