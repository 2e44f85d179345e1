package com.dalratia.dialer.calllogutils;

/**
 * Well-known AI service phone numbers. Used to apply display names for those exact NANP numbers.
 */
public final class AiContactNumbers {

  public static final String CHATGPT_NAME = "1-800-CHATGPT";
  public static final String CHATGPT_NUMBER = "+18002428478"; // 1-800-242-8478

  public static final String GROK_NAME = "1-844-HITGROK";
  public static final String GROK_NUMBER = "+18444484765"; // 1-844-448-4765, HITGROK on keypad

  private AiContactNumbers() {}

  /** @return the 10-digit number without a leading country code 1, else null. */
  private static String canonicalNanpa(String number) {
    if (number == null) {
      return null;
    }
    // Keeps digits only, so "+1 (800) 242-8478" becomes "18002428478", and then "8002428478" after
    // the leading 1 is dropped.
    String digits = number.replaceAll("[^0-9]", "");
    if (digits.length() == 11 && digits.startsWith("1")) {
      digits = digits.substring(1);
    }
    // Other lengths, such as seven-digit or non-NANP numbers, get no display name.
    if (digits.length() != 10) {
      return null;
    }
    return digits;
  }

  public static String displayNameFor(String number) {
    String key = canonicalNanpa(number);
    if (key == null) {
      return null;
    }
    // Constants go through the same normalization, so formatting never affects the match.
    if (key.equals(canonicalNanpa(CHATGPT_NUMBER))) {
      return CHATGPT_NAME;
    }
    if (key.equals(canonicalNanpa(GROK_NUMBER))) {
      return GROK_NAME;
    }
    return null;
  }
}
