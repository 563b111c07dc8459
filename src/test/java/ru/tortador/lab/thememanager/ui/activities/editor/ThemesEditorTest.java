/*
 * Exercises the theme editor's tool list: the grid fills asynchronously, each tile click starts a
 * BaseEditorActivity, and the fragment that editor places in its placeholder is matched by tile
 * title against the expected tool class. A second test checks that the PRO button still reacts to
 * a premium change after the screen has been stopped and restarted. A third checks that a tool
 * name the editor does not map leaves the placeholder empty. The premium flag lives in the
 * BillingManager singleton, so the test that sets it restores it in finally.
 */
package ru.tortador.lab.thememanager.ui.activities.editor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.themeEditor.BaseEditorActivity;
import ru.tortador.lab.thememanager.themeEditor.fragments.settings.SettingsIconsFragment;
import ru.tortador.lab.thememanager.themeEditor.ui.iconpackparcer.ChooseIconPackFragment;
import ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys.NavBarChooserFragment;
import ru.tortador.lab.thememanager.themeEditor.ui.notification.NotificationFileChooserFragment;
import ru.tortador.lab.thememanager.ui.fontgen.FontGeneratorFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.editor;

@RunWith(RobolectricTestRunner.class)
public class ThemesEditorTest {

    @Test
    public void listsTheToolsOfTheDevicesEmuiAndOpensEachInTheEditor() throws Exception {
        // TestSupport.reset runs before the activity is built, so whatever it prepares is in place
        // when onCreate runs.
        TestSupport.reset();
        ThemesEditor activity = Robolectric.buildActivity(ThemesEditor.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.editor_recycler);
        // The adapter is filled after setup returns, so the test polls until at least one tool is
        // present.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying the list out over a tall fixed area makes RecyclerView create view
        // holders; without layout, findViewHolderForAdapterPosition returns null and the click
        // below throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);

        // SDK 35 is EMUI 5: the tools for all, the EMUI 5/4 settings icons, not the unknown clock tool
        Map<String, Class<? extends Fragment>> tools = new HashMap<>();
        tools.put("Navigation keys", NavBarChooserFragment.class);
        tools.put("System colours", NotificationFileChooserFragment.class);
        tools.put("Icon pack to theme", ChooseIconPackFragment.class);
        tools.put("Settings icons", SettingsIconsFragment.class);
        tools.put("Font generator", FontGeneratorFragment.class);
        ThemeGridAdapter adapter = (ThemeGridAdapter) list.getAdapter();
        // The count must match exactly, so an extra tool, such as the clock tool, or a missing one
        // fails here before any tile is clicked.
        assertEquals(tools.size(), adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // The click only records the started intent; the editor is built from that intent by
            // hand on the next line.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            BaseEditorActivity editor = Robolectric.buildActivity(BaseEditorActivity.class, intent).setup().get();
            Fragment tool = editor.getSupportFragmentManager().findFragmentById(R.id.editor_fragment_placehld);
            // A title missing from the map gives null, which passes only if the editor also showed
            // no fragment.
            assertEquals(tools.get(adapter.getItem(i).title), tool == null ? null : tool.getClass());
        }
    }

    @Test
    public void theProButtonStillFollowsThePurchaseAfterAStop() {
        ActivityController<ThemesEditor> controller = Robolectric.buildActivity(ThemesEditor.class).setup();
        // The full stop and restart cycle runs before premium changes, so the button must still
        // follow the purchase state after the screen comes back.
        controller.pause().stop().restart().start().resume();
        try {
            // Premium is set on the process-wide singleton; the finally block sets it back so
            // later tests start as non-premium.
            BillingManager.getInstance().setPremium(true);
            assertEquals(View.GONE, controller.get().findViewById(R.id.goPRO_editor).getVisibility());
        } finally {
            BillingManager.getInstance().setPremium(false);
        }
    }

    @Test
    public void anUnknownToolOpensAnEmptyEditor() {
        // The intent names LOCKSCREEN_CLOCK, a tool the editor maps to no fragment, so the
        // placeholder must stay empty.
        BaseEditorActivity editor = Robolectric.buildActivity(BaseEditorActivity.class, editor("LOCKSCREEN_CLOCK")).setup().get();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.editor_fragment_placehld));
    }
}
