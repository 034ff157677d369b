/*
 * Stores two system-name strings in their own private SharedPreferences file, and each setter
 * applies its value at once through the editor opened in the constructor.
 */
package bramero.com.br.ncorepassageiro.session;

import android.content.Context;
import android.content.SharedPreferences;

public class CoreSistemaSessao {

    /**** ATRIBUTOS ****/
    // Shared preferences
    private SharedPreferences pref;
    // Editor for Shared preferences
    private SharedPreferences.Editor editor;
    // Shared pref mode
    private final int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private final String PREF_NAME = "app_sistema_session";
    // All Shared Preferences Keys
    private static final String KEY_NOME_SISTEMA_1 = "sistema_nome_1";
    private static final String KEY_NOME_SISTEMA_2 = "sistema_nome_2";

    /**** CONSTRUTOR ****/
    public CoreSistemaSessao(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    // Nome do sistema
    public void setNomeSistema1(String nome_empresa) {
        editor.putString(KEY_NOME_SISTEMA_1, nome_empresa);
        editor.apply();
    }

    public String getNomeSistema1() {
        // Returns an empty string when unset. This class has no remove method, so a stored name
        // stays until it is overwritten, and the same holds for getNomeSistema2.
        return pref.getString(KEY_NOME_SISTEMA_1, "");
    }

    // Nome do sistema
    public void setNomeSistema2(String nome_empresa) {
        editor.putString(KEY_NOME_SISTEMA_2, nome_empresa);
        editor.apply();
    }

    public String getNomeSistema2() {
        return pref.getString(KEY_NOME_SISTEMA_2, "");
    }
}
