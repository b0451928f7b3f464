/*
 * Binds a list of key and value InfoItems to RecyclerView rows. onCreateViewHolder inflates
 * sa_info_row and keeps its two TextViews in a Holder, and onBindViewHolder fills them from the
 * item at the row's position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvonex.appbackupanduninstaller.R;

import java.util.List;

/**
 * Rows of the details screen, each showing an InfoItem's key over its value.
 */
public class AppDetailsAdapter extends RecyclerView.Adapter<AppDetailsAdapter.Holder> {
    /**
     * Held as given and not copied, so the RecyclerView shows a change to this list only after the
     * adapter is told of it.
     */
    public final List<InfoItem> items;

    public AppDetailsAdapter(List<InfoItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sa_info_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.key.setText(items.get(position).key);
        holder.value.setText(items.get(position).value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView key;
        public final TextView value;

        public Holder(View view) {
            super(view);
            // Both views are looked up once per inflated row, so binding a reused row does not
            // search the view tree again.
            key = view.findViewById(R.id.sa_info_key);
            value = view.findViewById(R.id.sa_info_value);
        }
    }
}
