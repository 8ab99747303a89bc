// Stand-in for SQLCipher for Android (net.sqlcipher): its SQLException.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error) {
        super(error);
    }
}
