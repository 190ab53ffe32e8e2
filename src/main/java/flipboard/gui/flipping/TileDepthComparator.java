/*
 * Sorts the frame's draw queue by page index and by flip angle relative to a right angle.
 */
package flipboard.gui.flipping;

import java.util.Comparator;

final class TileDepthComparator implements Comparator {
	private SinglePage lastTile;
	final FlipRenderer owner;

	TileDepthComparator(FlipRenderer r) {
		owner = r;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		SinglePage item1 = (SinglePage)obj1;
		SinglePage item2 = (SinglePage)obj2;
		int result = 1;
		if (item2.pageIndex < item1.pageIndex) {
			lastTile = item1;
			item1 = item2;
			item2 = lastTile;
			result = -1;
		}
		if (item1.angle != item2.angle) {
		    return result * ((item1.angle < owner.rightAngle) ? -1 : +1);
		}
		return result * 1;
	}
}
