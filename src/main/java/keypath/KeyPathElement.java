package keypath;

import download.ImageDownloadTask;

import java.util.List;

/**
 * Implemented by elements that can be resolved with a {@link KeyPath}.
 */
public interface KeyPathElement {
    /**
     * depth indexes the keys of keyPath, as KeyPath.matches uses it.
     */
    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath);

    <T> void addValueCallback(T property, ImageDownloadTask callback);
}
