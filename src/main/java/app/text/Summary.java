/*
 * Immutable pair of a text summary and an illustration file path; each factory sets one of them
 * and leaves the other null.
 */
package app.text;

public class Summary {
  final public String summary;
  final public String illustrationPath;

  public static Summary fromFile(String filePath) {
    return new Summary(null, filePath);
  }

  public static Summary fromSummary(String summary) {
    return new Summary(summary, null);
  }

  public Summary(String textSummary, String illustrationFile) {
    this.summary          = textSummary;
    this.illustrationPath = illustrationFile;
  }

  /**
   * True only when a path was given, whatever the summary holds.
   */
  public boolean hasIllustration() {
    return illustrationPath != null;
  }
}
