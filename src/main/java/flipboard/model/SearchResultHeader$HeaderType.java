/*
 * Has two kinds, Top and Sub, which a SearchResultHeader keeps in its type field.
 */
package flipboard.model;

public enum SearchResultHeader$HeaderType {
    Top,
    Sub
}
