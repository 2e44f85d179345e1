package app.resource;

import c5.d_2;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ResourceLoader implements d_2 {

  public static final Logger LOGGER = Logger.getLogger(ResourceLoader.class.getName());

  @Override
  public InputStream a(String resourcePath) {
    // Relative paths resolve against this class's package; a missing resource is logged and
    // returned as null.
    InputStream resource = ResourceLoader.class.getResourceAsStream(resourcePath);
    if (resource == null) {
      LOGGER.log(Level.WARNING, String.format("File %s not found", resourcePath));
    }
    return resource;
  }
}
