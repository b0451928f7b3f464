/*
 * Fills ListView rows from AppListItems, reusing a recycled row when one is passed in. Each call
 * sets every view on the row again, so nothing from the row's former position stays shown. Row
 * checks come from checkedItems, keyed by position.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonex.appbackupanduninstaller.R;

import java.util.ArrayList;

/**
 * Rows of both lists: icon, label, the status where one is set, and the row's check. Checks are
 * kept by position in checkedItems; a position never put reads as unchecked.
 */
public class AppListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<AppListItem> apps;
    /**
     * Keyed by the row index, not by package, so a check belongs to whatever item sits at that
     * index in apps.
     */
    public final SparseBooleanArray checkedItems = new SparseBooleanArray();

    public AppListAdapter(Context context, ArrayList<AppListItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppListItem getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever items are added to or removed
        // from apps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sa_app_row, parent, false);
        AppListItem app = apps.get(position);
        ((ImageView) row.findViewById(R.id.sa_row_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.sa_row_label)).setText(app.label);
        TextView status = row.findViewById(R.id.sa_row_status);
        status.setText(app.status);
        // A null status hides the view so installed rows leave no gap. A reused row that showed a
        // backup's status gets it shown or hidden again here.
        status.setVisibility(app.status == null ? View.GONE : View.VISIBLE);
        ((CheckBox) row.findViewById(R.id.sa_row_check)).setChecked(checkedItems.get(position));
        return row;
    }
}
