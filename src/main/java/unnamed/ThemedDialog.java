/*
 * Routes a Dialog's content, title and key handling through AppCompat. The constructor picks a
 * theme id, passes it to both Dialog and the delegate, and creates the delegate's state at once;
 * onCreate later installs the view factory around Dialog's own setup. Key events travel through
 * KeyEventDispatcher and come back to Dialog's handling via the dispatcher field.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.KeyEventDispatcher;

/**
 * Dialog that forwards content, title, window-feature and menu calls to an AppCompatDelegate. The
 * delegate is created lazily on first use.
 */
public class ThemedDialog extends Dialog implements AppCompatCallback {
    public AppCompatDelegate delegate;
    public final KeyEventDispatcher.Component dispatcher = new KeyEventDispatcher.Component() {
        @Override
        public boolean superDispatchKeyEvent(KeyEvent event) {
            return ThemedDialog.this.superDispatchKeyEvent(event);
        }
    };

    public ThemedDialog(Context context, int theme) {
        // A theme of 0 is replaced by the context theme's dialogTheme attribute; the same
        // resolution runs again for the delegate.
        super(context, resolveThemeId(context, theme));
        AppCompatDelegate delegate = getDelegate();
        delegate.setTheme(resolveThemeId(context, theme));
        delegate.onCreate(null);
    }

    /**
     * A nonzero id is returned unchanged; for 0 the dialogTheme attribute is resolved with
     * references followed, and its resourceId is returned.
     */
    public static int resolveThemeId(Context context, int themeId) {
        if (themeId != 0) {
            return themeId;
        }
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.dialogTheme, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Created on the first call with this dialog as both the window holder and the callback, then
     * reused for every forwarded call.
     */
    public AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, this);
        }
        return this.delegate;
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    /**
     * Reached through dispatcher so KeyEventDispatcher can get back to Dialog's own handling without
     * re-entering the override below and recursing.
     */
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public boolean requestFeature(int featureId) {
        return getDelegate().requestWindowFeature(featureId);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return KeyEventDispatcher.dispatchKeyEvent(this.dispatcher, getWindow().getDecorView(), this, event);
    }

    /**
     * Views are looked up through the delegate, which holds the content set by setContentView.
     */
    public <T extends View> T findViewById(int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode actionMode) {
    }

    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onSupportActionModeFinished(ActionMode actionMode) {
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * installViewFactory must run before super.onCreate, and the delegate's onCreate after it.
     */
    public void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        super.onCreate(savedInstanceState);
        getDelegate().onCreate(savedInstanceState);
    }

    public void onStop() {
        super.onStop();
        // The delegate is stopped after Dialog's own onStop.
        getDelegate().onStop();
    }

    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The resource id is turned into a string here because the delegate is given text, not an
        // id.
        getDelegate().setTitle(getContext().getString(titleId));
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getDelegate().setTitle(title);
    }
}
