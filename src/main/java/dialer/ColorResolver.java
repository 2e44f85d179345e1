package dialer;

/**
 * A stable colour for a seed, picked from the palette of the slot it is drawn in. The same seed
 * always gives the same colour, so a contact or note keeps its colour across binds and launches.
 */
public final class ColorResolver {

    public enum ColorSlot {
        /** Contact tiles: dark enough for white text. */
        DIALER_TILE(0xFF5E35B1, 0xFF00897B, 0xFF3949AB, 0xFFD81B60, 0xFF6D4C41, 0xFF2E7D32, 0xFFEF6C00, 0xFF546E7A),
        SETTINGS_TILE(0xFF7E57C2, 0xFF26A69A, 0xFF5C6BC0, 0xFFEC407A),
        VOICE_NOTE_TILE(0xFF4527A0, 0xFF00695C, 0xFF283593, 0xFFAD1457, 0xFF4E342E);

        public final int[] palette;

        ColorSlot(int... palette) {
            this.palette = palette;
        }
    }

    private ColorResolver() {
    }

    public static int resolveColor(long seed, ColorSlot slot) {
        // floorMod keeps negative seeds (String.hashCode may be negative) inside the palette.
        return slot.palette[(int) Math.floorMod(seed, (long) slot.palette.length)];
    }
}
