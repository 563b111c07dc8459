// Stand-in for MaterialShowcaseView (served by no registry here): the hint sequence's settings.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    /**
     * Ignores the delay, while the library waits that long before each showcase.
     */
    public void setDelay(long delay) {
    }
}
