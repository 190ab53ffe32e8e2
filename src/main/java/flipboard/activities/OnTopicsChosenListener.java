/*
 * Receives the chosen first-run sections and the tapped view, bypassing the picker's default
 * saving.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.FirstRunSection;

import java.util.Set;

public interface OnTopicsChosenListener {
    void onTopicsChosen(Set<FirstRunSection> sections, View view);
}
