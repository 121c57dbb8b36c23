/*
 * Inflates three layouts through their generated binding classes with the app theme applied, and
 * checks the structure that calling code relies on. The test application is a plain Application,
 * so the theme comes only from the wrapping context. A layout that breaks fails here: a moved or
 * renamed view, a changed root id, or radio buttons added, removed or reordered.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import com.telvarel.databinding.BaliseDonneesGuidageBinding;
import com.telvarel.databinding.ImportDockBinding;
import com.telvarel.databinding.SelectionRepertoireExportBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layouts bind through their checked-in bindings under the app theme, in the shape their callers index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {
    @Test
    public void activityDockAndDialogInflateThroughTheirBindings() {
        // Wrapping the application in the app theme gives the inflater that theme's attributes,
        // which the plain test application lacks.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        // TelvarelDirectoryPickerActivity: the two destinations are the choices of one group
        SelectionRepertoireExportBinding activity = SelectionRepertoireExportBinding.inflate(inflater);
        // Both destinations must be direct children of the same group, so the group treats them as
        // a single choice.
        assertSame(activity.directorySelect, activity.androidDownload.getParent());
        assertSame(activity.directorySelect, activity.telvarelData.getParent());

        // a dock of the main screen: its root is the container that the dock state shows, its button a DockButton
        ImportDockBinding dock = ImportDockBinding.inflate(inflater);
        assertEquals(R.id.dock_infos_import, dock.getRoot().getId());
        // The quit button must wrap exactly one child view.
        assertEquals(1, dock.quiterImport.getChildCount());

        // DialogueDonneesGuidage picks the radio buttons by index: type of marker, then announce distance 0/50/100/300
        BaliseDonneesGuidageBinding dialog = BaliseDonneesGuidageBinding.inflate(inflater);
        assertChildren(dialog.guidageTypeBalise, R.id.radio0, R.id.radio1);
        assertChildren(dialog.guidageDistancePreaanonce, R.id.dist_pre_0, R.id.dist_pre_1, R.id.dist_pre_2, R.id.dist_pre_3);
    }

    /**
     * Checks the count and the order together, so a missing, extra or reordered child fails the
     * test.
     */
    private static void assertChildren(RadioGroup group, int... ids) {
        assertEquals(ids.length, group.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], group.getChildAt(i).getId());
        }
    }
}
