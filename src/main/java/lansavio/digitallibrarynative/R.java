package lansavio.digitallibrarynative;

public final class R {
    private R() { } // Prevents this class from being instantiated
}
