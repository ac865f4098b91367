/*
 * Checks LinuxStore against the shared token, with a fresh store in each test and the token built
 * once for the class. The tests cover the status string returned by init, the rows and aliases
 * that getTableEntries keeps for different filter arguments, and signatures from both generator
 * classes, which are parsed and verified with the JDK's PKCS7 class.
 */
package norvonix.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.security.pkcs.PKCS7;

/**
 * The Linux store on the SoftHSM2 token: its password statuses, its filters and the signatures
 * made with its keys.
 */
public class LinuxStoreTest {

    @BeforeClass
    public static void token() throws Exception {
        TestToken.create();
    }

    @Test
    public void wrongPasswordIsLoadFailedAndLeavesNoEntries() {
        LinuxStore store = new LinuxStore();
        // A wrong PIN is expected to give a status containing "load failed", then a null table and
        // no aliases.
        assertTrue(store.init("bad".toCharArray()).contains("load failed"));
        assertNull(store.getTableEntries(null, true, null, null, null));
        assertTrue(store.getAliasesList().isEmpty());
    }

    @Test
    public void filtersKeepRowsInAliasOrder() {
        LinuxStore store = new LinuxStore();
        assertEquals("loaded", store.init(TestToken.PIN.toCharArray()));
        // Empty strings and "ALL" are expected to keep both keys.
        TableEntriesBean all = store.getTableEntries("", false, "", "ALL", "");
        assertEquals(2, all.getAliases().size());
        for (int row = 0; row < 2; row++) {
            String alias = store.getAliasesList().get(row);
            // Row order must follow getAliasesList; column 0 holds each key's common name.
            assertEquals(alias.equals("signer") ? "Test Signer" : "Old Signer", all.getTableModel().getValueAt(row, 0));
        }
        // With true as the second argument, the expired "old" key is expected to drop out.
        assertEquals(Arrays.asList("signer"), store.getTableEntries(null, true, null, null, null).getAliases());
        // The pattern "Test S.*r" matches only "Test Signer".
        assertEquals(Arrays.asList("signer"), store.getTableEntries(null, false, "Test S.*r", null, "2,3").getAliases());
        // "^CN=Nobody" matches neither subject, so no rows are expected.
        assertTrue(store.getTableEntries(null, false, "^CN=Nobody", null, null).getAliases().isEmpty());
        assertTrue(store.getTableEntries(null, false, null, null, "1").getAliases().isEmpty());
        // After a query that keeps nothing, the alias list is expected to be empty too, so it
        // follows the latest query.
        assertTrue(store.getAliasesList().isEmpty());
    }

    @Test
    public void signaturesVerifyWithTheDataInsideOrBeside() throws Exception {
        LinuxStore store = new LinuxStore();
        store.init(TestToken.PIN.toCharArray());
        KeystoreEntry entry = store.getKeyStoreEntry(null, "signer", null);
        assertTrue(entry.isReady());
        // The attached form carries the data itself, so verify needs no argument and should give
        // one signer.
        PKCS7 attached = new PKCS7(Base64.decodeBase64(new PKCS7Generator_1("signer", "data", entry).generator()));
        assertEquals(1, attached.verify().length);
        PKCS7 detached = new PKCS7(Base64.decodeBase64(new PKCS7Generator("signer", "data", entry).calculateSignature()));
        // The detached form carries no content and is verified against the same bytes passed in
        // separately.
        assertNull(detached.getContentInfo().getData());
        assertEquals(1, detached.verify("data".getBytes()).length);
        assertEquals(entry.getCertificate(), attached.getCertificates()[0]);
    }
}
