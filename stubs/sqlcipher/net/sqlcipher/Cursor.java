// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library loads on Android alone:
// a Cursor is an android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
