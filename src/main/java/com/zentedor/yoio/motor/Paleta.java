/*
 * Holds the app's opaque ARGB color constants and their display names.
 */
package com.zentedor.yoio.motor;

public final class Paleta {
    public static final int VERDE_NEON  = 0xFF97FF74;
    public static final int VERDE       = 0xFF2E7D32;
    public static final int FUNDO       = 0xFFFFFFFF;
    public static final int SUPERFICIE  = 0xFFF4F6F3;
    public static final int TONAL       = 0xFFE0EBE1;
    public static final int TEXTO       = 0xFF1C1E1C;

    /**
     * The names follow the declaration order of the constants above, one per color.
     */
    public static String[] nomes() {
        return new String[]{
            "verde neon", "verde", "fundo", "superfície", "tonal", "texto"};
    }
}
