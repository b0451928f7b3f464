package unnamed;

import android.content.DialogInterface;

import java.io.File;

/**
 * OK handler for deleting one app: it removes the APK file, then the row at the position captured
 * by DeleteListener.
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final DeleteListener listener;

    public ConfirmDeleteListener(DeleteListener listener) {this.listener = listener;}

    @Override
    public void onClick(DialogInterface dialog, int id) {
    // The row is removed whatever delete() returns.
    new File(listener.fragment.apps.get(listener.position).packageInfo.applicationInfo.publicSourceDir).delete();


    // The mark and the row go first, then the adapter and the host are told.
    listener.fragment.adapter.checkedItems.delete(listener.position);
    listener.fragment.apps.remove(listener.position);
    listener.fragment.adapter.notifyDataSetChanged();
    listener.fragment.host.refreshInstalled();
    }
}
