/*
 * Builds the SoftHSM2 token at most once per JVM, guarded by the synchronized method and the made
 * flag. The steps run in order: wipe the folder holding the SOFTHSM2_CONF file, write that file to
 * name a tokens folder inside it, write a SunPKCS11 config naming LinuxStore.LIBRARY, initialise
 * the token, then generate both key pairs with keytool through that config. Any failing command
 * throws and leaves made false.
 */
package norvonix.sign;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Makes a SoftHSM2 token for the tests, with the commands of the README: "signer", valid, whose
 * subject SERIALNUMBER is the SHA-256 of PAN, and "old", expired, with another serial number.
 * Surefire points SOFTHSM2_CONF and pkcs11.library at it.
 */
public final class TestToken {

    public static final String PAN = "ABCDE1234F";

    public static final String PIN = "1234";

    private static boolean made;

    public static synchronized void create() throws Exception {
        if (made) {
            return;
        }
        // getenv returns null when SOFTHSM2_CONF is unset, and the File constructor then throws.
        File conf = new File(System.getenv("SOFTHSM2_CONF"));
        File dir = conf.getParentFile();
        // This deletes the whole parent folder, so that folder must hold only test files.
        run("rm", "-rf", dir.getPath());
        new File(dir, "tokens").mkdirs();
        Files.writeString(conf.toPath(), "directories.tokendir = " + new File(dir, "tokens").getAbsolutePath() + "\n");
        Files.writeString(new File(dir, "pkcs11.cfg").toPath(), "name=SoftHSM\nlibrary=" + LinuxStore.LIBRARY + "\n");
        // The same PIN serves as user and security officer PIN.
        run("softhsm2-util", "--init-token", "--free", "--label", "websigner", "--pin", PIN, "--so-pin", PIN);
        // sha256Hex gives 64 lowercase hex characters.
        String panHash = org.apache.commons.codec.digest.DigestUtils.sha256Hex(PAN);
        keytool(dir, "-alias", "signer", "-validity", "365", "-dname", "CN=Test Signer, SERIALNUMBER=" + panHash);
        // A start two years back and 30 days of validity make this certificate expired.
        keytool(dir, "-alias", "old", "-startdate", "-2y", "-validity", "30", "-dname", "CN=Old Signer, SERIALNUMBER=0000");
        made = true;
    }

    private static void keytool(File dir, String... args) throws Exception {
        String[] command = {"keytool", "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-keystore", "NONE",
                "-storetype", "PKCS11", "-providerClass", "sun.security.pkcs11.SunPKCS11", "-providerArg",
                new File(dir, "pkcs11.cfg").getPath(), "-storepass", PIN};
        // copyOf pads the array with nulls, which arraycopy then fills with the extra arguments.
        String[] all = java.util.Arrays.copyOf(command, command.length + args.length);
        System.arraycopy(args, 0, all, command.length, args.length);
        run(all);
    }

    private static void run(String... command) throws IOException, InterruptedException {
        // inheritIO sends the command's output to the test's console; a non-zero exit code throws
        // with the command line.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
    }
}
