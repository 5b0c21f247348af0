// Stand-in for the Bukkit API's ChatColor: only the colour code translation the plug-in calls.
package org.bukkit;

public enum ChatColor {
    ;

    private static final String CODES = "0123456789abcdefklmnor";

    /** The given char before a colour or format code becomes '§'; anything else stays. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        StringBuilder text = new StringBuilder(textToTranslate);
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) == altColorChar && CODES.indexOf(Character.toLowerCase(text.charAt(i + 1))) >= 0) {
                text.setCharAt(i, '§');
            }
        }
        return text.toString();
    }
}
