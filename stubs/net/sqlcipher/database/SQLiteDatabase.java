// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: only getBytes(char[]), which turns
// a passphrase's characters into the bytes that SupportFactory takes.
package net.sqlcipher.database;

import java.nio.charset.StandardCharsets;

public class SQLiteDatabase {
    /** The UTF-8 bytes of the given characters. */
    public static byte[] getBytes(char[] data) {
        return new String(data).getBytes(StandardCharsets.UTF_8);
    }
}
