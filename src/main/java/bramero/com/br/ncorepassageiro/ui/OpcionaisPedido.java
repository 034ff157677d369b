/*
 * Lets the passenger pick order extras with three checkboxes that are loaded from CorePedidoSessao
 * and saved back to it. Values are written only when the conclude button is pressed, which also
 * closes the screen; leaving in any other way keeps the stored values unchanged.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.util.Utils;

public class OpcionaisPedido  extends Activity{

    private CheckBox selectAdaptacaoCadeirante;
    private CheckBox selectArCondicionado;
    private CheckBox selectPortaMalasLivre;

    private CorePedidoSessao pedidoSessao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coreopcionaispedido);

        Utils.initTopBar(this, "SELECIONAR OPCIONAIS", R.id.top_menu_title, R.id.top_menu_action);

        pedidoSessao = new CorePedidoSessao(getApplicationContext());

        selectAdaptacaoCadeirante = (CheckBox) findViewById(R.id.select_adaptacao_cadeirante);
        selectArCondicionado = (CheckBox) findViewById(R.id.select_ar_condicionado);
        selectPortaMalasLivre = (CheckBox) findViewById(R.id.select_porta_malas_livre);

        // The boxes start from the values stored in the order session, so reopening the screen
        // shows the last confirmed choice.
        selectAdaptacaoCadeirante.setChecked(pedidoSessao.getAdaptacaoCadeirante());
        selectArCondicionado.setChecked(pedidoSessao.getArCondicionado());
        selectPortaMalasLivre.setChecked(pedidoSessao.getPortaMalasLivre());

        findViewById(R.id.btn_select_adaptacao_cadeirante).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row forwards its tap to its checkbox through performClick, toggling it as a
                // direct tap would.
                selectAdaptacaoCadeirante.performClick();
            }
        });

        findViewById(R.id.btn_select_ar_condicionado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArCondicionado.performClick();
            }
        });

        findViewById(R.id.btn_select_porta_malas_livre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPortaMalasLivre.performClick();
            }
        });

        findViewById(R.id.btn_concluir_selecao_opcional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three choices are written together only here, and finish then returns to the
                // previous screen.
                pedidoSessao.setAdaptacaoCadeirante(selectAdaptacaoCadeirante.isChecked());
                pedidoSessao.setArCondicionado(selectArCondicionado.isChecked());
                pedidoSessao.setPortaMalasLivre(selectPortaMalasLivre.isChecked());

                finish();
            }
        });
    }
}
