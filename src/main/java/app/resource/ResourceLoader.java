/*
 * Supplies phone-number metadata as a classpath resource stream, resolved against this class, so
 * the phone-number library can read it.
 */
package app.resource;

import com.google.i18n.phonenumbers.MetadataLoader;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ResourceLoader implements MetadataLoader {

  public static final Logger LOGGER = Logger.getLogger(ResourceLoader.class.getName());

  @Override
  public InputStream loadMetadata(String resourcePath) {
    InputStream resource = ResourceLoader.class.getResourceAsStream(resourcePath);
    // A missing resource is only logged, and the null stream is still returned.
    if (resource == null) {
      LOGGER.log(Level.WARNING, String.format("File %s not found", resourcePath));
    }
    return resource;
  }
}
