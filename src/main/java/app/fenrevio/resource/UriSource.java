package app.fenrevio.resource;

/**
 * Hands out the uris that exported items use to name the files they put into files.zip
 * (ItemConverter.UriProvider numbers them).
 */
public interface UriSource {
}
