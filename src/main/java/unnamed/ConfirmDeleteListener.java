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
    // The row is removed only when the file is deleted.
    if (!listener.fragment.deleteApkFile(new File(listener.fragment.apps.get(listener.position).packageInfo.applicationInfo.publicSourceDir))) return;


    // The mark and the row go first, the marks below move up with their rows, then the adapter
    // and the host are told.
    listener.fragment.adapter.checkedItems.delete(listener.position);
    listener.fragment.apps.remove(listener.position);
    for (int i = listener.position; i < listener.fragment.apps.size(); i++)
        listener.fragment.adapter.checkedItems.put(i, listener.fragment.adapter.checkedItems.get(i + 1));
    listener.fragment.adapter.checkedItems.delete(listener.fragment.apps.size());
    listener.fragment.adapter.notifyDataSetChanged();
    listener.fragment.host.refreshInstalled();
    }
}
