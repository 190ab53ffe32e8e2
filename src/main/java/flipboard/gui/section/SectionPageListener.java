/*
 * Callbacks for a change of section position and for refresh requests.
 */
package flipboard.gui.section;

public interface SectionPageListener {
    public abstract void onSectionChanged(int position);

    public abstract void onRefresh();
}
