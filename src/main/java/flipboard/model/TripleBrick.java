/*
 * A layout brick that reports itself as triple through isTripleBrick and carries the two extra
 * column bricks.
 */
package flipboard.model;

/**
 * A brick with two more bricks in columns beside it.
 */
public class TripleBrick extends ConfigBrick {
    public ConfigBrick secondColumn;
    public ConfigBrick thirdColumn;

    @Override
    public boolean isTripleBrick() {
        return true;
    }
}
