/*
 * Binds an array of Pedido orders to list rows with five text lines: date, address, neighbourhood
 * and city, driver phone, and vehicle. getView reuses a recycled row or inflates the layout, fills
 * every line from the order at that position, then hides the phone and vehicle lines when their
 * text is empty and shows them otherwise.
 */
package bramero.com.br.ncorepassageiro.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.model.Pedido;

public class ArrayAdapterListPedido extends ArrayAdapter<Pedido> {
    Context _context;
    int layout_resource_id;
    Pedido[] data = null;

    public ArrayAdapterListPedido(Context context, int layout_resource_id, Pedido[] data) {
        super(context, layout_resource_id, data);

        this.layout_resource_id = layout_resource_id;
        this._context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convert_view, ViewGroup parent) {
        View row = convert_view;
        if (row == null) {
            // The constructor's context must be an Activity for this cast; any other Context
            // throws ClassCastException.
            LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
            row = inflater.inflate(layout_resource_id, parent, false);
        }

        // position indexes the constructor's array directly, so it must lie within 0 to
        // data.length - 1.
        Pedido objectItem = data[position];

        // Unlike the favourites rows, the tag carries only the order's protocol, so code reading
        // the tag gets that value rather than the Pedido itself.
        row.setTag(objectItem.getProtocolo());

        // Views are looked up again on every call, recycled rows included, since no holder is
        // stored on the row.
        final TextView text_pedido_protocolo_data = (TextView) row.findViewById(R.id.text_pedido_protocolo_data);
        final TextView text_pedido_endereco = (TextView) row.findViewById(R.id.text_pedido_endereco);
        final TextView text_pedido_bairro_cidade = (TextView) row.findViewById(R.id.text_pedido_bairro_cidade);
        final TextView text_pedido_motorista_telefone = (TextView) row.findViewById(R.id.text_pedido_motorista_telefone);
        final TextView text_pedido_veiculo = (TextView) row.findViewById(R.id.text_pedido_veiculo);

        text_pedido_protocolo_data.setText(objectItem.getDataPedido());
        text_pedido_endereco.setText(objectItem.getEndereco());
        text_pedido_bairro_cidade.setText(objectItem.getBairroCidade());
        text_pedido_motorista_telefone.setText(objectItem.getMotoristaTelefone());
        text_pedido_veiculo.setText(objectItem.getVeiculo());

        // length() is the length of the text just set, so an empty phone hides its line (GONE) and
        // frees its space; a recycled row shows it again for an order that has one.
        if(text_pedido_motorista_telefone.length() <= 0) {
            text_pedido_motorista_telefone.setVisibility(View.GONE);
        } else {
            text_pedido_motorista_telefone.setVisibility(View.VISIBLE);
        }

        // Same rule as for the phone: an empty vehicle text collapses the line, and the else
        // branch restores it when a reused row had hidden it.
        if(text_pedido_veiculo.length() <= 0) {
            text_pedido_veiculo.setVisibility(View.GONE);
        } else {
            text_pedido_veiculo.setVisibility(View.VISIBLE);
        }

        return row;
    }
}
