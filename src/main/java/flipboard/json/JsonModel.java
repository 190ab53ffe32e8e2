package flipboard.json;

/**
 * Base of the models JsonMapper reads and writes: each field is kept under its own name as a key.
 */
public class JsonModel {
}
