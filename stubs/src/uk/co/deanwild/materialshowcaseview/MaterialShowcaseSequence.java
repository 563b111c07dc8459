// Stand-in for MaterialShowcaseView (served by no registry here): a hint sequence that shows
// nothing.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

public class MaterialShowcaseSequence {
    public MaterialShowcaseSequence(Activity activity, String showcaseId) {
    }

    public void setConfig(ShowcaseConfig config) {
    }

    /**
     * Drops the item, while the library queues it for start() to show.
     */
    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        return this;
    }

    public void start() {
    }
}
