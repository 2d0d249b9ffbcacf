/*
 * Tests the data vault API under Robolectric by reading the error codes the vault throws for
 * storage, locking, password change, retry limit and password policy. setUp installs a package and
 * registers DataVaultProvider under an authority, and only then calls DataVault.init. tearDown
 * releases PrivateVaultDatabase so the next test does not see the previous test's vault.
 */
package com.sybase.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataVaultTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The package and the provider must both exist before init runs; the last test deletes
        // this package to show that init then fails.
        PackageInfo host = new PackageInfo();
        host.packageName = "com.sybase.dataprovider";
        shadowOf(context.getPackageManager()).installPackage(host);
        Robolectric.setupContentProvider(DataVaultProvider.class, "com.sybase.dataprovider.datavaultprovider");
        DataVault.init(context);
    }

    @After
    public void tearDown() {
        PrivateVaultDatabase.release();
    }

    /**
     * Passes only if call throws DataVaultException with exactly this error code, and returns its
     * message so the caller can check that too. A call that returns normally fails the test, so
     * the return null is never reached. An exception of any other type propagates and also fails
     * the test.
     */
    private static String expectCode(int code, Runnable call) {
        try {
            call.run();
            fail("expected DataVaultException " + code);
            return null;
        } catch (DataVaultException e) {
            assertEquals(code, e.getErrorCode());
            return e.getMessage();
        }
    }

    @Test
    public void storesLocksUnlocksAndChangesPassword() {
        DataVault vault = DataVault.createVault("wallet", "s3cret", "salt");
        vault.setString("user", "driver7");
        vault.setValue("key", new byte[] {1, 2, 3});
        assertEquals("driver7", vault.getString("user"));
        assertNull(vault.getString("missing"));

        // While the vault is locked, a read fails with 8 and a wrong password fails with 5. The
        // right password makes both entries readable again.
        vault.lock();
        expectCode(8, () -> vault.getString("user"));
        expectCode(5, () -> vault.unlock("wrong", "salt"));
        vault.unlock("s3cret", "salt");
        assertEquals("driver7", vault.getString("user"));
        assertArrayEquals(new byte[] {1, 2, 3}, vault.getValue("key"));
        // Reading a string entry as bytes is refused with 12 rather than converted.
        assertEquals("Value is not of the requested type", expectCode(12, () -> vault.getValue("user")));

        // A new handle from getVault sees the change: the old password and salt pair fails, and
        // the new pair opens the same two entries.
        vault.changePassword("n3w", "salt2");
        DataVault reopened = DataVault.getVault("wallet");
        expectCode(5, () -> reopened.unlock("s3cret", "salt"));
        reopened.unlock("n3w", "salt2");
        assertEquals("driver7", reopened.getString("user"));
        assertArrayEquals(new byte[] {1, 2, 3}, reopened.getValue("key"));
        assertEquals(2, reopened.getDataNames().length);
    }

    @Test
    public void retryLimitDeletesVaultAndGoodPasswordResetsCount() {
        DataVault vault = DataVault.createVault("wallet", "s3cret", "salt");
        // With a limit of 2 the sequence is failure, success, failure, failure, so the good unlock
        // must reset the count. The vault survives the first of the last two failures and is
        // deleted by the second. After that, both the right password and getVault fail with 3.
        vault.setRetryLimit(2);
        vault.lock();
        expectCode(5, () -> vault.unlock("wrong", "salt"));
        vault.unlock("s3cret", "salt");
        vault.lock();
        expectCode(5, () -> vault.unlock("wrong", "salt"));
        assertTrue(DataVault.vaultExists("wallet"));
        expectCode(5, () -> vault.unlock("wrong", "salt"));
        assertFalse(DataVault.vaultExists("wallet"));
        expectCode(3, () -> vault.unlock("s3cret", "salt"));
        expectCode(3, () -> DataVault.getVault("wallet"));
    }

    @Test
    public void refusesDuplicatesPolicyViolationsAndMissingProvider() {
        // The name is matched exactly, space and plus included, so its prefix "my vault" does not
        // exist. A second create with the same name fails with 1.
        DataVault.createVault("my vault+1", null, null);
        assertTrue(DataVault.vaultExists("my vault+1"));
        assertFalse(DataVault.vaultExists("my vault"));
        expectCode(1, () -> DataVault.createVault("my vault+1", "x", "y"));

        DataVault vault = DataVault.getVault("my vault+1");
        assertTrue(vault.isDefaultPasswordUsed());
        // A vault created with a null password and salt opens with nulls and also with empty
        // strings.
        vault.unlock(null, null);
        vault.lock();
        vault.unlock(new String(new char[0]), new String(new char[0]));
        DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
        policy.setMinLength(6);
        policy.setHasDigits(true);
        // With a minimum length of 6 and digits required, "ab1" has a digit but fails on length
        // (51). "abcdefg" is long enough but has no digit (52). "abcdef1" meets both rules and
        // clears the default-password flag.
        vault.setPasswordPolicy(policy);
        vault.unlock(null, null);
        expectCode(51, () -> vault.changePassword("ab1", "s"));
        expectCode(52, () -> vault.changePassword("abcdefg", "s"));
        vault.changePassword("abcdef1", "s");
        assertFalse(vault.isDefaultPasswordUsed());

        // Once the host package is gone, init fails with 100.
        shadowOf(context.getPackageManager()).deletePackage("com.sybase.dataprovider");
        expectCode(100, () -> DataVault.init(context));
    }
}
