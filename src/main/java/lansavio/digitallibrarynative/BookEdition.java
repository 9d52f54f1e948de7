/*
 * Four constants naming the kinds of book edition the library distinguishes.
 */
package lansavio.digitallibrarynative;

public enum BookEdition {
    LOGOS,
    PERSONAL_BOOK,
    EBOOK,
    FACSIMILE_BOOK
}
