/*
 * A brick that holds a child brick; isDualBrick answers true for it.
 */
package flipboard.model;

/**
 * A brick showing a second, smaller brick beside its own image.
 */
public class DualBrick extends ConfigBrick {
    public ConfigBrick childBrick;

    @Override
    public boolean isDualBrick() {
        return true;
    }
}
