/*
 * Sets up the shared passenger splash screen for this app by passing its own layout, system name
 * and two company-name parts to the core constructor.
 */
package br.com.bramero.sicooptaxi;

public class Splash extends bramero.com.br.ncorepassageiro.ui.Splash{
    private static final String system = "sicooptaxi";
    private static final String empresa_nome_1 = "sicoop";
    private static final String empresa_nome_2 = "taxi";
    
    public Splash(){
        super(R.layout.splash, system, empresa_nome_1, empresa_nome_2);
    }
    
}
