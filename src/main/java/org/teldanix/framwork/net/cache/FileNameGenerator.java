package org.teldanix.framwork.net.cache;

/**
 * Implementations should map a given URL to one name that is valid as a file name.
 */
public interface FileNameGenerator {
    /**
     * Generates unique file name for page from web
     *
     * @param imageUrl page url
     * @return Unique file name
     */
    String generate(String imageUrl);
}
