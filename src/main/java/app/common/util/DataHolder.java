package app.common.util;

/**
 * Holds data the detail screen hands to the screens it opens; nothing in this part stores any yet.
 */
public class DataHolder {
}
