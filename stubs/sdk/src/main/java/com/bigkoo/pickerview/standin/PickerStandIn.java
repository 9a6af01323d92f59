/* The Android-PickerView stand-in's own test helper (not part of the real library): lets a test
 * see the options picker dialog that was shown last and pick rows in it. */
package com.bigkoo.pickerview.standin;

import android.app.AlertDialog;

import java.util.List;

public final class PickerStandIn {

    /** What a shown picker offers to this helper; implemented by the stand-in OptionsPickerView. */
    public interface ShownPicker {
        AlertDialog dialog();

        /** The texts the column shows now (empty for an unused column). */
        List<String> column(int index);

        /** Selects these rows as a user would (later columns follow the first) and confirms. */
        void pick(int options1, int options2, int options3);
    }

    private static ShownPicker lastShown;

    private PickerStandIn() {
    }

    /** Called by the stand-in OptionsPickerView.show(). */
    public static void shown(ShownPicker picker) {
        lastShown = picker;
    }

    /** The dialog of the picker shown last, or null if none was shown since reset(). */
    public static AlertDialog lastDialog() {
        return lastShown == null ? null : lastShown.dialog();
    }

    /** The texts column index (0..2) of the picker shown last currently offers. */
    public static List<String> column(int index) {
        return requireShown().column(index);
    }

    /** Picks rows in the picker shown last and presses its confirm button. */
    public static void pick(int options1, int options2, int options3) {
        requireShown().pick(options1, options2, options3);
    }

    public static void reset() {
        lastShown = null;
    }

    private static ShownPicker requireShown() {
        if (lastShown == null) {
            throw new IllegalStateException("no options picker has been shown");
        }
        return lastShown;
    }
}
