/*
 * Checks, under Robolectric, that a ThemedDialog built on the app theme shows the layout it is
 * given and finds that layout's views.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.Button;

import com.garvonex.appbackupanduninstaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemedDialogTest {

    @Test
    public void showsItsContentLayoutAndFindsItsViews() {
        ThemedDialog dialog = new ThemedDialog(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), 0);
        // The content is set before show(), so its views exist when the dialog appears.
        dialog.setContentView(R.layout.sa_dont_show_checkbox);
        dialog.setTitle("Hint");
        dialog.show();
        assertTrue(dialog.isShowing());
        Button ok = dialog.findViewById(R.id.sa_btn_hint_okay);
        assertEquals("OK", ok.getText().toString());
        // isShown() also requires every ancestor to be visible, so this confirms the dialog's own
        // window is up.
        assertTrue(dialog.findViewById(R.id.sa_dont_show_again_check).isShown());
    }
}
