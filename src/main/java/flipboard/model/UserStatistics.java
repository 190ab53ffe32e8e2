/*
 * Two magazine counters compared and hashed by value.
 */
package flipboard.model;

import flipboard.json.JsonModel;

public class UserStatistics extends JsonModel {

	public int contributed_magazine_count;
	public int magazine_contributor_count;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// UserStatistics.
		if (o == null || getClass() != o.getClass()) return false;

		UserStatistics that = (UserStatistics) o;

		if (contributed_magazine_count != that.contributed_magazine_count) return false;
		if (magazine_contributor_count != that.magazine_contributor_count) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Counts 2 and 5 hash to 31*2+5 = 67.
		int result = contributed_magazine_count;
		result = 31 * result + magazine_contributor_count;
		return result;
	}
}
