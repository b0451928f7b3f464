/*
 * Holds a fragment and a row position, and on click shows a confirmation dialog with that row's
 * icon and label. OK hands off to ConfirmDeleteListener, which reads the same fragment and
 * position, and CANCEL just closes. The position is read only when tapped, so the row must still
 * sit there.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DeleteListener implements View.OnClickListener {

    public final ArchivedAppsFragment fragment;
    public final int position;

    public DeleteListener(ArchivedAppsFragment archivedAppsFragment, int position) {
        this.fragment = archivedAppsFragment;
        this.position = position;
    }

    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setIcon(fragment.apps.get(position).icon);
        builder.setTitle(fragment.apps.get(position).label);
        builder.setMessage("Do you want to delete selected archived?");
        builder.setPositiveButton("OK", new ConfirmDeleteListener(this));
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }



}
