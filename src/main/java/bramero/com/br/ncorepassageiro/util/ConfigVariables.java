/*
 * Shared constants: two time spans in milliseconds, three fixed text labels, and one integer whose
 * unit is not fixed by the code here.
 */
package bramero.com.br.ncorepassageiro.util;

public class ConfigVariables {
    public final static int TWO_MINUTES = 1000 * 60 * 2;
    public final static int ONE_MINUTE_IN_MILLIS = 60000;

    public static final String TIPO_FORMA_PAGAMENTO_DINHEIRO = "Dinheiro";
    public static final String TIPO_FORMA_PAGAMENTO_CARTAO_CREDITO = "Cartão de crédito";
    public static final String TIPO_FORMA_PAGAMENTO_CARTAO_DEBITO = "Cartão de débito";
    public static final int TEMPO_ADICIONADO_AGENDAMENTO = 60;
}
