/*
 * Binds an array of Favorito items to list rows, showing street and number on one line and
 * neighbourhood and city on another. getView reuses a recycled row when it gets one and inflates
 * the layout otherwise, then fills it from the item at that position.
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
import bramero.com.br.ncorepassageiro.model.Favorito;

public class ArrayAdapterListFavorito extends ArrayAdapter<Favorito> {
    Context _context;
    int layout_resource_id;
    Favorito[] data = null;

    public ArrayAdapterListFavorito(Context context, int layout_resource_id, Favorito[] data) {
        super(context, layout_resource_id, data);

        this.layout_resource_id = layout_resource_id;
        this._context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convert_view, ViewGroup parent) {
        View row = convert_view;
        if (row == null) {
            // The constructor's context must be an Activity, since its inflater is reached through
            // a cast; any other Context fails here with a ClassCastException.
            LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
            row = inflater.inflate(layout_resource_id, parent, false);
        }

        Favorito objectItem = data[position];

        // The tag holds the whole Favorito, so code holding the row view can read the item back.
        row.setTag(objectItem);

        final TextView text_favorito_endereco = (TextView) row.findViewById(R.id.text_favorito_endereco);
        final TextView text_favorito_bairro_cidade = (TextView) row.findViewById(R.id.text_favorito_bairro_cidade);

        // Parts are joined with a comma and space, e.g. street "Rua A" and number 10 give "Rua A,
        // 10"; a null part shows as the text null through string concatenation.
        text_favorito_endereco.setText(objectItem.getEndereco() + ", " + objectItem.getNumero());
        text_favorito_bairro_cidade.setText(objectItem.getBairro() + ", " + objectItem.getCidade());

        return row;
    }
}
