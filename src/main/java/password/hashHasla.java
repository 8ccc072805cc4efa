package password;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Trida zajistujici hashovani hesel ukladanych do tabulky uzivatel.
 * Heslo je hashovano algoritmem SHA-256 a ulozeno jako hexadecimalni retezec
 * malymi pismeny, stejne jako vraci SHA2('heslo', 256) v databazi.
 */
public class hashHasla {

    public static String hashHeslo(String heslo) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(heslo.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException("SHA-256 neni k dispozici", ex);
        }
    }
}
