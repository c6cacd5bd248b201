/*
 * A delete confirmation built from a layout, with both buttons wired in the constructor.
 * setListener can be called later, because the delete button reads the field only when it is
 * clicked. Delete does not dismiss the dialog; the listener gets the dialog and decides.
 */
package dalsanex.tingshu.wear.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import dalsanex.tingshu.wear.R;

/**
 * Asks whether to delete; the listener hears the confirmation, a cancel closes the dialog.
 */
public class DeletedDialog extends Dialog {
    private DeleteListener listener;

    public interface DeleteListener {
        void onDelete(Dialog dialog);
    }

    public DeletedDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_deleted);
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.bt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the delete button does nothing and the dialog stays open.
                if (listener != null) listener.onDelete(DeletedDialog.this);
            }
        });
    }

    /**
     * Returns this so that creating the dialog and setting the listener chain, e.g. new
     * DeletedDialog(ctx).setListener(l).show().
     */
    public DeletedDialog setListener(DeleteListener listener) {
        this.listener = listener;
        return this;
    }
}
