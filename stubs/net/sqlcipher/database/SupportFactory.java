// Stand-in for SQLCipher's net.sqlcipher.database.SupportFactory (Room's open-helper factory for an
// encrypted database). SQLCipher's native library cannot load under Robolectric, so this hands every
// open helper on to androidx.sqlite's framework factory; the database file is not encrypted.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {
    private final SupportSQLiteOpenHelper.Factory delegate = new FrameworkSQLiteOpenHelperFactory();

    /** The passphrase is accepted as SQLCipher takes it; the framework helper has no use for it. */
    public SupportFactory(byte[] passphrase) {
        // nothing to keep: without SQLCipher the helper opens a plain database
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return delegate.create(configuration);
    }
}
