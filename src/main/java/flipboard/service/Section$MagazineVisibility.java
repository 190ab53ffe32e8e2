/*
 * Two magazine visibility values; UpdateMagazineRequest sends one as the magazineVisibility
 * parameter.
 */
package flipboard.service;

/**
 * Who can see a magazine. The constant names are the JSON values.
 */
public enum Section$MagazineVisibility {
    publicMagazine, privateMagazine
}
