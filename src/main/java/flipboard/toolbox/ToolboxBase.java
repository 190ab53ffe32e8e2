package flipboard.toolbox;

/**
 * Common base of the toolbox's abstract helpers; it adds no state of its own.
 */
public abstract class ToolboxBase {
}
