package flipboard.service;

import flipboard.json.JsonModel;
import flipboard.model.FLObject;

/**
 * Local data kept with an account in the accounts table.
 */
public class Account$Meta extends JsonModel {
    /** The share targets last chosen when composing with this account. */
    public FLObject selectedShareTargets;

    /** The account is a read later service. */
    public boolean readLater;

    // Transient, so it is not stored. It is true while the meta has unsaved changes.
    transient boolean modified;
}
