/*
 * Lets the passenger switch the order's payment method between cash, credit card and debit card,
 * stored in the order session. The three check boxes work like a radio group: each click unchecks
 * the other two and records its constant in pagamentoSelected. Each surrounding row button
 * forwards its tap to its box. Confirming writes the selection back to the session and closes the
 * screen.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.Arrays;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.util.ConfigVariables;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class TrocarPagamento extends Activity {

    private LogErro logErro;
    private CorePedidoSessao pedidoSessao;

    /**
     * Holds the constant of the last box clicked; after onCreate it is always one of the three
     * payment constants.
     */
    private String pagamentoSelected;
    private CheckBox selectPagamentoDinheiro;
    private CheckBox selectPagamentoCartaoCredito;
    private CheckBox selectPagamentoCartaoDebito;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.coretrocarpagamento);

        Utils.initTopBar(TrocarPagamento.this, "TROCAR O PAGAMENTO", R.id.top_menu_title, R.id.top_menu_action);

        logErro = new LogErro(getApplicationContext());
        pedidoSessao = new CorePedidoSessao(getApplicationContext());

        selectPagamentoDinheiro = (CheckBox) findViewById(R.id.select_pagamento_dinheiro);
        selectPagamentoCartaoCredito = (CheckBox) findViewById(R.id.select_pagamento_cartao_credito);
        selectPagamentoCartaoDebito = (CheckBox) findViewById(R.id.select_pagamento_cartao_debito);

        // Any stored value other than credit or debit, including an unknown one, starts with cash
        // selected.
        if (pedidoSessao.getFormaPagamento().equals(ConfigVariables.TIPO_FORMA_PAGAMENTO_CARTAO_CREDITO)) {
            selectPagamentoCartaoCredito.setChecked(true);
            pagamentoSelected = ConfigVariables.TIPO_FORMA_PAGAMENTO_CARTAO_CREDITO;
        } else if (pedidoSessao.getFormaPagamento().equals(ConfigVariables.TIPO_FORMA_PAGAMENTO_CARTAO_DEBITO)) {
            selectPagamentoCartaoDebito.setChecked(true);
            pagamentoSelected = ConfigVariables.TIPO_FORMA_PAGAMENTO_CARTAO_DEBITO;
        } else {
            selectPagamentoDinheiro.setChecked(true);
            pagamentoSelected = ConfigVariables.TIPO_FORMA_PAGAMENTO_DINHEIRO;
        }

        // A box toggles its own checked state before this listener runs. Clicking the box that is
        // already checked unchecks it while pagamentoSelected still names it, which leaves all
        // three unchecked.
        selectPagamentoDinheiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPagamentoCartaoCredito.setChecked(false);
                selectPagamentoCartaoDebito.setChecked(false);
                pagamentoSelected = ConfigVariables.TIPO_FORMA_PAGAMENTO_DINHEIRO;
            }
        });

        selectPagamentoCartaoCredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPagamentoDinheiro.setChecked(false);
                selectPagamentoCartaoDebito.setChecked(false);
                pagamentoSelected = ConfigVariables.TIPO_FORMA_PAGAMENTO_CARTAO_CREDITO;
            }
        });

        selectPagamentoCartaoDebito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPagamentoDinheiro.setChecked(false);
                selectPagamentoCartaoCredito.setChecked(false);
                pagamentoSelected = ConfigVariables.TIPO_FORMA_PAGAMENTO_CARTAO_DEBITO;
            }
        });

        // performClick toggles the box and runs its listener, exactly like tapping the box itself.
        findViewById(R.id.btn_select_pagamento_dinheiro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPagamentoDinheiro.performClick();
            }
        });

        findViewById(R.id.btn_select_pagamento_cartao_credito).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPagamentoCartaoCredito.performClick();
            }
        });

        findViewById(R.id.btn_select_pagamento_cartao_debito).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPagamentoCartaoDebito.performClick();
            }
        });

        findViewById(R.id.btn_select_pagamento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This is the all-unchecked case from tapping the current box again. For
                    // example, if cash starts checked and is tapped once, all three are false, the
                    // toast shows and nothing is saved.
                    if (
                            !selectPagamentoDinheiro.isChecked() &&
                                    !selectPagamentoCartaoCredito.isChecked() &&
                                    !selectPagamentoCartaoDebito.isChecked()
                            ) {
                        Toast.makeText(getApplicationContext(), "Por favor selecione um pagamento.", Toast.LENGTH_LONG).show();
                    } else {
                        // Saves the recorded constant, not the box states; the two always agree
                        // when at least one box is checked.
                        pedidoSessao.setFormaPagamento(pagamentoSelected);
                        finish();
                    }
                } catch (Exception e) {
                    logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                }
            }
        });

    }

}
