/*
 * A Spinner whose tap opens a dialog: the title, a text field that filters the adapter's items
 * (toString of each), the matching items, and one button that closes it. Picking an item selects
 * its position in the adapter, so the usual OnItemSelectedListener fires.
 */
package net.brivaria.enin9diet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class SearchableSpinner extends Spinner {

    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context) {
        this(context, null);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        // Dialog mode: the built-in drop-down never opens, the search dialog replaces it.
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    /**
     * Selects position like setSelection, after the caller has filled the list: it runs posted,
     * tells the adapter its data changed, and selects only a position that exists. The
     * OnItemSelectedListener fires even when the position was already selected.
     */
    public void setSelectionM(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                SpinnerAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }
                if (getSelectedItemPosition() == position) {
                    OnItemSelectedListener listener = getOnItemSelectedListener();
                    if (listener != null) {
                        listener.onItemSelected(SearchableSpinner.this, getSelectedView(), position, adapter.getItemId(position));
                    }
                } else {
                    setSelection(position);
                }
            }
        });
    }

    /**
     * Clears the selection and shows no item, by dropping the adapter (onNothingSelected fires).
     * Callers set their adapter again right after; it then selects its first row, as a Spinner
     * has no empty state. setSelection(-1) is not used: it can reach onItemSelected with no item.
     */
    public void setNoItemSelected() {
        setAdapter(null);
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return true;
        }
        Context ctx = getContext();
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<Integer> positions = new ArrayList<Integer>();

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, 0);

        final EditText et_search = new EditText(ctx);
        et_search.setId(R.id.et_search);
        et_search.setSingleLine(true);
        layout.addView(et_search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView lv_items = new ListView(ctx);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, names);
        lv_items.setAdapter(listAdapter);
        layout.addView(lv_items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        filter(adapter, "", names, positions);
        listAdapter.notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setView(layout);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(adapter, s.toString(), names, positions);
                listAdapter.notifyDataSetChanged();
            }
        });
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The row's position in the filtered list is mapped back to the adapter's.
                setSelection(positions.get(pos));
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Fills names with the adapter's items containing query (case ignored) and positions with
     * their positions in the adapter.
     */
    private static void filter(SpinnerAdapter adapter, String query, ArrayList<String> names, ArrayList<Integer> positions) {
        names.clear();
        positions.clear();
        String q = query.trim().toLowerCase(Locale.getDefault());
        for (int i = 0; i < adapter.getCount(); i++) {
            String item = String.valueOf(adapter.getItem(i));
            if (q.length() == 0 || item.toLowerCase(Locale.getDefault()).contains(q)) {
                names.add(item);
                positions.add(i);
            }
        }
    }
}
