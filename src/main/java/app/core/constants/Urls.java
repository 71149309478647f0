/*
 * Holds the server base address as a constant; the class cannot be instantiated.
 */
package app.core.constants;

public final class Urls {
    public static final String BASE_URL = "http://localhost/";

    private Urls() {
    }
}
